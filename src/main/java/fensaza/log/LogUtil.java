/*
 * Keeps one process-wide static map of parameters that LogSendManager attaches to log events.
 * addRequiredParam puts values in: strings have slashes turned into carets, and a JSONObject
 * becomes the toString of a nested map built by jsonToMap. addBasicRequiredParam also saves the
 * pair in LogPreference, and getRequiredParam merges every saved pair back in on each read.
 * getRequiredParam returns the live map rather than a copy, and the map is not synchronized.
 */
package fensaza.log;

import android.content.Context;

import fensaza.SharedPreference.LogPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {
    /**
     * Public and reassignable; each method recreates it if it has been set to null.
     */
    public static HashMap<String, Object> requiredParams = new HashMap<String, Object>();

    /**
     * Works recursively: nested objects become maps, arrays become lists of maps, and strings have
     * "/" replaced by "^". Example: {"a":"x/y","b":{"c":1}} becomes {a=x^y, b={c=1}}.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> jsonKeys = jsonObj.keys();
        while(jsonKeys.hasNext()) {
            String jsonKey = jsonKeys.next();
            try {
                Object jsonValue = jsonObj.get(jsonKey);
                if (jsonValue instanceof JSONObject) {
                    jsonValue = jsonToMap( (JSONObject) jsonValue);
                } else if (jsonValue instanceof JSONArray) {
                    List<Object> list = new ArrayList<>();
                    int size = ((JSONArray) jsonObj.get(jsonKey)).length();
                    for(int j = 0;j < size ;j++ )
                    {
                        // getJSONObject throws for any array element that is not an object. The
                        // catch below then leaves that whole key out of the map.
                        Map<String,Object> subMap = jsonToMap(((JSONArray) jsonObj.get(jsonKey)).getJSONObject(j));
                        list.add(subMap);
                    }
                    jsonValue = list;
                }
                if(jsonObj.get(jsonKey) instanceof String){
                    String value = (String)jsonObj.get(jsonKey);
                    value = value.replace("/","^");
                    jsonValue = value;
                }
                map.put(jsonKey, jsonValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Saving the pair first means getRequiredParam can restore it from LogPreference even after
     * the in-memory map is cleared.
     */
    public static void addBasicRequiredParam(Context context, String key, String value)
    {
        LogPreference logPreference = new LogPreference(context);
        logPreference.putBasicLogData(key, value);
        addRequiredParam(key, value);
    }

    /**
     * Example: "a/b" is stored as "a^b". A null value or any other type is stored as given.
     */
    public static void addRequiredParam(String key, Object value) {
        if(null == requiredParams) {
            requiredParams = new HashMap<String, Object>();
        }

        if(value instanceof String) {
            String strValue = (String)value;
            strValue = strValue.replace("/", "^");
            requiredParams.put(key, strValue);
        } else if(value instanceof JSONObject) {
            Map<String, Object> map = jsonToMap((JSONObject) value);
            requiredParams.put(key, map.toString());
        } else {
            requiredParams.put(key, value);
        }
    }

    /**
     * Basic data saved through addBasicRequiredParam comes back on the next getRequiredParam,
     * because it is re-read from LogPreference.
     */
    public static void clearRequiredParam() {
        if(null == requiredParams) {
            requiredParams = new HashMap<String, Object>();
        }
        requiredParams.clear();
    }

    public static HashMap<String, Object> getRequiredParam(Context context) {
        if(null == requiredParams) {
            requiredParams = new HashMap<String, Object>();
        }
        LogPreference logPreference = new LogPreference(context);
        // Saved values overwrite in-memory entries that have the same key.
        requiredParams.putAll(logPreference.getBasicLogData());
        return requiredParams;
    }

    public static void removeRequiredParam(String key) {
        if(null == requiredParams) {
            requiredParams = new HashMap<String, Object>();
        }
        // Removing a key that is not present has no effect.
        requiredParams.remove(key);
    }
}
