/*
 * A plugin contract: initialize from a parameter map, say whether a URI under a root directory is
 * handled, then build the response for a file.
 */
package kr.co.fensaza.hnmobileframework.drm.hdrm.httpd;

import java.io.File;
import java.util.Map;

public interface WebServerPlugin {

    void initialize(Map<String, String> parms);

    boolean canServeUri(String uri, File rootDir);

    NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, NanoHTTPD.IHTTPSession session, File file, String mimeType);

}
