/*
 * Wraps org.json parsing and lookup so that a JSONException becomes a default value (the caller's
 * default, "", an empty array or an empty object) after the stack trace is printed, so callers
 * never handle the exception.
 */
package kr.co.fensaza.hnmobileframework.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 처리 유틸
 */

public class HNJsonParser {

    /**
     * toString converts any value type: the number 5 gives "5", and a nested object gives its JSON
     * text. A missing key throws and yields defaultValue, as does a null json.
     */
    public final String getStringOrDefault(final JSONObject json, String key, String defaultValue) {
        String result = defaultValue;

        try {
            if (json != null) result = json.get(key).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Text that is not a valid JSON array yields an empty JSONArray, never null.
     */
    public JSONArray getJsonArray(String param) {
        JSONArray result;

        try {
            result = new JSONArray(param);
        } catch (JSONException e) {
            result = new JSONArray();
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts as an empty object, which is kept if parsing fails.
     */
    public JSONObject getJsonObject(String param) {
        JSONObject result = new JSONObject();

        try {
            result = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * JSONObject에서 해당 키의 스트링 값을 추출
     */
    public String getJsonString(final JSONObject json, String key) {
        return getStringOrDefault(json, key, "");
    }

    /**
     * JSONObject에서 해당 키의 JSONObject 값을 추출
     */
    public JSONObject getJsonObject(final JSONObject json, String key) {
        // A missing key or a value that is not an object yields the empty object created here.
        JSONObject result = new JSONObject();

        try {
            if (json != null) result = json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
