/*
 * Stand-in for the Kuaishou ad SDK's native ad (see KsAdSDK): a placeholder title, a numbered description and
 * a one-colour image (served by the mediation stand-in) that the host draws; it reports the show once the host's
 * view is attached and a click on it.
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

    /** On the mediation stand-in when the system property stub.host is set. */
    public String getAdImageUrl() {
        String stubHost = System.getProperty("stub.host");
        return (stubHost == null || stubHost.isEmpty() ? "https://amps.calretra.xyz" : "http://" + stubHost + ":18082") + "/v1/img/d9822b.png";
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
