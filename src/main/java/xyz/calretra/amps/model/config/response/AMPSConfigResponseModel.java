package xyz.calretra.amps.model.config.response;

/**
 * The config the mediation server answers to init.
 */
public class AMPSConfigResponseModel {
    private String version;
    private long lastUpdateTime;
    private MediationModel mediation;
    private RewardCallbackModel rewardCallback;
    private EstimatePeakModel estimatePeak;
    private LogStrategyModel logStrategy;

    public String getVersion() {
        return version;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public MediationModel getMediation() {
        return mediation;
    }

    public RewardCallbackModel getRewardCallback() {
        return rewardCallback;
    }

    public EstimatePeakModel getEstimatePeak() {
        return estimatePeak;
    }

    public LogStrategyModel getLogStrategy() {
        return logStrategy;
    }
}
