package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The interaction settings of an ad for sensor triggers. */
public class TriggerAdData extends JsonModel {
    @JsonParseNode(key = "rotation")
    private RotationConfig rotationConfig;

    @JsonParseNode(key = "passiveDuration")
    private long passiveDuration;

    @JsonParseNode(key = "passiveStage")
    private int passiveStage;

    public TriggerAdData() {
    }

    public TriggerAdData(JSONObject json) {
        super(json);
    }

    public RotationConfig getRotationConfig() {
        return rotationConfig;
    }

    public long getPassiveDuration() {
        return passiveDuration;
    }

    public int getPassiveStage() {
        return passiveStage;
    }
}
