package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** How the SDK logs ("logStrategy" of the SDK config). */
public class LogStrategy extends JsonModel {
    @JsonParseNode(key = "level")
    private int level;

    public LogStrategy() {
    }

    public LogStrategy(JSONObject json) {
        super(json);
    }

    public int getLevel() {
        return level;
    }
}
