package biz.dalrilor.adn.ads;

import android.view.View;

/** Hears events of an ad's view by code. */
public interface AdCallback {
    void onAdEvent(View view, int code);
}
