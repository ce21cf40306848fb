package xyz.calretra.amps;

import android.content.Context;

import xyz.calretra.amps.init.AMPSInitConfig;
import xyz.calretra.amps.init.inter.IAMPSInitCallback;
import xyz.calretra.amps.manager.AMPSSDKManager;

/**
 * The mediation SDK's entry: init fetches the app's config and answers the callback on the main
 * thread with success or the reason it failed.
 */
public class AMPSSDK {
    private static final String SDK_VERSION = "5.1.3.7";

    public static void init(Context context, AMPSInitConfig config, IAMPSInitCallback callback) {
        AMPSSDKManager.getInstance().init(context, config, callback);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
