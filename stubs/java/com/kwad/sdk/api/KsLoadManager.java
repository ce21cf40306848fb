/*
 * Stand-in for the Kuaishou ad SDK's loader (see KsAdSDK): answers on the main thread with a
 * placeholder ad, or with an error when the SDK was not initialised or the position id is not
 * positive.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    /** The price every placeholder ad bids, in cents per thousand shows. */
    static final int PLACEHOLDER_ECPM = 300;

    private final Handler main = new Handler(Looper.getMainLooper());

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String msg);

        void onBannerAdLoad(KsBannerAd ad);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        main.post(() -> {
            String error = check(scene);
            if (error != null) {
                listener.onError(40001, error);
            } else {
                List<KsNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsNativeAd(PLACEHOLDER_ECPM, scene.posId));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadBannerAd(KsScene scene, BannerAdListener listener) {
        main.post(() -> {
            String error = check(scene);
            if (error != null) {
                listener.onError(40001, error);
            } else {
                listener.onBannerAdLoad(new KsBannerAd(PLACEHOLDER_ECPM));
            }
        });
    }

    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        main.post(() -> {
            String error = check(scene);
            if (error != null) {
                listener.onError(40001, error);
                return;
            }
            List<KsDrawAd> ads = new ArrayList<>();
            for (int i = 0; i < scene.adNum; i++) {
                ads.add(new KsDrawAd(PLACEHOLDER_ECPM));
            }
            listener.onDrawAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        main.post(() -> {
            String error = check(scene);
            if (error != null) {
                listener.onError(40001, error);
            } else {
                listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd(PLACEHOLDER_ECPM)));
            }
        });
    }

    private static String check(KsScene scene) {
        if (!KsAdSDK.isInitialized()) {
            return "sdk not initialised";
        }
        return scene.posId > 0 ? null : "no ad for position " + scene.posId;
    }
}
