package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The reward a rewarded ad grants. */
public class RewardInfo extends JsonModel {
    @JsonParseNode(key = "name")
    private String name;

    @JsonParseNode(key = "amount")
    private int amount;

    public RewardInfo() {
    }

    public RewardInfo(JSONObject json) {
        super(json);
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
