/*
 * Static helpers that store and read single values in SharedPreferences files. Writes and reads
 * choose the typed editor or getter from the runtime class of the value or default passed in, and
 * both default to the "sp_bzsy_adsdk" file. That default file's handle is cached in a static
 * field; other files are looked up on each call. Failures are logged, never thrown.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Caches only the default file; other file names never touch this field.
     */
    public static SharedPreferences sharedPrefs;

    public static void putValue(Context context, String key, Object params) {
        // Default file, asynchronous write.
        putValue(context, key, params, "sp_bzsy_adsdk", true);
    }

    public static void putValue(Context context, String key, Object params, String preferences) {
        putValue(context, key, params, preferences, true);
    }

    public static void putValue(Context context, String key, Object params, String preferences, boolean toApply) {
        try {
            SharedPreferences pref = getPrefs(context, preferences);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (params instanceof String) {
                    editor.putString(key, (String) params);
                } else if (params instanceof Integer) {
                    editor.putInt(key, (Integer) params);
                } else if (params instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) params);
                } else if (params instanceof Float) {
                    editor.putFloat(key, (Float) params);
                } else if (params instanceof Long) {
                    editor.putLong(key, (Long) params);
                } else {
                    // Any other type is stored as its `toString()` text, and a null value stores a
                    // null string under the key.
                    editor.putString(key, params != null ? params.toString() : null);
                }
                // `apply` returns at once and writes in the background; `commit` writes before
                // returning.
                if (toApply) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }
        } catch (Throwable error) {
            Logger.error(error);
        }
    }

    public static SharedPreferences getPrefs(Context context, String preferences) {
        SharedPreferences prefs;
        // A cached handle is returned only for the default file.
        if ("sp_bzsy_adsdk".equals(preferences)) {
            SharedPreferences pref = sharedPrefs;
            if (pref != null) {
                return pref;
            }
        }
        prefs = null;

        // With a null context the result is null; for the default file that null is also cached,
        // so the next call tries again.
        if (context != null) {
            prefs = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        }
        if ("sp_bzsy_adsdk".equals(preferences)) {
            sharedPrefs = prefs;
        }
        return prefs;
    }

    public static <T> T getValue(Context context, String key, T value) {
        return getValue(context, key, value, "sp_bzsy_adsdk");
    }

    public static <T> T getValue(Context context, String key, T value, String preferences) {
        // A null context returns null, not the given default.
        if (context == null) {
            return null;
        }
        SharedPreferences pref = getPrefs(context, preferences);
        if (pref != null) {
            try {
                // The getter is chosen from the default's type; e.g. `getValue(ctx, "k", 5)` reads
                // an int and returns 5 when the key is missing.
                if (value instanceof String) {
                    return (T) pref.getString(key, (String) value);
                }
                if (value instanceof Integer) {
                    return (T) Integer.valueOf(pref.getInt(key, (Integer) value));
                }
                if (value instanceof Boolean) {
                    return (T) Boolean.valueOf(pref.getBoolean(key, (Boolean) value));
                }
                if (value instanceof Float) {
                    return (T) Float.valueOf(pref.getFloat(key, (Float) value));
                }
                if (value instanceof Long) {
                    return (T) Long.valueOf(pref.getLong(key, (Long) value));
                }
            } catch (Throwable error) {
                Logger.error(error);
            }
        }
        // Reached for unsupported default types, a null default, a missing preferences handle or a
        // caught error; in each case the default comes back unchanged.
        return value;
    }
}
