package xyz.calretra.amps.tool.migration;

import xyz.calretra.common.v2.gsonlite.Gson;

/**
 * JSON mapping for the mediation SDK, handed on to the common library's mapper.
 */
public class JsonProxy {
    public static <T> T fromGson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
