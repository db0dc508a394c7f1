package kr.co.fensaza.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 응답 타입과 코드에 맞는 Response 생성
 */
public class ResponseCreator {

    /** JSON 응답 타입이고 2xx 본문이 JSON 이면 JsonResponse, 그 외는 StringResponse */
    public static Response ResponseCreator(String responseType, int code, String body, Map<String, List<String>> headers) {
        if (code >= 200 && code < 300 && responseType != null && responseType.contains("json") && body != null) {
            String text = body.trim();
            try {
                if (text.startsWith("{")) return new JsonResponse(code, body, headers, new JSONObject(text));
                if (text.startsWith("[")) return new JsonResponse(code, body, headers, new JSONArray(text));
            } catch (JSONException e) {
                // JSON 이 아니면 문자열 응답
            }
        }
        return new StringResponse(code, body, headers);
    }

    public static Response ErrorResponseCreator(Exception e, String body) {
        return ErrorResponseCreator(-1, e, body);
    }

    public static Response ErrorResponseCreator(int code, Exception e, String body) {
        return new ErrorResponse(code, e, body);
    }
}
