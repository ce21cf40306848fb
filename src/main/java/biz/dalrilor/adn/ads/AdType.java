package biz.dalrilor.adn.ads;

/** The ad formats; the type name is what requests and responses carry. */
public enum AdType {
    BANNER("banner"), INTERSTITIAL("interstitial"), NATIVE("native"), SPLASH("splash"), UNIFIED("unified"), VIDEO("video");

    private final String typeName;

    AdType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
