package xyz.calretra.amps.ad.nativead.adapter;

import android.view.View;

public interface AMPSNativeAdExpressListener {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String msg, int code);

    void onAdClosed(View view);

    void onAdShow();

    void onAdClicked();

    /** The ad showed with a complaint button. */
    default void onAdShow(View complaintView) {
    }

    default void onComplaintSuccess(String complaintData) {
    }
}
