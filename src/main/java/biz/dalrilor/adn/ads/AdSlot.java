package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** One slot that an ad request asks ads for. */
public class AdSlot extends JsonModel {
    @JsonParseNode(key = "adType")
    private int adType;

    @JsonParseNode(key = "timeoutMillis")
    private long timeoutMillis;

    @JsonParseNode(key = "adCount")
    private int adCount;

    @JsonParseNode(key = "mediaInfo")
    private MediaInfo mediaInfo;

    public AdSlot() {
    }

    public AdSlot(JSONObject json) {
        super(json);
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
