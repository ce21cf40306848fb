package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** Whether one checked app was installed, and when that was seen. */
public class AppInstallRecord extends JsonModel {
    @JsonParseNode(key = "installed")
    private boolean installed;

    @JsonParseNode(key = "appKey")
    private String appKey;

    @JsonParseNode(key = "recordTime")
    private long recordTime;

    @JsonParseNode(key = "packageName")
    private String packageName;

    public AppInstallRecord() {
    }

    public AppInstallRecord(JSONObject json) {
        super(json);
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Records are one per app key. */
    @Override
    public boolean equals(Object other) {
        return other instanceof AppInstallRecord && String.valueOf(appKey).equals(String.valueOf(((AppInstallRecord) other).appKey));
    }

    @Override
    public int hashCode() {
        return String.valueOf(appKey).hashCode();
    }
}
