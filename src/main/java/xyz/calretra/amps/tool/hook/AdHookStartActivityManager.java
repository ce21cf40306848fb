package xyz.calretra.amps.tool.hook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

import xyz.calretra.amps.tool.hook.hooker.AdInstrumentationHooker;
import xyz.calretra.amps.tool.hook.hooker.AdWindowCallbackProxy;
import xyz.calretra.amps.tool.hook.hooker.AmpsWindowHooker;

/** Puts the click-attribution hooks in place for a shown ad view and keeps them there. */
public final class AdHookStartActivityManager {
    private AdHookStartActivityManager() {
    }

    /**
     * Registers the ad view under its session: hooks activity starts and window adds, and puts the
     * touch-catching proxy on the window of the view's activity.
     */
    public static void registerAdView(String sessionId, View adView, AdClickAuditor.OnAdClickAuditListener listener) {
        if (sessionId == null || adView == null) {
            return;
        }
        verifyHookStatus();
        AmpsWindowHooker.init();
        Context context = adView.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null && !(window.getCallback() instanceof AdWindowCallbackProxy)) {
                window.setCallback(new AdWindowCallbackProxy(window.getCallback(), (Activity) context));
            }
        }
        AdClickAuditor.register(sessionId, adView, listener);
    }

    /** Installs the activity-start hook where it is not yet in place. */
    public static void verifyHookStatus() {
        if (!AdInstrumentationHooker.isInstalled()) {
            AdInstrumentationHooker.installGlobalHook();
        }
    }
}
