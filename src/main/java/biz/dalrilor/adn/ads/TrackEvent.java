package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** Tracking URLs for one event type of an ad. */
public class TrackEvent extends JsonModel {
    @JsonParseNode(key = "type")
    private int type;

    @JsonParseNode(key = "urls")
    private List<String> urls;

    public TrackEvent() {
    }

    public TrackEvent(JSONObject json) {
        super(json);
    }

    public int getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }
}
