package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** The "betaPlan" of the SDK config. */
public class BetaPlan extends ConfigData {
    public BetaPlan(JSONObject json) {
        super(json);
    }
}
