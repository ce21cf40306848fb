/*
 * Hides system bars on an activity's window, using WindowInsetsController on API 30 and later and
 * legacy system UI flags on earlier versions.
 */
package com.drabevia.sdk.mduisdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class ImmersiveMode {

    public static void setImmersive(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only the navigation bar is hidden on this path; with the transient behaviour, a
            // swipe shows the bars briefly before they hide again.
            decorView.getWindowInsetsController().hide(WindowInsets.Type.navigationBars());
            decorView.getWindowInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }else {
            // Older versions make the status bar translucent and use sticky immersive flags, so a
            // swipe reveals the hidden bars only temporarily.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
