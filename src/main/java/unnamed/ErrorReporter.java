package unnamed;

import android.util.Log;

/** Reports a broken guard, such as a second singleton, to the log; the caller decides whether to go on. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        Log.e("ew4", message);
    }
}
