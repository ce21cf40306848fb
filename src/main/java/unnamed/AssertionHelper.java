package unnamed;

/**
 * The failure of an assertion that the code checks by hand (only while Java assertions are on).
 */
public final class AssertionHelper {
    private AssertionHelper() {
    }

    public static void fail() {
        throw new AssertionError();
    }
}
