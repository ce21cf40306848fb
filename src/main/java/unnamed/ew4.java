package unnamed;

import android.util.Log;

/**
 * Reports a broken invariant to the log; the caller decides whether to go on.
 */
public final class ew4 {
    private ew4() {
    }

    public static void a(String message) {
        Log.e("ew4", message);
    }
}
