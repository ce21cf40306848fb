package biz.dalrilor.adn.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities once registered with the Application, and tells its listeners when
 * the app goes to the background (flag 1, with how long it was in front) and when ads open pages.
 */
public enum ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;
    private int started;
    private long foregroundSince = SystemClock.elapsedRealtime();

    public synchronized void register(Context context) {
        if (!registered && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public void enterLandingPage() {
        for (LifecycleListener listener : listeners) {
            listener.onEnterLandingPage();
        }
    }

    public void dpFailEnterLandingPage(String reqId) {
        for (LifecycleListener listener : listeners) {
            listener.onDpFailEnterLandingPage(reqId);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            foregroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            long duration = SystemClock.elapsedRealtime() - foregroundSince;
            for (LifecycleListener listener : listeners) {
                listener.onAppBackground(1, duration);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
