package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The report rules of a bid: click policy and exposure delay. */
public class AdRequestData extends JsonModel {
    @JsonParseNode(key = "clickPolicy")
    private ClickPolicy clickPolicy;

    @JsonParseNode(key = "delayConfig")
    private DelayConfig delayConfig;

    public AdRequestData() {
    }

    public AdRequestData(JSONObject json) {
        super(json);
    }

    public ClickPolicy getClickPolicy() {
        return clickPolicy;
    }

    public DelayConfig getDelayConfig() {
        return delayConfig;
    }
}
