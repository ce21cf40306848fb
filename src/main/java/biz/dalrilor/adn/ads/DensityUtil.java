package biz.dalrilor.adn.ads;

import android.content.Context;
import android.content.res.Resources;

/** dp to px, by the system's display density unless a context is given. */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }
}
