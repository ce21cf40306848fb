package xyz.calretra.amps.model.config.response;

import java.util.List;

/**
 * The peak server's answer for one space: the seats to keep ads of.
 */
public class EstimatePeakResponseModel {
    private String platformSpaceId;
    private String adType;
    private List<EstimatePeakAdSourceModel> peakAdsources;

    public String getPlatformSpaceId() {
        return platformSpaceId;
    }

    public String getAdType() {
        return adType;
    }

    public List<EstimatePeakAdSourceModel> getPeakAdsources() {
        return peakAdsources;
    }
}
