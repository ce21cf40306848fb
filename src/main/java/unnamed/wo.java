package unnamed;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public abstract class wo {
    public static final boolean a = false;

    /**
     * Bounds are set before attaching. The drawable becomes the foreground of g() when that is
     * present, and otherwise joins the view's overlay.
     */
    public static void a(po drawable, View view, FrameLayout frameLayout) {
        c(drawable, view, frameLayout);
        if (drawable.g() != null) {
            drawable.g().setForeground(drawable);
        } else if (a) {
            Log.w("hr4", "Trying to reference null customBadgeParent");
        } else {
            view.getOverlay().add(drawable);
        }
    }

    public static void b(po drawable, View view) {
        // A null drawable is ignored.
        if (drawable == null) {
            return;
        }
        if (a || drawable.g() != null) {
            drawable.g().setForeground(null);
        } else {
            view.getOverlay().remove(drawable);
        }
    }

    /**
     * Builds the rect from a center and half extents, with the casts truncating toward zero. For
     * example, center 10.6 and half 3 give 7 to 13.
     */
    public static void d(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
        rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
    }

    public static void c(po drawable, View view, FrameLayout frameLayout) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        drawable.setBounds(rect);
        drawable.y(view, frameLayout);
    }
}
