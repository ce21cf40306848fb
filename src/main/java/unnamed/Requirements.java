package unnamed;

/** A failed requirement, as ComparatorsKt reports it. */
public final class Requirements {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
