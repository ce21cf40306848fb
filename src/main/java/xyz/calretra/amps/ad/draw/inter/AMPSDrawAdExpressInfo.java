package xyz.calretra.amps.ad.draw.inter;

import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdExpressListener;
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdVideoListener;

/**
 * One draw ad: render() makes its view and answers through the express listener.
 */
public interface AMPSDrawAdExpressInfo {
    void setAMPSDrawAdExpressInfoListener(AMPSDrawAdExpressListener listener);

    void setAMPSDrawAdVideoListener(AMPSDrawAdVideoListener listener);

    void render();

    void destroy();
}
