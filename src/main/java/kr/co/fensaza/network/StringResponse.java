package kr.co.fensaza.network;

import java.util.List;
import java.util.Map;

/**
 * JSON 이 아닌 본문 또는 2xx 가 아닌 응답
 */
public class StringResponse extends Response {
    public StringResponse(int responseCode, String body, Map<String, List<String>> headers) {
        super(responseCode, body, headers);
    }
}
