/*
 * Reports whether the device maker, lower-cased with English rules so the device locale cannot
 * change the casing, is exactly meizu.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public abstract class MeizuDetector {
    public static boolean isMeizu() {
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu");
    }
}
