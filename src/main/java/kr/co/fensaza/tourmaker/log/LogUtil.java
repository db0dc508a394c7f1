/*
 * Holds one static map of required log parameters that LogSendManager fills before a send and
 * empties key by key after it. It also turns JSONObjects into plain maps for that map. Every
 * method that touches the map first recreates it if it is null, and string values have each slash
 * turned into ^ on the way in.
 */
package kr.co.fensaza.tourmaker.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {
    public static HashMap<String, Object> requiredParams = new HashMap<>();

    /**
     * Converts recursively, so {"a":"x/y","b":{"c":1}} becomes {a=x^y, b={c=1}}. Array elements
     * are read as objects, so an array holding non-objects throws; the catch then skips that whole
     * key and keeps the others.
     */
    public static Map<String, Object> toMap(JSONObject object){
        Map<String, Object> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            try {
                Object value = object.get(key);
                if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                    map.put(key, value);
                    continue;
                }
                if(value instanceof JSONArray) {
                    List<Object> list = new ArrayList<>();
                    int size = ((JSONArray) value).length();
                    for(int i=0; i<size; i++) {
                        list.add(toMap(((JSONArray) value).getJSONObject(i)));
                    }
                    map.put(key, list);
                    continue;
                }
                Object temp = object.get(key);
                if(temp instanceof String){
                    temp = ((String) temp).replace("/", "^");
                }

                map.put(key, temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return map;
    }

    /**
     * 필수 파라미터 추가하기
     */
    public static void addRequiredParam(String key, Object value) {
        if (requiredParams == null) {
            requiredParams = new HashMap<>();
        }

        if(value instanceof String){
            requiredParams.put(key, ((String) value).replace("/","^"));
        } else if(value instanceof JSONObject) {
            // A JSON value is stored as the toString of the converted map, such as {a=x^y}, not as
            // JSON text.
            requiredParams.put(key, toMap((JSONObject)value).toString());
        } else {
            requiredParams.put(key, value);
        }
    }

    public static void clearRequiredParam() {
        if (requiredParams == null) {
            requiredParams = new HashMap<>();
        }

        // Drops every key, including ones that LogSendManager did not set.
        requiredParams.clear();
    }

    /**
     * 로그 공통 필수 파라미터
     */
    public static HashMap<String, Object> getRequiredParam() {
        if (requiredParams == null) {
            requiredParams = new HashMap<>();
        }
        // Returns the live shared map rather than a copy, so changes made by callers affect later
        // logs.
        return requiredParams;
    }




    /**
     * 필수 파라미터 삭제 하기
     */
    public static void removeRequiredParam(String key) {
        if (requiredParams == null) {
            requiredParams = new HashMap<>();
        }
        // Removing a key that is not present has no effect.
        requiredParams.remove(key);
    }
}
