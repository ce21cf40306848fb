package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The device part of an ad request. */
public class DeviceInfo extends JsonModel {
    @JsonParseNode(key = "androidId")
    private String androidId;

    @JsonParseNode(key = "deviceName")
    private String deviceName;

    @JsonParseNode(key = "fileMark")
    private String fileMark;

    @JsonParseNode(key = "physicalMemory")
    private String physicalMemory;

    @JsonParseNode(key = "deviceUpdateMark")
    private String deviceUpdateMark;

    @JsonParseNode(key = "hardDisk")
    private String hardDisk;

    @JsonParseNode(key = "systemInfo")
    private String systemInfo;

    @JsonParseNode(key = "developerTag")
    private String developerTag;

    @JsonParseNode(key = "promptTag")
    private String promptTag;

    @JsonParseNode(key = "oemRomVersion")
    private String oemRomVersion;

    @JsonParseNode(key = "oemCoreVersion")
    private String oemCoreVersion;

    @JsonParseNode(key = "oemStoreVersion")
    private String oemStoreVersion;

    @JsonParseNode(key = "honorOaid")
    private String honorOaid;

    @JsonParseNode(key = "oaid")
    private String oaid;

    @JsonParseNode(key = "customOaid")
    private String customOaid;

    @JsonParseNode(key = "spaceTag")
    private String spaceTag;

    @JsonParseNode(key = "globalTag")
    private String globalTag;

    @JsonParseNode(key = "spaceUpdateTag")
    private String spaceUpdateTag;

    @JsonParseNode(key = "spaceInitTag")
    private String spaceInitTag;

    @JsonParseNode(key = "fingerprint")
    private String fingerprint;

    @JsonParseNode(key = "initCount")
    private String initCount;

    @JsonParseNode(key = "buildTime")
    private String buildTime;

    @JsonParseNode(key = "initTime")
    private String initTime;

    @JsonParseNode(key = "sessionId")
    private String sessionId;

    public DeviceInfo() {
    }

    public DeviceInfo(JSONObject json) {
        super(json);
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFileMark(String fileMark) {
        this.fileMark = fileMark;
    }

    public void setPhysicalMemory(String physicalMemory) {
        this.physicalMemory = physicalMemory;
    }

    public void setDeviceUpdateMark(String deviceUpdateMark) {
        this.deviceUpdateMark = deviceUpdateMark;
    }

    public void setHardDisk(String hardDisk) {
        this.hardDisk = hardDisk;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setDeveloperTag(String developerTag) {
        this.developerTag = developerTag;
    }

    public void setPromptTag(String promptTag) {
        this.promptTag = promptTag;
    }

    public void setOemRomVersion(String oemRomVersion) {
        this.oemRomVersion = oemRomVersion;
    }

    public void setOemCoreVersion(String oemCoreVersion) {
        this.oemCoreVersion = oemCoreVersion;
    }

    public void setOemStoreVersion(String oemStoreVersion) {
        this.oemStoreVersion = oemStoreVersion;
    }

    public void setHonorOaid(String honorOaid) {
        this.honorOaid = honorOaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setCustomOaid(String customOaid) {
        this.customOaid = customOaid;
    }

    public void setSpaceTag(String spaceTag) {
        this.spaceTag = spaceTag;
    }

    public void setGlobalTag(String globalTag) {
        this.globalTag = globalTag;
    }

    public void setSpaceUpdateTag(String spaceUpdateTag) {
        this.spaceUpdateTag = spaceUpdateTag;
    }

    public void setSpaceInitTag(String spaceInitTag) {
        this.spaceInitTag = spaceInitTag;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setInitCount(String initCount) {
        this.initCount = initCount;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public void setInitTime(String initTime) {
        this.initTime = initTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
