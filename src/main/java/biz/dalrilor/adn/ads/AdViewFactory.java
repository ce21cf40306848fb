package biz.dalrilor.adn.ads;

import android.content.Context;

/** Makes the view a plug-in render shows its ad in. */
public final class AdViewFactory {
    private AdViewFactory() {
    }

    public static AdView create(Context context, AdData2 adData) {
        return adData != null && adData.getCreative() != null ? new AdView(context) : null;
    }
}
