package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** Whether one checked app is installed, as a request carries it. */
public class InstalledAppInfo extends JsonModel {
    @JsonParseNode(key = "installed")
    private boolean installed;

    @JsonParseNode(key = "appKey")
    private String appKey;

    @JsonParseNode(key = "recordTime")
    private long recordTime;

    public InstalledAppInfo() {
    }

    public InstalledAppInfo(JSONObject json) {
        super(json);
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
