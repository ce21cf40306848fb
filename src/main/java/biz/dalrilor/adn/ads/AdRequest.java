package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** An ad request as sent to the ad server. */
public class AdRequest extends JsonModel {
    @JsonParseNode(key = "requestType")
    private int requestType;

    @JsonParseNode(key = "body")
    private RequestBody body;

    @JsonParseNode(key = "currency")
    private String currency;

    @JsonParseNode(key = "spaceId")
    private String spaceId;

    @JsonParseNode(key = "adCodeId")
    private String adCodeId;

    @JsonParseNode(key = "adSlots")
    private List<AdSlot> adSlots;

    @JsonParseNode(key = "countryType")
    private int countryType;

    @JsonParseNode(key = "testFlag")
    private int testFlag;

    @JsonParseNode(key = "timeout")
    private int timeout;

    public AdRequest() {
    }

    public AdRequest(JSONObject json) {
        super(json);
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setAdCodeId(String adCodeId) {
        this.adCodeId = adCodeId;
    }

    public void setAdSlots(List<AdSlot> adSlots) {
        this.adSlots = adSlots;
    }

    public void setCountryType(int countryType) {
        this.countryType = countryType;
    }

    public void setTestFlag(int testFlag) {
        this.testFlag = testFlag;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
