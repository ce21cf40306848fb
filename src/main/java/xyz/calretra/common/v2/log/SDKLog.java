package xyz.calretra.common.v2.log;

import android.util.Log;

public class SDKLog {
    private static final String TAG = "calretra";

    public static void stack(Throwable throwable) {
        Log.w(TAG, Log.getStackTraceString(throwable));
    }
}
