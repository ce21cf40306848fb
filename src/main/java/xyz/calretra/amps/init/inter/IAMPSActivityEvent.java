package xyz.calretra.amps.init.inter;

import android.app.Activity;

public interface IAMPSActivityEvent {
    void onActivityDestroy(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityConfigurationChanged(boolean currentIsOrientationPortrait);
}
