/*
 * Builds a JSONObject from every field declared on the runtime class, keyed by field name;
 * inherited fields are not included.
 */
package fensaza.drm.models;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class BaseModel {
    public JSONObject getJsonValue() throws Exception {
        JSONObject jsonObject = new JSONObject();

        for(Field field : this.getClass().getDeclaredFields()) {
            jsonObject.put(field.getName(), field.get(this));
        }

        return jsonObject;
    }
}
