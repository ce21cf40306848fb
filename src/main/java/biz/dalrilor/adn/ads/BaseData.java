package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** What a reward card shows: the ad's texts and icons, the browse time for the reward and the app's compliance facts. */
public class BaseData extends JsonModel {
    @JsonParseNode(key = "title")
    private String title;

    @JsonParseNode(key = "desc")
    private String description;

    @JsonParseNode(key = "icon")
    private String iconUrl;

    @JsonParseNode(key = "logo")
    private String adLogoUrl;

    @JsonParseNode(key = "logoText")
    private String adLogoText;

    @JsonParseNode(key = "rewardClickDuration")
    private int rewardClickDuration;

    @JsonParseNode(key = "complianceEnabled")
    private boolean complianceEnabled;

    @JsonParseNode(key = "compliance")
    private ComplianceData.Info complianceInfo;

    public BaseData() {
    }

    public BaseData(JSONObject json) {
        super(json);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public String getAdLogoText() {
        return adLogoText;
    }

    public int getRewardClickDuration() {
        return rewardClickDuration;
    }

    public boolean isComplianceEnabled() {
        return complianceEnabled;
    }

    public ComplianceData.Info getComplianceInfo() {
        return complianceInfo;
    }
}
