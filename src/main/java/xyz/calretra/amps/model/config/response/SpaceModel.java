package xyz.calretra.amps.model.config.response;

import java.util.List;

import com.google.gson.Gson;

/**
 * A mediation space from the config: its ad type, whether its rewards are verified by the server, and its ad sources in load order.
 */
public class SpaceModel {
    private String spaceId;
    private String adType;
    private int cachedOffersTimeout;
    private String customData;
    private Integer isRewardCallback;
    private List<AdSourceModel> adSources;
    private LoadStrategyModel loadStrategy;

    public String getSpaceId() {
        return spaceId;
    }

    public String getAdType() {
        return adType;
    }

    public int getCachedOffersTimeout() {
        return cachedOffersTimeout;
    }

    public String getCustomData() {
        return customData;
    }

    public Integer getIsRewardCallback() {
        return isRewardCallback;
    }

    public List<AdSourceModel> getAdSources() {
        return adSources;
    }

    public LoadStrategyModel getLoadStrategy() {
        return loadStrategy;
    }

    /** A copy that shares nothing with this one. */
    public SpaceModel deepCopy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), SpaceModel.class);
    }
}
