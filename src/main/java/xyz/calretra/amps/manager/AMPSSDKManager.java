package xyz.calretra.amps.manager;

import android.app.Application;
import android.content.Context;

import xyz.calretra.amps.init.AMPSActivityLifecycleCallback;
import xyz.calretra.amps.init.AMPSInitConfig;
import xyz.calretra.amps.init.AMPSInitHelper;
import xyz.calretra.amps.init.inter.IAMPSInitCallback;
import xyz.calretra.amps.init.inter.IAMPSInitInterface;
import xyz.calretra.amps.tool.crash.AMPSCrashHandler;

/**
 * Holds the SDK's application context and its init state.
 */
public class AMPSSDKManager {
    private static final AMPSSDKManager INSTANCE = new AMPSSDKManager();
    private final AMPSInitHelper initHelper = new AMPSInitHelper();
    private Context context;

    public static AMPSSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AMPSInitConfig config, IAMPSInitCallback callback) {
        this.context = context.getApplicationContext();
        if (this.context instanceof Application) {
            AMPSActivityLifecycleCallback.getInstance().register((Application) this.context);
        }
        AMPSCrashHandler.getInstance().install();
        initHelper.init(this.context, config, callback);
    }

    public Context getContext() {
        return context;
    }

    public IAMPSInitInterface getIAMPSInitInterface() {
        return initHelper;
    }

    public AMPSInitConfig getAMPSAdConfig() {
        return initHelper.getAMPSAdConfig();
    }
}
