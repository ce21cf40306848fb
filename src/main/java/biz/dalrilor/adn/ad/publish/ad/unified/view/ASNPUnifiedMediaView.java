package biz.dalrilor.adn.ad.publish.ad.unified.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a unified ad shows its main image or video. */
public class ASNPUnifiedMediaView extends FrameLayout {
    public ASNPUnifiedMediaView(Context context) {
        super(context);
    }

    public ASNPUnifiedMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
