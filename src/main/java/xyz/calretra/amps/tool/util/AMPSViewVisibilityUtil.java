package xyz.calretra.amps.tool.util;

import android.graphics.Rect;
import android.view.View;

public class AMPSViewVisibilityUtil {
    /** Whether the view is shown with at least half of its area on screen; the rect receives the visible part. */
    public static boolean isViewVisibleEnough(View view, Rect visibleRect) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0
                || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        long visible = (long) visibleRect.width() * visibleRect.height();
        return visible * 2 >= (long) view.getWidth() * view.getHeight();
    }
}
