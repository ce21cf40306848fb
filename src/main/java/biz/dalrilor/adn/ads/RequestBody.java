package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The body of an ad request. */
public class RequestBody extends JsonModel {
    @JsonParseNode(key = "appPackageInfo")
    private AppPackageInfo appPackageInfo;

    @JsonParseNode(key = "appListInfo")
    private AppListInfo appListInfo;

    @JsonParseNode(key = "deviceSection")
    private DeviceSection deviceSection;

    @JsonParseNode(key = "privacyInfo")
    private PrivacyInfo privacyInfo;

    @JsonParseNode(key = "userInfo")
    private UserInfo userInfo;

    public RequestBody() {
    }

    public RequestBody(JSONObject json) {
        super(json);
    }

    public void setAppPackageInfo(AppPackageInfo appPackageInfo) {
        this.appPackageInfo = appPackageInfo;
    }

    public void setAppListInfo(AppListInfo appListInfo) {
        this.appListInfo = appListInfo;
    }

    public void setDeviceSection(DeviceSection deviceSection) {
        this.deviceSection = deviceSection;
    }

    public void setPrivacyInfo(PrivacyInfo privacyInfo) {
        this.privacyInfo = privacyInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
