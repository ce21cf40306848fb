package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The native items of a bid. */
public class NativeAdData extends JsonModel {
    @JsonParseNode(key = "items")
    private List<CreativeInfo> items;

    public NativeAdData() {
    }

    public NativeAdData(JSONObject json) {
        super(json);
    }

    public List<CreativeInfo> getItems() {
        return items;
    }
}
