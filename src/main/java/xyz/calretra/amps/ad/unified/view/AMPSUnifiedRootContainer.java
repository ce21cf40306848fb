package xyz.calretra.amps.ad.unified.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root of a self-rendered ad's views.
 */
public class AMPSUnifiedRootContainer extends FrameLayout {
    public AMPSUnifiedRootContainer(Context context) {
        super(context);
    }
}
