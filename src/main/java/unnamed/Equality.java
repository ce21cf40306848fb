package unnamed;

/** Null-safe equality of two values, as the value classes' equals use it. */
final class Equality {
    private Equality() {
    }

    static boolean isEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
