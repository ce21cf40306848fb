package biz.dalrilor.adn.ad.report.model;

import android.content.Context;
import android.os.Build;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;
import biz.dalrilor.adn.ads.AdConfigResponse;
import biz.dalrilor.adn.ads.AdEventData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.analyse.model.IBaseEventReportModel;
import xyz.calretra.common.analyse.model.IStringEventEnum;
import xyz.calretra.common.v2.dev.info.PackageUtil;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/** One event report: the event's name and one JSON section per collector added. */
public class ReportModel implements IBaseEventReportModel {
    private final IStringEventEnum event;
    private final List<Collector> collectors = new ArrayList<>();

    public ReportModel(IStringEventEnum event) {
        this.event = event;
    }

    /** A null collector adds nothing. */
    public void add(Collector collector) {
        if (collector != null) {
            collectors.add(collector);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtil.putObject(json, "event", event != null ? event.getEventName() : "");
        for (Collector collector : collectors) {
            JsonUtil.putObject(json, collector.name, collector.data);
        }
        return json;
    }

    /** One section of a report, by name. */
    public abstract static class Collector {
        public final String name;
        public final JSONObject data = new JSONObject();

        protected Collector(String name) {
            this.name = name;
        }

        protected void put(String key, Object value) {
            JsonUtil.putObject(data, key, value);
        }
    }

    public static class RequestEventCollector extends Collector {
        public RequestEventCollector(AdEventData eventData, IStringEventEnum event) {
            super("request");
            put("event", event.getEventName());
            put("data", eventData.toJson());
        }
    }

    public static class AdInfoCollector extends Collector {
        public AdInfoCollector(String adId, String adNumber) {
            super("ad");
            put("adId", adId);
            put("adNumber", adNumber);
        }
    }

    public static class AppInfoCollector extends Collector {
        public AppInfoCollector(Context context) {
            super("app");
            put("packageName", context.getPackageName());
            put("appName", PackageUtil.getAppName(context));
            put("versionName", PackageUtil.getAppVersionName(context));
        }
    }

    public static class ConfigInfoCollector extends Collector {
        public ConfigInfoCollector(ASNPInitConfig config) {
            super("config");
            put("appId", config.getAppId());
            put("userId", config.getUserId());
            put("personalRecommend", config.isPersonalRecommend());
            put("testAd", config.isTestAd());
        }
    }

    public static class MediaInfoCollector extends Collector {
        public MediaInfoCollector(AdConfigResponse config) {
            super("media");
            put("statistics", config.getStatisticsName());
        }

        public void setMediaData(JSONObject mediaData) {
            put("data", mediaData);
        }
    }

    public static class DeviceInfoCollector extends Collector {
        public DeviceInfoCollector(Context context) {
            super("device");
            put("model", Build.MODEL);
            put("os", Build.VERSION.RELEASE);
            put("sdkInt", Build.VERSION.SDK_INT);
        }
    }

    public static class SdkInfoCollector extends Collector {
        public SdkInfoCollector(JSONObject sdkInfo) {
            super("sdk");
            put("info", sdkInfo);
        }
    }

    /** Details of an event beyond the request; no event sets them yet. */
    public static class EventInfoCollector extends Collector {
        public EventInfoCollector() {
            super("eventInfo");
        }
    }

    /** A crash to report; no event sets it yet. */
    public static class CrashInfoCollector extends Collector {
        public CrashInfoCollector() {
            super("crash");
        }
    }
}
