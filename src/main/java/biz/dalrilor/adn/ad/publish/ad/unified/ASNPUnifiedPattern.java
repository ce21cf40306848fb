package biz.dalrilor.adn.ad.publish.ad.unified;

/** How a unified ad is laid out, by the creative's pattern code. */
public enum ASNPUnifiedPattern {
    TEXT_IMAGE, LARGE_IMAGE, GROUP_IMAGE, VIDEO;

    /** Codes 0-3 in order; anything else is TEXT_IMAGE. */
    public static ASNPUnifiedPattern of(int code) {
        return code >= 0 && code < values().length ? values()[code] : TEXT_IMAGE;
    }
}
