package unnamed;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BadgeUtils {
    public static final boolean USE_COMPAT_PARENT = false;

    /**
     * Bounds are set before attaching. The drawable becomes the foreground of its
     * getCustomBadgeParent() when that is present, and otherwise joins the view's overlay.
     */
    public static void attachBadgeDrawable(BadgeDrawable drawable, View view, FrameLayout frameLayout) {
        setBadgeDrawableBounds(drawable, view, frameLayout);
        if (drawable.getCustomBadgeParent() != null) {
            drawable.getCustomBadgeParent().setForeground(drawable);
        } else if (USE_COMPAT_PARENT) {
            Log.w("hr4", "Trying to reference null customBadgeParent");
        } else {
            view.getOverlay().add(drawable);
        }
    }

    public static void detachBadgeDrawable(BadgeDrawable drawable, View view) {
        // A null drawable is ignored.
        if (drawable == null) {
            return;
        }
        if (USE_COMPAT_PARENT || drawable.getCustomBadgeParent() != null) {
            drawable.getCustomBadgeParent().setForeground(null);
        } else {
            view.getOverlay().remove(drawable);
        }
    }

    /**
     * Builds the rect from a center and half extents, with the casts truncating toward zero. For
     * example, center 10.6 and half 3 give 7 to 13.
     */
    public static void setRectFromCenter(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
        rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
    }

    public static void setBadgeDrawableBounds(BadgeDrawable drawable, View view, FrameLayout frameLayout) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        drawable.setBounds(rect);
        drawable.updateBadgeCoordinates(view, frameLayout);
    }
}
