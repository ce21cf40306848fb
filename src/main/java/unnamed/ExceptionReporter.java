package unnamed;

import android.util.Log;

/**
 * Where caught exceptions that the code goes on past are reported: the log, with the stack trace.
 */
public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static void report(Throwable error) {
        Log.e("ExceptionReporter", String.valueOf(error), error);
    }
}
