package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        JSONObject value = obj.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    /** The array under key; a lone object there becomes a one-item array; else an empty array. */
    public static JSONArray getJsonArray(JSONObject obj, String key) {
        JSONArray array = obj.optJSONArray(key);
        if (array != null) {
            return array;
        }
        JSONObject single = obj.optJSONObject(key);
        return single == null ? new JSONArray() : new JSONArray().put(single);
    }
}
