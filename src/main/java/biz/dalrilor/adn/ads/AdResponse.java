package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The ad server's answer: meta, ad type and bids. */
public class AdResponse extends JsonModel {
    @JsonParseNode(key = "meta")
    private ConfigMeta meta;

    @JsonParseNode(key = "adType")
    private AdTypeInfo adTypeInfo;

    @JsonParseNode(key = "bids")
    private List<BidResponse> bidResponses;

    public AdResponse() {
    }

    public AdResponse(JSONObject json) {
        super(json);
    }

    public ConfigMeta getMeta() {
        return meta;
    }

    public AdTypeInfo getAdTypeInfo() {
        return adTypeInfo;
    }

    public List<BidResponse> getBidResponses() {
        return bidResponses;
    }
}
