package biz.dalrilor.adn.ads;

import android.app.Activity;

/** Hears the app's activities: landing pages opened by ads, the app going to the background. */
public interface LifecycleListener {
    void onEnterLandingPage();

    void onActivityDestroyed(Activity activity);

    /** A deep link of the request failed and its landing page opened instead. */
    void onDpFailEnterLandingPage(String reqId);

    void onAppBackground(int flag, long durationMs);

    class Adapter implements LifecycleListener {
        @Override
        public void onEnterLandingPage() {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onDpFailEnterLandingPage(String reqId) {
        }

        @Override
        public void onAppBackground(int flag, long durationMs) {
        }
    }
}
