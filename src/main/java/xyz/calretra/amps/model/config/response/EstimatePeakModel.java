package xyz.calretra.amps.model.config.response;

import java.util.List;

/**
 * Where and how often (seconds) the peak server is asked which ads to keep ready.
 */
public class EstimatePeakModel {
    private String peakUrl;
    private int time;
    private List<EstimateRefreshModel> refresh;

    public String getPeakUrl() {
        return peakUrl;
    }

    public int getTime() {
        return time;
    }

    public List<EstimateRefreshModel> getRefresh() {
        return refresh;
    }
}
