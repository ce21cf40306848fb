package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** Toasts from any thread (they are shown on the main thread). */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        post(context, text, Toast.LENGTH_LONG, false);
    }

    public static void showShort(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showCenter(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT, true);
    }

    /** The text after the host app's name, e.g. "物聊：已复制". */
    public static void showWithAppName(Context context, String text) {
        post(context, AppUtil.getAppName(context) + "：" + text, Toast.LENGTH_SHORT, false);
    }

    private static void post(Context context, String text, int length, boolean center) {
        Context app = context.getApplicationContext();
        MAIN.post(() -> {
            Toast toast = Toast.makeText(app, text, length);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
