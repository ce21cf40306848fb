package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** What an ad asks of its view: the action on click and the interaction that triggers it. */
public class AdInfo extends JsonModel {
    @JsonParseNode(key = "actionType")
    private String actionType;

    @JsonParseNode(key = "interactionType")
    private String interactionType;

    @JsonParseNode(key = "spaceId")
    private String spaceId;

    @JsonParseNode(key = "mediaId")
    private String mediaId;

    @JsonParseNode(key = "gesture")
    private GestureConfig gestureConfig;

    public AdInfo() {
    }

    public AdInfo(JSONObject json) {
        super(json);
    }

    public String getActionType() {
        return actionType;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public GestureConfig getGestureConfig() {
        return gestureConfig;
    }
}
