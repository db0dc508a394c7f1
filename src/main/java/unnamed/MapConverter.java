package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.log.HNMapConvertCallBack;

/**
 * 로그 Map 의 값을 JSON 으로 보낼 수 있는 값(문자열, 숫자, Map, List)으로 바꾼다
 */
public class MapConverter {

    public void convert(Map<String, Object> map, HNMapConvertCallBack callBack) {
        try {
            Map<String, Object> converted = convertMap(map);
            callBack.onConvertComplete(converted);
        } catch (Exception e) {
            callBack.onConvertFail(e);
        }
    }

    private Map<String, Object> convertMap(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.put(String.valueOf(entry.getKey()), convertValue(entry.getValue()));
        }
        return out;
    }

    private Object convertValue(Object value) {
        if (value == null) return "";
        if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        if (value instanceof Map) return convertMap((Map<?, ?>) value);
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(toJson(convertValue(item)));
            return array;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) return value;
        if (value instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) value).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return String.valueOf(value);
    }

    private Object toJson(Object value) {
        return value instanceof Map ? new JSONObject((Map<?, ?>) value) : value;
    }
}
