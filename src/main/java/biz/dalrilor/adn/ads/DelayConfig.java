package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** How long an ad must be in view before exposure counts. */
public class DelayConfig extends JsonModel {
    @JsonParseNode(key = "delay")
    private long delayMillis;

    public DelayConfig() {
    }

    public DelayConfig(JSONObject json) {
        super(json);
    }

    public long getDelayMillis() {
        return delayMillis;
    }
}
