/*
 * Always throws IllegalArgumentException whose message is the prefix followed by the three values'
 * string forms.
 */
package unnamed;

public final class ThrowWithThree {
    public static void fail(String prefix, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).toString());
    }
}
