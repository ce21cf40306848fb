package unnamed;

import android.util.Log;

/** Reports a broken guard, such as a second instance of a singleton, before the caller throws. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        Log.e("ErrorReporter", message);
    }
}
