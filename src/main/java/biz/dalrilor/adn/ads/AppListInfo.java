package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The checked apps of an ad request. */
public class AppListInfo extends JsonModel {
    @JsonParseNode(key = "installedApps")
    private List<InstalledAppInfo> installedApps;

    @JsonParseNode(key = "listVersion")
    private String listVersion;

    @JsonParseNode(key = "mergeTag")
    private String mergeTag;

    public AppListInfo() {
    }

    public AppListInfo(JSONObject json) {
        super(json);
    }

    public void setInstalledApps(List<InstalledAppInfo> installedApps) {
        this.installedApps = installedApps;
    }

    public void setListVersion(String listVersion) {
        this.listVersion = listVersion;
    }

    public void setMergeTag(String mergeTag) {
        this.mergeTag = mergeTag;
    }
}
