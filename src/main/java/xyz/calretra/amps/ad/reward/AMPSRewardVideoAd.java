package xyz.calretra.amps.ad.reward;

import android.app.Activity;
import android.content.Context;

import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.mediation.ad.reward.CalreTraMediationRewardVideoOpenApiManager;

/**
 * A reward video for one mediation space: loadAd fills it from the space's ad sources, show plays
 * it over the activity, and the reward, once the server has verified it, arrives at the listener.
 */
public class AMPSRewardVideoAd {
    private final CalreTraMediationRewardVideoOpenApiManager manager;

    public AMPSRewardVideoAd(Context context, AMPSRequestParameters parameters, AMPSRewardVideoLoadEventListener listener) {
        manager = new CalreTraMediationRewardVideoOpenApiManager(context, parameters, listener);
    }

    public void loadAd() {
        manager.loadAd();
    }

    public void show(Activity activity) {
        manager.show(activity);
    }

    public void destroy() {
        manager.destroy();
    }
}
