package unnamed;

/** The biz SDK's name for ew4.a: reports a broken guard, such as a second singleton, before the caller throws. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        ew4.a(message);
    }
}
