/*
 * Always throws IllegalArgumentException whose message is the prefix followed by the four values'
 * string forms.
 */
package unnamed;

public final class ThrowWithFour {
    public static void fail(String prefix, Object first, Object second, Object third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
    }
}
