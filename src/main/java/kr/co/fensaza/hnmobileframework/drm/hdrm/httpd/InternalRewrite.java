/*
 * A NanoHTTPD response with status OK, type text/html and an empty, zero-length body that carries
 * a URI and a header map, readable through the public fields or the getters.
 */
package kr.co.fensaza.hnmobileframework.drm.hdrm.httpd;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class InternalRewrite extends NanoHTTPD.Response {

    public final Map<String, String> headers;

    public final String uri;

    public InternalRewrite(Map<String, String> headers, String uri) {
        super(Status.OK, "text/html", new ByteArrayInputStream(new byte[0]), 0);
        this.headers = headers;
        this.uri = uri;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getUri() {
        return this.uri;
    }

}
