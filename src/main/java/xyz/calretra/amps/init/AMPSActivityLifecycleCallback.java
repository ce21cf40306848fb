package xyz.calretra.amps.init;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xyz.calretra.amps.init.inter.IAMPSActivityEvent;

/**
 * Follows the host app's activities once AMPSSDK.init registered it: keeps the top activity and
 * tells the SDK's listeners of pauses, resumes, stops, destroys and orientation changes.
 */
public class AMPSActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    private static final AMPSActivityLifecycleCallback INSTANCE = new AMPSActivityLifecycleCallback();
    private final List<IAMPSActivityEvent> listeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private Application registeredWith;

    public static AMPSActivityLifecycleCallback getInstance() {
        return INSTANCE;
    }

    /** Registers with the application once; a second call does nothing. */
    public synchronized void register(Application application) {
        if (registeredWith == application) {
            return;
        }
        registeredWith = application;
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    public void addListener(IAMPSActivityEvent listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IAMPSActivityEvent listener) {
        listeners.remove(listener);
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
        for (IAMPSActivityEvent listener : listeners) {
            listener.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IAMPSActivityEvent listener : listeners) {
            listener.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (IAMPSActivityEvent listener : listeners) {
            listener.onActivityStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
        for (IAMPSActivityEvent listener : listeners) {
            listener.onActivityDestroy(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        for (IAMPSActivityEvent listener : listeners) {
            listener.onActivityConfigurationChanged(portrait);
        }
    }

    @Override
    public void onLowMemory() {
    }
}
