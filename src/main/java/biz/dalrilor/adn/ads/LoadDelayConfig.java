package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** When cached ads may stand in for a slow request: enableFlag 1 turns it on. */
public class LoadDelayConfig extends JsonModel {
    @JsonParseNode(key = "enableFlag")
    private int enableFlag;

    @JsonParseNode(key = "delay")
    private long delay;

    @JsonParseNode(key = "reservedTime")
    private long reservedTime;

    public LoadDelayConfig() {
    }

    public LoadDelayConfig(JSONObject json) {
        super(json);
    }

    public int getEnableFlag() {
        return enableFlag;
    }

    public long getDelay() {
        return delay;
    }

    public long getReservedTime() {
        return reservedTime;
    }
}
