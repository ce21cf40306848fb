package xyz.calretra.common.v2.persistent.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Typed SharedPreferences access by file name. */
public final class CommonSpHelper {
    private CommonSpHelper() {
    }

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** The basic preferences file of a key. */
    public static String getBasicSPFile(String key) {
        return "sp_basic_" + key;
    }

    public static Set<String> getStringSet(Context context, String file, String key) {
        Set<String> set = sp(context, file).getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public static boolean putStringSet(Context context, String file, String key, Set<String> value) {
        return sp(context, file).edit().putStringSet(key, value).commit();
    }

    public static void removeKey(Context context, String file, String key) {
        sp(context, file).edit().remove(key).apply();
    }

    public static boolean containKey(Context context, String file, String key) {
        return sp(context, file).contains(key);
    }

    public static Map<String, ?> getAll(Context context, String file) {
        return sp(context, file).getAll();
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        return sp(context, file).getBoolean(key, false);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return sp(context, file).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        return sp(context, file).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        return sp(context, file).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }
}
