package kr.co.fensaza.network;

import java.util.List;
import java.util.Map;

/**
 * 서버 응답의 기본 형태 (응답 코드, 본문, 헤더)
 */
public class Response {
    protected int responseCode;
    protected String body;
    protected Map<String, List<String>> headers;

    public Response(int responseCode, String body, Map<String, List<String>> headers) {
        this.responseCode = responseCode;
        this.body = body;
        this.headers = headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** 2xx 응답이면 성공 */
    public boolean isSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return body;
    }
}
