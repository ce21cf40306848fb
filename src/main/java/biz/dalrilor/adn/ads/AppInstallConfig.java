package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** Which apps to check for and how to keep the results (policy 1 replace, 2 merge, 999 report). */
public class AppInstallConfig extends JsonModel {
    @JsonParseNode(key = "delay")
    private int delayMillis;

    @JsonParseNode(key = "apps")
    private List<AppPackageItem> packageItems;

    @JsonParseNode(key = "policy")
    private int syncPolicy;

    @JsonParseNode(key = "reportPath")
    private String reportPath;

    public AppInstallConfig() {
    }

    public AppInstallConfig(JSONObject json) {
        super(json);
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public List<AppPackageItem> getPackageItems() {
        return packageItems;
    }

    public int getSyncPolicy() {
        return syncPolicy;
    }

    public String getReportPath() {
        return reportPath;
    }
}
