package biz.dalrilor.adn.ads;

import xyz.calretra.common.v2.dev.IDeviceInterface;
import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The device, its position and the personalisation flag (0 on) of an ad request. */
public class DeviceSection extends JsonModel {
    @JsonParseNode(key = "country")
    private Integer country;
    @JsonParseNode(key = "deviceInfo")
    private DeviceInfo deviceInfo;
    @JsonParseNode(key = "location")
    private GeoLocation location;
    @JsonParseNode(key = "personalizeFlag")
    private int personalizeFlag;

    public DeviceSection(IDeviceInterface deviceInterface) {
        country = deviceInterface != null ? deviceInterface.getCountryCN() : null;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public void setPersonalizeFlag(int personalizeFlag) {
        this.personalizeFlag = personalizeFlag;
    }
}
