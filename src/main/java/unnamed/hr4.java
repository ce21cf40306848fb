package unnamed;

import android.util.Log;

/** Warning log, as wo calls it. */
public final class hr4 {
    public static void a(String message) {
        Log.w("hr4", message);
    }
}
