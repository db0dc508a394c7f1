/*
 * Lazily creates one shared Jackson ObjectMapper, set to ignore unknown JSON properties instead of
 * failing on them.
 */
package fensaza.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FensazaAPI {
    public static ObjectMapper jsonMapper = null;
    public static ObjectMapper getJsonMapper  ()
    {
        if(jsonMapper == null)
        {
            jsonMapper = new ObjectMapper();
            jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return jsonMapper;
    }
}
