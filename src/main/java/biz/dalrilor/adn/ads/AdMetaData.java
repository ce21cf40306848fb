package biz.dalrilor.adn.ads;

/** Which ad of which app was last shown: app key, ad id and the ad's number in its load. */
public class AdMetaData {
    private final String appKey;
    private final String adId;
    private final int adNumber;

    public AdMetaData(String appKey, String adId, int adNumber) {
        this.appKey = appKey;
        this.adId = adId;
        this.adNumber = adNumber;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdNumber() {
        return adNumber;
    }
}
