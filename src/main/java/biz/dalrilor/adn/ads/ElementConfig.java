package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The settings of one element of an express ad. */
public class ElementConfig extends JsonModel {
    @JsonParseNode(key = "animation")
    private Animation animation;

    public ElementConfig(JSONObject json) {
        super(json);
    }

    public Animation getAnimation() {
        return animation;
    }

    /** interval: ms between slides. */
    public static class Animation extends JsonModel {
        @JsonParseNode(key = "interval")
        private long interval;

        public Animation(JSONObject json) {
            super(json);
        }

        public long getInterval() {
            return interval;
        }
    }
}
