package unnamed;

/**
 * Rethrows a caught failure as an unchecked exception with the caller's message.
 */
public final class Rethrow {
    private Rethrow() {
    }

    public static void unchecked(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
