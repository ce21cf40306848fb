package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** Free-form switches of the SDK config ("ext"), read by ExtConfigUtil. */
public class ExtConfig extends JsonModel {

    public ExtConfig() {
    }

    public ExtConfig(JSONObject json) {
        super(json);
    }
}
