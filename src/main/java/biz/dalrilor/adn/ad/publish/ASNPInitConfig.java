package biz.dalrilor.adn.ad.publish;

import java.util.HashMap;
import java.util.Map;

/** The host app's settings for the SDK: its app id, user, privacy choices and test mode. */
public class ASNPInitConfig {
    private final String appId;
    private final String userId;
    private final boolean personalRecommend;
    private final boolean canUseAppList;
    private final boolean canUpdateLocation;
    private final boolean testAd;
    private final boolean useHttps;
    private final Map<String, String> optionFields;

    private ASNPInitConfig(Builder builder) {
        appId = builder.appId;
        userId = builder.userId;
        personalRecommend = builder.personalRecommend;
        canUseAppList = builder.canUseAppList;
        canUpdateLocation = builder.canUpdateLocation;
        testAd = builder.testAd;
        useHttps = builder.useHttps;
        optionFields = builder.optionFields;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isPersonalRecommend() {
        return personalRecommend;
    }

    public boolean isCanUseAppList() {
        return canUseAppList;
    }

    public boolean canUpdateLocation() {
        return canUpdateLocation;
    }

    public boolean isTestAd() {
        return testAd;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public Map<String, String> getOptionFields() {
        return optionFields;
    }

    public boolean isSupportSensor() {
        return true;
    }

    public boolean canUseAndroidID() {
        return personalRecommend;
    }

    public boolean isCanGatherOAID() {
        return personalRecommend;
    }

    public String getCustomOAID() {
        return "";
    }

    public String getMergeTag() {
        return "0";
    }

    public String getCurrency() {
        return "CNY";
    }

    /** 1 for China, as DeviceInfoConstants.CountryType counts. */
    public int getCountryCN() {
        return 1;
    }

    public int getCCPAAuthorise() {
        return 0;
    }

    public int getCOPPAAuthorise() {
        return 0;
    }

    public int getGDPRAuthorise() {
        return 0;
    }

    public static class Builder {
        private String appId = "";
        private String userId = "";
        private boolean personalRecommend = true;
        private boolean canUseAppList = true;
        private boolean canUpdateLocation = true;
        private boolean testAd;
        private boolean useHttps;
        private final Map<String, String> optionFields = new HashMap<>();

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPersonalRecommend(boolean on) {
            this.personalRecommend = on;
            return this;
        }

        public Builder setCanUseAppList(boolean on) {
            this.canUseAppList = on;
            return this;
        }

        public Builder setCanUpdateLocation(boolean on) {
            this.canUpdateLocation = on;
            return this;
        }

        public Builder setTestAd(boolean on) {
            this.testAd = on;
            return this;
        }

        public Builder setUseHttps(boolean on) {
            this.useHttps = on;
            return this;
        }

        public Builder putOptionField(String id, String name) {
            optionFields.put(id, name);
            return this;
        }

        public ASNPInitConfig build() {
            return new ASNPInitConfig(this);
        }
    }
}
