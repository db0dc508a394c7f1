package kr.co.fensaza.network;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON 본문을 가진 응답. 값이 없으면 "" / 0 / false / 빈 리스트를 돌려준다.
 */
public class JsonResponse extends Response {
    private final Object data;

    JsonResponse(int responseCode, String body, Map<String, List<String>> headers, Object data) {
        super(responseCode, body, headers);
        this.data = data;
    }

    /** 파싱된 최상위 값 (JSONObject 또는 JSONArray) */
    public Object getData() {
        return data;
    }

    private JSONObject root() {
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }

    public String getString(String key) {
        return root().optString(key, "");
    }

    public int getInt(String key) {
        return root().optInt(key);
    }

    public boolean getBoolean(String key) {
        return root().optBoolean(key);
    }

    public JSONObject getObject(String key) {
        return root().optJSONObject(key);
    }

    /** json 의 key 값을 cls 객체로 변환. 객체가 아니면 null */
    public <T> T getObject(String json, String key, Class<T> cls) {
        try {
            JSONObject value = new JSONObject(json).optJSONObject(key);
            if (value == null) return null;
            return new Gson().fromJson(value.toString(), cls);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** key 의 배열을 cls 리스트로 변환. 없거나 배열이 아니면 빈 리스트 */
    public <T> ArrayList<T> getList(String key, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = root().optJSONArray(key);
        if (array == null) return list;
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(gson.fromJson(String.valueOf(array.get(i)), cls));
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
