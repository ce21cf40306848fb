package biz.dalrilor.adn.ads;

import android.content.Context;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.IDeepCopyModel;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/**
 * What reports say about one ad request and, once bound, one of its bids: the request config, the
 * error, tracking id and event times, plus the interaction being checked (event code, sensor data,
 * time shown).
 */
public class AdEventData implements IDeepCopyModel<AdEventData> {
    private JSONObject requestConfig;
    private ASNPInitConfig initConfig;
    private AdErrorCode errorCode;
    private String trackingId;
    private JSONObject eventTimes = new JSONObject();
    private JSONObject mediaData = new JSONObject();
    private int eventCode;
    private SensorRecords.SensorData sensorData;
    private long timestamp;

    @Override
    public AdEventData deepCopy() {
        AdEventData copy = new AdEventData();
        copy.requestConfig = requestConfig;
        copy.initConfig = initConfig;
        copy.errorCode = errorCode;
        copy.trackingId = trackingId;
        copy.eventTimes = JsonUtil.parseJSONObject(eventTimes.toString());
        copy.mediaData = JsonUtil.parseJSONObject(mediaData.toString());
        copy.eventCode = eventCode;
        copy.sensorData = sensorData;
        copy.timestamp = timestamp;
        return copy;
    }

    public AdEventData bindBidResponse(Context context, BidResponse bid) {
        JsonUtil.putObject(mediaData, "bidId", bid.getBidId());
        JsonUtil.putObject(mediaData, "reqId", bid.getReqId());
        JsonUtil.putObject(mediaData, "dspId", bid.getDspId());
        return this;
    }

    public void setRequestConfig(JSONObject requestConfig) {
        this.requestConfig = requestConfig;
    }

    public void setInitConfig(ASNPInitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public void setErrorCode(AdErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public void recordEventTime(long time, EventCode code) {
        JsonUtil.putObject(eventTimes, code.getEventName(), time);
    }

    public String getAppKey() {
        return initConfig != null ? initConfig.getAppId() : "";
    }

    public JSONObject getMediaData() {
        return mediaData;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public SensorRecords.SensorData getSensorData() {
        return sensorData;
    }

    public void setSensorData(SensorRecords.SensorData sensorData) {
        this.sensorData = sensorData;
    }

    /** When the ad was shown. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtil.putObject(json, "requestConfig", requestConfig);
        JsonUtil.putObject(json, "errorCode", errorCode != null ? errorCode.code : null);
        JsonUtil.putObject(json, "trackingId", trackingId);
        JsonUtil.putObject(json, "eventTimes", eventTimes);
        JsonUtil.putObject(json, "media", mediaData);
        return json;
    }
}
