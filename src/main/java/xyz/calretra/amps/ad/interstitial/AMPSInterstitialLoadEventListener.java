package xyz.calretra.amps.ad.interstitial;

import xyz.calretra.amps.manager.inter.AMPSAdEventListener;

public interface AMPSInterstitialLoadEventListener extends AMPSAdEventListener {
    void onAmpsSkippedAd();

    void onAmpsVideoPlayStart();

    void onAmpsVideoPlayEnd();
}
