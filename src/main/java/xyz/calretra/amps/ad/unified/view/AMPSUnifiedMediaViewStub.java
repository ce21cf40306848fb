package xyz.calretra.amps.ad.unified.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The place in a self-rendered ad's views where the network puts its video.
 */
public class AMPSUnifiedMediaViewStub extends FrameLayout {
    public AMPSUnifiedMediaViewStub(Context context) {
        super(context);
    }
}
