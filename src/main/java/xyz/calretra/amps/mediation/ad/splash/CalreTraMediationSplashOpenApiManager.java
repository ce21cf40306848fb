package xyz.calretra.amps.mediation.ad.splash;

import android.content.Context;

import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapterListener;
import xyz.calretra.amps.ad.splash.AMPSSplashLoadEventListener;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;

/**
 * Loads a splash space and shows the winner full size in the host's container.
 */
public class CalreTraMediationSplashOpenApiManager extends CalreTraMediationBaseOpenApiManager implements AMPSDrawAdAdapterListener {
    public CalreTraMediationSplashOpenApiManager(Context context, AMPSRequestParameters parameters, AMPSSplashLoadEventListener listener) {
        super(context, parameters, listener);
    }

    public void refreshLoadEventListener(AMPSSplashLoadEventListener listener) {
        refreshListener(listener);
    }
}
