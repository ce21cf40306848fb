package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The ad type a response is for. */
public class AdTypeInfo extends JsonModel {
    @JsonParseNode(key = "name")
    private String typeName;

    public AdTypeInfo() {
    }

    public AdTypeInfo(JSONObject json) {
        super(json);
    }

    public String getTypeName() {
        return typeName;
    }
}
