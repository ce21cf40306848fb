package xyz.calretra.amps.model.config.response;

/**
 * An ad type whose spaces the peak server is asked about.
 */
public class EstimateRefreshModel {
    private String adType;

    public String getAdType() {
        return adType;
    }
}
