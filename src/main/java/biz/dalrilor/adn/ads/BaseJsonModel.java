package biz.dalrilor.adn.ads;

import org.json.JSONObject;

/** JsonModel for models that are only ever read from JSON. */
public class BaseJsonModel extends JsonModel {
    public BaseJsonModel(JSONObject jsonObject) {
        super(jsonObject);
    }
}
