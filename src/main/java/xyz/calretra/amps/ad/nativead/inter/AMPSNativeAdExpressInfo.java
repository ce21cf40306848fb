package xyz.calretra.amps.ad.nativead.inter;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;

/**
 * One native ad that renders its own view and answers through its listener.
 */
public interface AMPSNativeAdExpressInfo {
    void setAMPSNativeAdExpressListener(AMPSNativeAdExpressListener listener);

    void render();

    void destroy();
}
