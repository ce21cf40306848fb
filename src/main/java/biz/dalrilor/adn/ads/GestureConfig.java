package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The swipe settings of an ad and how often it may fire, overall and per placement. */
public class GestureConfig extends JsonModel {
    @JsonParseNode(key = "setting")
    private GestureSetting gestureSetting;

    @JsonParseNode(key = "globalLimit")
    private int globalLimit;

    @JsonParseNode(key = "spaceLimit")
    private int spaceLimit;

    public GestureConfig() {
    }

    public GestureConfig(JSONObject json) {
        super(json);
    }

    public GestureSetting getGestureSetting() {
        return gestureSetting;
    }

    public int getGlobalLimit() {
        return globalLimit;
    }

    public int getSpaceLimit() {
        return spaceLimit;
    }
}
