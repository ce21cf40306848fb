package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The host app of an ad request. */
public class AppPackageInfo extends JsonModel {
    @JsonParseNode(key = "appId")
    private String appId;

    @JsonParseNode(key = "packageName")
    private String packageName;

    @JsonParseNode(key = "installDate")
    private long installDate;

    @JsonParseNode(key = "appName")
    private String appName;

    @JsonParseNode(key = "lastUpdateTime")
    private long lastUpdateTime;

    @JsonParseNode(key = "versionName")
    private String versionName;

    public AppPackageInfo() {
    }

    public AppPackageInfo(JSONObject json) {
        super(json);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
