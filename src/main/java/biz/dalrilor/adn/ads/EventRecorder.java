package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.tool.json.JsonUtil;

/**
 * A placement's load history and report settings: how often each event happened and when, and
 * the report config the ad server last sent. Each request carries a snapshot of it.
 */
public class EventRecorder {
    private final JSONObject counts = new JSONObject();
    private volatile JSONObject reportConfig = new JSONObject();

    public synchronized void recordEvent(String spaceId, EventCode code) {
        JsonUtil.putObject(counts, code.getEventName(), counts.optInt(code.getEventName()) + 1);
        JsonUtil.putObject(counts, "lastEventTime", System.currentTimeMillis());
    }

    public void updateReportConfig(JSONObject config) {
        if (config != null) {
            reportConfig = config;
        }
    }

    public synchronized JSONObject getRequestConfig(String spaceId) {
        JSONObject config = new JSONObject();
        JsonUtil.putObject(config, "spaceId", spaceId);
        JsonUtil.putObject(config, "events", JsonUtil.parseJSONObject(counts.toString()));
        JsonUtil.putObject(config, "report", reportConfig);
        return config;
    }
}
