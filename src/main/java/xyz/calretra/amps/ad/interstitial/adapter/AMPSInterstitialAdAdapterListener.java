package xyz.calretra.amps.ad.interstitial.adapter;

import xyz.calretra.amps.base.AMPSAdapterListener;

public interface AMPSInterstitialAdAdapterListener extends AMPSAdapterListener {
    void onSkippedAd();

    void onVideoPlayStart();

    void onVideoPlayEnd();
}
