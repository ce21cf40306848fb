package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** Per trigger state ("Normal", "Cooling"): the swipe direction (all, left, right, up, down) and the distance in px. */
public class GestureSetting extends JsonModel {
    public GestureSetting(JSONObject json) {
        super(json);
    }

    public String getTargetDirection(String state) {
        JSONObject stateSetting = mJsonObject != null ? mJsonObject.optJSONObject(state) : null;
        return stateSetting != null ? stateSetting.optString("direction", "all") : "all";
    }

    public float getThreshold(String state) {
        JSONObject stateSetting = mJsonObject != null ? mJsonObject.optJSONObject(state) : null;
        return stateSetting != null ? (float) stateSetting.optDouble("threshold", 0) : 0;
    }

    /** Its settings are kept as given, so they serialize as they were parsed. */
    @Override
    public JSONObject toJson() {
        return mJsonObject != null ? mJsonObject : new JSONObject();
    }
}
