package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** URLs the win and loss of a bid are told to. */
public class NotifyInfo extends JsonModel {
    @JsonParseNode(key = "win")
    private String winUrl;

    @JsonParseNode(key = "loss")
    private String lossUrl;

    public NotifyInfo() {
    }

    public NotifyInfo(JSONObject json) {
        super(json);
    }

    public String getWinUrl() {
        return winUrl;
    }

    public String getLossUrl() {
        return lossUrl;
    }
}
