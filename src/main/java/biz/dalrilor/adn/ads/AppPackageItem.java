package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** One app to check for. */
public class AppPackageItem extends JsonModel {
    @JsonParseNode(key = "appKey")
    private String appKey;

    @JsonParseNode(key = "packageName")
    private String packageName;

    public AppPackageItem() {
    }

    public AppPackageItem(JSONObject json) {
        super(json);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }
}
