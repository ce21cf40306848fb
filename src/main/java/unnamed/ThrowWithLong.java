/*
 * Always throws IllegalArgumentException with the prefix, the long value and then the suffix as
 * its message.
 */
package unnamed;

public final class ThrowWithLong {
    public static void fail(String prefix, long value, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append(suffix).toString());
    }
}
