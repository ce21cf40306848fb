package unnamed;

/**
 * Rethrows a caught failure as an unchecked exception with the caller's message.
 */
public final class jw4 {
    private jw4() {
    }

    public static void a(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
