package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** When and in which coordinates a position was taken. */
public class LocationExt extends JsonModel {
    @JsonParseNode(key = "ts")
    private long timestamp;

    @JsonParseNode(key = "type")
    private String coordinateType;

    public LocationExt(long timestamp, String coordinateType) {
        this.timestamp = timestamp;
        this.coordinateType = coordinateType;
    }

    public LocationExt(JSONObject json) {
        super(json);
    }
}
