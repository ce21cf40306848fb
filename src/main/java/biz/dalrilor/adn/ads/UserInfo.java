package biz.dalrilor.adn.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The user of an ad request and what the SDK may not use. */
public class UserInfo extends JsonModel {
    @JsonParseNode(key = "userId")
    private String userId;

    @JsonParseNode(key = "optionFields")
    private JSONArray optionFields;

    @JsonParseNode(key = "sensorDisabled")
    private int sensorDisabled;

    @JsonParseNode(key = "locationDisabled")
    private int locationDisabled;

    @JsonParseNode(key = "androidIdDisabled")
    private int androidIdDisabled;

    @JsonParseNode(key = "oaidDisabled")
    private int oaidDisabled;

    @JsonParseNode(key = "appListDisabled")
    private int appListDisabled;

    public UserInfo() {
    }

    public UserInfo(JSONObject json) {
        super(json);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOptionFields(JSONArray optionFields) {
        this.optionFields = optionFields;
    }

    public void setSensorDisabled(int sensorDisabled) {
        this.sensorDisabled = sensorDisabled;
    }

    public void setLocationDisabled(int locationDisabled) {
        this.locationDisabled = locationDisabled;
    }

    public void setAndroidIdDisabled(int androidIdDisabled) {
        this.androidIdDisabled = androidIdDisabled;
    }

    public void setOaidDisabled(int oaidDisabled) {
        this.oaidDisabled = oaidDisabled;
    }

    public void setAppListDisabled(int appListDisabled) {
        this.appListDisabled = appListDisabled;
    }
}
