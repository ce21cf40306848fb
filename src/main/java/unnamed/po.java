package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/** A badge drawable as wo attaches it: g() its own parent, if any; y(anchor, parent) places it on the anchor. */
public abstract class po extends Drawable {
    public abstract FrameLayout g();

    public abstract void y(View anchor, FrameLayout parent);
}
