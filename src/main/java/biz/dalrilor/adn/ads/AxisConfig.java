package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The tilt limits (degrees) and directions of one axis, per trigger state. */
public class AxisConfig extends JsonModel {
    @JsonParseNode(key = "angles")
    private Angles angles;
    @JsonParseNode(key = "directions")
    private Directions directions;

    public AxisConfig(JSONObject json) {
        super(json);
    }

    public Angles getAngles() {
        return angles;
    }

    public Directions getDirections() {
        return directions;
    }

    public static class Angles extends JsonModel {
        @JsonParseNode(key = "normal")
        private String normal;
        @JsonParseNode(key = "passive")
        private String passive;
        @JsonParseNode(key = "cooling")
        private String cooling;

        public Angles(JSONObject json) {
            super(json);
        }

        public String getNormal() {
            return normal;
        }

        public String getPassive() {
            return passive;
        }

        public String getCooling() {
            return cooling;
        }
    }

    /** 0 either sign, 1 negative, 2 positive, 3 both sides. */
    public static class Directions extends JsonModel {
        @JsonParseNode(key = "normal")
        private String normal;
        @JsonParseNode(key = "cooling")
        private String cooling;

        public Directions(JSONObject json) {
            super(json);
        }

        public String getNormal() {
            return normal;
        }

        public String getCooling() {
            return cooling;
        }
    }
}
