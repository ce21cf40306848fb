package xyz.calretra.amps.mediation.ad.banner;

import android.content.Context;

import xyz.calretra.amps.ad.banner.AMPSBannerLoadEventListener;
import xyz.calretra.amps.ad.banner.adapter.AMPSBannerAdAdapterListener;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;

/**
 * Loads a banner space and shows the winning banner in the host's container.
 */
public class CalreTraMediationBannerOpenApiManager extends CalreTraMediationBaseOpenApiManager implements AMPSBannerAdAdapterListener {
    public CalreTraMediationBannerOpenApiManager(Context context, AMPSRequestParameters parameters, AMPSBannerLoadEventListener listener) {
        super(context, parameters, listener);
    }
}
