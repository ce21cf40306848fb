package biz.dalrilor.adn.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that holds an ad and turns its window's visibility and focus into onVisibilityChanged
 * and onActiveChanged; the host calls onDestroy when it drops the view.
 */
public class AdContainerView extends FrameLayout {
    public AdData adData;

    public AdContainerView(Context context) {
        super(context);
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        onVisibilityChanged(visibility == VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        onActiveChanged(hasWindowFocus);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onActiveChanged(boolean active) {
    }

    public void onDestroy() {
        removeAllViews();
    }
}
