package xyz.calretra.amps.tool;

import android.util.Log;

public class AMPSLogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
