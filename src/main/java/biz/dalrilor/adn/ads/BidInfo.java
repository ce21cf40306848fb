package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The price of a bid. */
public class BidInfo extends JsonModel {
    @JsonParseNode(key = "price")
    private double price;

    public BidInfo() {
    }

    public BidInfo(JSONObject json) {
        super(json);
    }

    public double getPrice() {
        return price;
    }
}
