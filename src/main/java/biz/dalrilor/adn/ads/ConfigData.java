package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** A beta plan: its id and the ids let into it. */
public class ConfigData extends JsonModel {
    @JsonParseNode(key = "betaId")
    private String betaId;

    @JsonParseNode(key = "whiteList")
    private List<String> whiteList;

    public ConfigData() {
    }

    public ConfigData(JSONObject json) {
        super(json);
    }

    public String getBetaId() {
        return betaId;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }
}
