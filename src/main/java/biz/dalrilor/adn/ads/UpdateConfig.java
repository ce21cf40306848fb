package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** Where the SDK config is fetched from ("update" of the SDK config). */
public class UpdateConfig extends JsonModel {
    @JsonParseNode(key = "url")
    private String url;

    public UpdateConfig() {
    }

    public UpdateConfig(JSONObject json) {
        super(json);
    }

    public String getUrl() {
        return url;
    }
}
