package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The tilt settings of the three axes. */
public class RotationConfig extends JsonModel {
    @JsonParseNode(key = "x")
    private AxisConfig x;

    @JsonParseNode(key = "y")
    private AxisConfig y;

    @JsonParseNode(key = "z")
    private AxisConfig z;

    public RotationConfig() {
    }

    public RotationConfig(JSONObject json) {
        super(json);
    }

    public AxisConfig getX() {
        return x;
    }

    public AxisConfig getY() {
        return y;
    }

    public AxisConfig getZ() {
        return z;
    }
}
