package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The media and SDK of a slot. */
public class MediaInfo extends JsonModel {
    @JsonParseNode(key = "adSdkInfo")
    private AdSdkInfo adSdkInfo;

    @JsonParseNode(key = "sdkVersionName")
    private String sdkVersionName;

    @JsonParseNode(key = "sdkVersionCode")
    private int sdkVersionCode;

    @JsonParseNode(key = "mediaId")
    private String mediaId;

    @JsonParseNode(key = "spaceId")
    private String spaceId;

    public MediaInfo() {
    }

    public MediaInfo(JSONObject json) {
        super(json);
    }

    public void setAdSdkInfo(AdSdkInfo adSdkInfo) {
        this.adSdkInfo = adSdkInfo;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public void setSdkVersionCode(int sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }
}
