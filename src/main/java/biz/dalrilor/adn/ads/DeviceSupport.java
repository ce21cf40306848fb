package biz.dalrilor.adn.ads;

import android.os.Build;

/** What the device can do. */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    /** The library players need API 21; older devices use the system player. */
    public static boolean shouldUseSystemPlayer() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
