package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** What the SDK may collect and report ("statistics" of the SDK config). */
public class StatisticsConfig extends JsonModel {
    @JsonParseNode(key = "name")
    private String name;

    @JsonParseNode(key = "location")
    private boolean locationEnabled;

    @JsonParseNode(key = "appList")
    private boolean appListEnabled;

    @JsonParseNode(key = "appInstall")
    private AppInstallConfig appInstallConfig;

    public StatisticsConfig() {
    }

    public StatisticsConfig(JSONObject json) {
        super(json);
    }

    public String getName() {
        return name;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isAppListEnabled() {
        return appListEnabled;
    }

    public AppInstallConfig getAppInstallConfig() {
        return appInstallConfig;
    }
}
