package xyz.calretra.amps.ad.unified.inter;

import android.view.View;

/**
 * One self-rendered (unified native) ad: its creative, and the calls by which the view that shows
 * it reports the show, a click and the close to the network.
 */
public interface AMPSUnifiedNativeItem {
    String getTitle();

    String getDesc();

    String getImageUrl();

    void onShow(View view);

    void onClick(View view);

    void onClose();
}
