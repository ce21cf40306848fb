package biz.dalrilor.adn.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Whether a context can no longer host a window: its activity is finishing or gone. */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isUnavailable(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }
}
