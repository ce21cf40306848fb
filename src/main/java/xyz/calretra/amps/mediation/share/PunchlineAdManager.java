package xyz.calretra.amps.mediation.share;

import android.content.Context;

import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.model.config.response.SpaceModel;

/**
 * Loads the punchline (share space) ad that follows a splash, one at a time.
 */
public class PunchlineAdManager {
    private static final PunchlineAdManager INSTANCE = new PunchlineAdManager();
    private CalreTraMediationBaseOpenApiManager manager;

    public static PunchlineAdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initPunchlineAd(SpaceModel space) {
        Context context = AMPSSDKManager.getInstance().getContext();
        if (space == null || context == null) {
            return;
        }
        if (manager != null) {
            manager.destroy();
        }
        manager = new CalreTraMediationBaseOpenApiManager(context, new AMPSRequestParameters.Builder().setSpaceId(space.getSpaceId()).build(), null);
        manager.loadAd();
    }
}
