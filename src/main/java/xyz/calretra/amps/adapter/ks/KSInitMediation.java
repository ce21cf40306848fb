package xyz.calretra.amps.adapter.ks;

import com.kwad.sdk.api.KsAdSDK;

import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.AMPSAdapterModel;

/**
 * Initialises the Kuaishou SDK with the ad source's app id, once per app id.
 */
public class KSInitMediation {
    private static final KSInitMediation INSTANCE = new KSInitMediation();
    private String initializedAppId;

    public static KSInitMediation getInstance() {
        return INSTANCE;
    }

    /** Runs the listener, when there is one, once the SDK is set up. */
    public synchronized void initSDK(AMPSAdapterModel config, Runnable listener) {
        String appId = config.getAdSource().getAppId();
        if (appId != null && !appId.equals(initializedAppId)) {
            KsAdSDK.init(AMPSSDKManager.getInstance().getContext(), appId);
            initializedAppId = appId;
        }
        if (listener != null) {
            listener.run();
        }
    }
}
