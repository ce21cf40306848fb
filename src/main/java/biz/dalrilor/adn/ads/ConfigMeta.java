package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The meta part of an ad response: config version, report config, tracking id, placement config. */
public class ConfigMeta extends JsonModel {
    @JsonParseNode(key = "updateRequired")
    private boolean updateRequired;

    @JsonParseNode(key = "version")
    private int version;

    @JsonParseNode(key = "reportConfig")
    private JSONObject reportConfig;

    @JsonParseNode(key = "trackingId")
    private String trackingId;

    @JsonParseNode(key = "spaceConfig")
    private AdConfigResponse spaceConfig;

    public ConfigMeta() {
    }

    public ConfigMeta(JSONObject json) {
        super(json);
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public int getVersion() {
        return version;
    }

    public JSONObject getReportConfig() {
        return reportConfig;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public AdConfigResponse getSpaceConfig() {
        return spaceConfig;
    }
}
