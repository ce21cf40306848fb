package biz.dalrilor.adn.ads;

/** The key the SDK's preference files are named by. */
public final class SpKeyProvider {
    private SpKeyProvider() {
    }

    public static String getSpKey() {
        return "adn";
    }
}
