package xyz.calretra.amps.tool.migration;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * JSON mapping for the mediation SDK, handed on to the common library's mapper.
 */
public class JsonProxy {
    public static <T> T fromGson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /** The object as a JSON object; null for null. */
    public static JSONObject objectToJsonObject(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return new JSONObject(new Gson().toJson(object));
        } catch (JSONException e) {
            return null;
        }
    }
}
