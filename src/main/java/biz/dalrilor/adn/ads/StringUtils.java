/*
 * String helpers that never throw: each catches any Throwable and falls back to false, 0, or the
 * input unchanged.
 */
package biz.dalrilor.adn.ads;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    /**
     * Returns false when either string is null or empty, and on any exception. With ignoreCase
     * both text and keyword are lower-cased before comparing.
     */
    public static boolean containsText(String text, String keyword, boolean ignoreCase) {
        try {
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
                if (ignoreCase) {
                    String s = text.toLowerCase();
                    return s.contains(keyword.toLowerCase());
                }
                return text.contains(keyword);
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    public static int parseInt(String text) {
        try {
            // Null, empty, non-numeric or out-of-range text all give 0, so a real "0" and a bad
            // value look the same; "2147483648" returns 0.
            return Integer.valueOf(text);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            // Same fallback as parseInt, but over the long range.
            return Long.valueOf(text);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static String toUpper(String text) {
        try {
            if (text != null && !text.isEmpty()) {
                // Uses the device default locale, so the result can vary with that setting; null
                // and empty input are returned as given.
                text = text.toUpperCase(Locale.getDefault());
                return text;
            }
            return text;
        } catch (Throwable t) {
            return text;
        }
    }

    public static boolean contains(String text, String sub) {
        // Case-sensitive. An empty sub gives false here, whereas String.contains gives true for an
        // empty argument.
        return containsText(text, sub, false);
    }

    public static boolean parseBoolean(String str) {
        try {
            // Boolean.valueOf gives true only for "true" in any letter case; null and all other
            // text give false.
            return Boolean.valueOf(str);
        } catch (Throwable t) {
            return false;
        }
    }


}
