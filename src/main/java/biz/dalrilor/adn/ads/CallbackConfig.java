package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** The media callback settings of a bid ("mcb"). */
public class CallbackConfig extends JsonModel {

    public CallbackConfig() {
    }

    public CallbackConfig(JSONObject json) {
        super(json);
    }
    public JSONObject getCallbackInfo() {
        return mJsonObject != null ? mJsonObject : new JSONObject();
    }
}
