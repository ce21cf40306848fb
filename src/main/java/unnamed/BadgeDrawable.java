package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/** A badge drawable as BadgeUtils attaches it: its own parent, if any, and its placement on the anchor. */
public abstract class BadgeDrawable extends Drawable {
    public abstract FrameLayout getCustomBadgeParent();

    public abstract void updateBadgeCoordinates(View anchor, FrameLayout parent);
}
