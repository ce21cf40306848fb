package xyz.calretra.common.v2.tool.json;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** org.json helpers that return null or a default instead of throwing. */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject emptyJSONObject() {
        return new JSONObject();
    }

    public static JSONArray emptyJSONArray() {
        return new JSONArray();
    }

    public static JSONObject parseJSONObject(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Object getObject(JSONObject json, String key) {
        return json == null ? null : json.opt(key);
    }

    public static void putObject(JSONObject json, String key, Object value) {
        try {
            if (json != null && key != null) {
                json.put(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    /** Each map entry becomes {keyName: key, valueName: value}. */
    public static JSONArray parseMap2JsonByKeys(Map<String, String> map, String keyName, String valueName) {
        JSONArray array = new JSONArray();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject item = new JSONObject();
                putObject(item, keyName, entry.getKey());
                putObject(item, valueName, entry.getValue());
                array.put(item);
            }
        }
        return array;
    }
}
