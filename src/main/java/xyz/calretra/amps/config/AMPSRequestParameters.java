package xyz.calretra.amps.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request: the mediation space, the time allowed to load, the user and the extra data that
 * the server-verified reward carries back to the app's server.
 */
public class AMPSRequestParameters {
    /** The key under which the app's extra data travels to the reward callback. */
    public static final String EXTRA_DATA_KEY = "adn_amps";

    private String spaceId;
    private int timeOut = 5000;
    private String userId;
    private int adCount = 1;
    private final Map<String, String> extraDataMap = new HashMap<>();

    private AMPSRequestParameters() {
    }

    public String getSpaceId() {
        return spaceId;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdCount() {
        return adCount;
    }

    public Map<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    public static class Builder {
        private final AMPSRequestParameters parameters = new AMPSRequestParameters();

        public Builder setSpaceId(String spaceId) {
            parameters.spaceId = spaceId;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            parameters.timeOut = timeOut;
            return this;
        }

        public Builder setUserId(String userId) {
            parameters.userId = userId;
            return this;
        }

        public Builder setExtraData(String extraData) {
            parameters.extraDataMap.put(EXTRA_DATA_KEY, extraData);
            return this;
        }

        public Builder setAdCount(int adCount) {
            parameters.adCount = adCount;
            return this;
        }

        public AMPSRequestParameters build() {
            return parameters;
        }
    }
}
