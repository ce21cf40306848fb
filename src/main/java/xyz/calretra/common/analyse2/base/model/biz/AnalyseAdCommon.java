package xyz.calretra.common.analyse2.base.model.biz;

/** What the events of one ad share. */
public class AnalyseAdCommon {
    private final String adId;

    public AnalyseAdCommon(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
