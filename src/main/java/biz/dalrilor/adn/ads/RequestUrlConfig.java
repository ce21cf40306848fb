package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** Where ad requests go ("requestUrl" of the SDK config). */
public class RequestUrlConfig extends JsonModel {
    @JsonParseNode(key = "url")
    private String url;

    public RequestUrlConfig() {
    }

    public RequestUrlConfig(JSONObject json) {
        super(json);
    }

    public String getUrl() {
        return url;
    }
}
