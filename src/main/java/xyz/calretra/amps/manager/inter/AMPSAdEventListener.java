package xyz.calretra.amps.manager.inter;

/**
 * The load and click events of the banner, splash and interstitial listeners.
 */
public interface AMPSAdEventListener extends AMPSLoadEventListener, IAMPSAdGeneralListener {
    void onAmpsAdLoaded();

    void onAmpsAdClicked();
}
