package biz.dalrilor.adn.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The ad SDKs and callback settings of a slot. */
public class AdSdkInfo extends JsonModel {
    @JsonParseNode(key = "sdkList")
    private JSONArray sdkList;

    @JsonParseNode(key = "callbackInfo")
    private JSONObject callbackInfo;

    public AdSdkInfo() {
    }

    public AdSdkInfo(JSONObject json) {
        super(json);
    }

    public void setSdkList(JSONArray sdkList) {
        this.sdkList = sdkList;
    }

    public void setCallbackInfo(JSONObject callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
