package biz.dalrilor.adn.ad.publish.ad.video;

/** When an ad's video starts by itself; the codes are UnifiedMediaConfig's AUTO_PLAY_*. */
public enum VideoPlayCondition {
    ALWAYS(0), WIFI(1), NEVER(2);

    private final int code;

    VideoPlayCondition(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
