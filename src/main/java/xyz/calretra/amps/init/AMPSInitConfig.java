package xyz.calretra.amps.init;

import xyz.calretra.amps.config.AMPSPrivacyConfig;

/**
 * What the host app gives AMPSSDK.init: its mediation app id and name and its privacy choices.
 */
public class AMPSInitConfig {
    private String appId;
    private String appName;
    private AMPSPrivacyConfig privacyConfig;
    private String userId;
    private String optionInfo;
    private boolean personalRecommend = true;
    private String customOAID;

    private AMPSInitConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public AMPSPrivacyConfig getAMPSPrivacyConfig() {
        return privacyConfig;
    }

    public String getUserId() {
        return userId;
    }

    public String getOptionInfo() {
        return optionInfo;
    }

    public boolean isPersonalRecommend() {
        return personalRecommend;
    }

    public String getCustomOAID() {
        return customOAID;
    }

    public static class Builder {
        private final AMPSInitConfig config = new AMPSInitConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAMPSPrivacyConfig(AMPSPrivacyConfig privacyConfig) {
            config.privacyConfig = privacyConfig;
            return this;
        }

        public AMPSInitConfig build() {
            if (config.privacyConfig == null) {
                config.privacyConfig = new AMPSPrivacyConfig();
            }
            return config;
        }
    }
}
