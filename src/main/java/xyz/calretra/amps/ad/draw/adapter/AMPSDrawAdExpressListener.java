package xyz.calretra.amps.ad.draw.adapter;

import android.view.View;

public interface AMPSDrawAdExpressListener {
    void onAdClicked();

    void onAdShow();

    void onAdClosed(View view);

    void onRenderSuccess(View adView, float width, float height);

    void onRenderFail(View view, String reason, int code);
}
