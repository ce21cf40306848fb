package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** How clicks on an ad are checked. */
public class ClickPolicy extends JsonModel {
    @JsonParseNode(key = "visibilityCoverage")
    private int visibilityCoverage;

    @JsonParseNode(key = "windowFocusMode")
    private int windowFocusMode;

    @JsonParseNode(key = "triggerType")
    private int triggerType;

    @JsonParseNode(key = "eulerThreshold")
    private int eulerThreshold;

    @JsonParseNode(key = "shakeThreshold")
    private int shakeThreshold;

    private final VerifyResult verifyResult = new VerifyResult();

    public ClickPolicy() {
    }

    public ClickPolicy(JSONObject json) {
        super(json);
    }

    public int getVisibilityCoverage() {
        return visibilityCoverage;
    }

    public int getWindowFocusMode() {
        return windowFocusMode;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public int getEulerThreshold() {
        return eulerThreshold;
    }

    public int getShakeThreshold() {
        return shakeThreshold;
    }

    public VerifyResult getVerifyResult() {
        return verifyResult;
    }
}
