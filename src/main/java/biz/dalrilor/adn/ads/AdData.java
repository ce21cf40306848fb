package biz.dalrilor.adn.ads;

/** The ad that an ad view shows. */
public class AdData {
    private final AdInfo adInfo;

    public AdData(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
