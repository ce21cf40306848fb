package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The privacy choices of an ad request. */
public class PrivacyInfo extends JsonModel {
    @JsonParseNode(key = "ccpa")
    private int ccpa;

    @JsonParseNode(key = "coppa")
    private int coppa;

    @JsonParseNode(key = "gdpr")
    private int gdpr;

    public PrivacyInfo() {
    }

    public PrivacyInfo(JSONObject json) {
        super(json);
    }

    public void setCcpa(int ccpa) {
        this.ccpa = ccpa;
    }

    public void setCoppa(int coppa) {
        this.coppa = coppa;
    }

    public void setGdpr(int gdpr) {
        this.gdpr = gdpr;
    }
}
