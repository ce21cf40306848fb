package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** A strategy value for one placement. */
public class SpaceStrategy extends JsonModel {
    @JsonParseNode(key = "spaceId")
    private String spaceId;

    @JsonParseNode(key = "value")
    private String value;

    public SpaceStrategy() {
    }

    public SpaceStrategy(JSONObject json) {
        super(json);
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getValue() {
        return value;
    }
}
