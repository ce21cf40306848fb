package biz.dalrilor.adn.ads;

import android.content.Context;
import android.os.Build;

/** The SDK's version and the system it runs on. */
public final class SdkEnvironment {
    private SdkEnvironment() {
    }

    public static String getSdkVersionName() {
        return "1.0.0";
    }

    public static int getSdkVersionCode() {
        return 100;
    }

    public static String getSystemInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
