package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** How one placement loads: its delayed cache fetch. */
public class SpaceLoadConfig extends JsonModel {
    @JsonParseNode(key = "spaceId")
    private String spaceId;

    @JsonParseNode(key = "loadDelay")
    private LoadDelayConfig loadDelayConfig;

    public SpaceLoadConfig() {
    }

    public SpaceLoadConfig(JSONObject json) {
        super(json);
    }

    public String getSpaceId() {
        return spaceId;
    }

    public LoadDelayConfig getLoadDelayConfig() {
        return loadDelayConfig;
    }
}
