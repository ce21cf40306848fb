/*
 * Static pass-through helpers for shared-preference reads and writes, each handing its arguments
 * unchanged to CommonSpHelper. The accessors take a context and an sp name, plus a key for
 * single-value calls. getBasicSpFile derives an sp name from spFileKey, which SpKeyProvider
 * supplies once when this class is initialized, and getConfigKey builds a config key from the same
 * value.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

import java.util.Map;
import java.util.Set;

import xyz.calretra.common.v2.persistent.sp.CommonSpHelper;

public final class SpUtils {
    /**
     * Read once at class initialization; both derived names below reuse it.
     */
    public static final String spFileKey = SpKeyProvider.getSpKey();

    public static String getBasicSpFile() {
        return CommonSpHelper.getBasicSPFile(spFileKey);
    }

    public static String getConfigKey() {
        // For a spFileKey of ab the result is asnp_cfg_ab.
        return String.format("asnp_cfg_%s", spFileKey);
    }

    public static Set<String> getStringSet(Context context, String sp, String key) {
        return CommonSpHelper.getStringSet(context, sp, key);
    }

    public static void removeKey(Context context, String sp, String key) {
        CommonSpHelper.removeKey(context, sp, key);
    }

    public static void putBoolean(Context context, String sp, String key, boolean v) {
        CommonSpHelper.putBoolean(context, sp, key, v);
    }

    /**
     * Unlike the other writers, this one returns the helper's boolean result.
     */
    public static boolean putStringSet(Context context, String sp, String key, Set<String> v) {
        return CommonSpHelper.putStringSet(context, sp, key, v);
    }

    public static String getString(Context context, String sp, String key, String defaultV) {
        return CommonSpHelper.getString(context, sp, key, defaultV);
    }

    public static int getInt(Context context, String sp, String key, int defaultV) {
        return CommonSpHelper.getInt(context, sp, key, defaultV);
    }

    public static long getLong(Context context, String sp, String key, long defaultV) {
        return CommonSpHelper.getLong(context, sp, key, defaultV);
    }

    public static boolean containsKey(Context context, String sp, String key) {
        // The helper method is spelled containKey.
        return CommonSpHelper.containKey(context, sp, key);
    }

    public static Map<String, ?> getAll(Context context, String sp) {
        return CommonSpHelper.getAll(context, sp);
    }

    public static void putInt(Context context, String sp, String key, int v) {
        CommonSpHelper.putInt(context, sp, key, v);
    }

    public static void putLong(Context context, String sp, String key, long v) {
        CommonSpHelper.putLong(context, sp, key, v);
    }

    /**
     * Takes no default; the result for a missing key is whatever CommonSpHelper returns.
     */
    public static boolean getBoolean(Context context, String sp, String key) {
        return CommonSpHelper.getBoolean(context, sp, key);
    }

    public static void putString(Context context, String sp, String key, String v) {
        CommonSpHelper.putString(context, sp, key, v);
    }

}
