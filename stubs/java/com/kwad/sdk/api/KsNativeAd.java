/*
 * Stand-in for the Kuaishou ad SDK's native ad (see KsAdSDK): a placeholder title and a numbered description
 * that the host draws; it reports the show once the host's view is attached and a click on it.
 */
package com.kwad.sdk.api;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class KsNativeAd extends KsAd {
    private static final AtomicInteger SERIAL = new AtomicInteger();
    private final long posId;
    private final int serial = SERIAL.incrementAndGet();

    KsNativeAd(int ecpm, long posId) {
        super(ecpm);
        this.posId = posId;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();
    }

    public String getAdTitle() {
        return "示例广告 " + posId;
    }

    public String getAdDescription() {
        return "占位广告 #" + serial;
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked());
        if (view.isAttachedToWindow()) {
            listener.onAdShow();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
