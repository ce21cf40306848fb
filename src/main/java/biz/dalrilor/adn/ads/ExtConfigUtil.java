package biz.dalrilor.adn.ads;

/** Reads switches from the SDK config's "ext". */
public final class ExtConfigUtil {
    private ExtConfigUtil() {
    }

    public static boolean getBooleanValue(ExtConfig ext, String key, boolean defaultValue) {
        if (ext == null || ext.mJsonObject == null) {
            return defaultValue;
        }
        return ext.mJsonObject.optBoolean(key, defaultValue);
    }
}
