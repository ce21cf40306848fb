package biz.dalrilor.adn.ads;

import android.util.Log;

/** The SDK's log; on unless the system property adn.log is "false". */
public final class Logger {
    private static final String TAG = "ADN";

    private Logger() {
    }

    public static boolean isEnabled() {
        return !"false".equals(System.getProperty("adn.log"));
    }

    public static void log(String message) {
        if (isEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static void log(Throwable t) {
        if (isEnabled()) {
            Log.d(TAG, "", t);
        }
    }

    public static void error(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logError(Throwable t) {
        error(t);
    }
}
