/*
 * Stand-in for the Kuaishou ad SDK's draw (vertical video) ad (see KsAdSDK): a plain placeholder
 * page that reports its show and video start once attached.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class KsDrawAd {
    private final int ecpm;
    private int bidEcpm;
    private int lostTo = -1;
    private AdInteractionListener listener;

    KsDrawAd(int ecpm) {
        this.ecpm = ecpm;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayEnd();
    }

    public int getECPM() {
        return ecpm;
    }

    public void setBidEcpm(int price) {
        bidEcpm = price;
    }

    public void reportBidLoss(int winEcpm) {
        lostTo = winEcpm;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("ecpm", ecpm);
        info.put("bidEcpm", bidEcpm);
        info.put("lostTo", lostTo);
        return info;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#5A3C6E"));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow();
                    listener.onVideoPlayStart();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
