/*
 * Builds analytics event models for ads. Each createEventModel call makes a fresh
 * ReportModelBuilder, whose constructor gathers device, media, init-config, app, SDK and ad data
 * for the app key from the SDK and config singletons. Each overload then adds either ad metadata
 * or request-event data. Finally, buildModel packs every collector into a ReportModel for the
 * event. A collector whose source is missing stays null and is still added.
 */
package biz.dalrilor.adn.ad.report.model;

import android.content.Context;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;
import biz.dalrilor.adn.ads.AdConfigResponse;
import biz.dalrilor.adn.ads.AdEventData;
import biz.dalrilor.adn.ads.AdMetaData;
import biz.dalrilor.adn.ads.ConfigInstance;
import biz.dalrilor.adn.ads.ConfigInstanceManager;
import biz.dalrilor.adn.ads.SdkInstance;
import biz.dalrilor.adn.ads.SdkInstanceManager;

import xyz.calretra.common.analyse.model.IBaseEventReportModel;
import xyz.calretra.common.analyse.model.IStringEventEnum;

public class ReportModelFactory {
    /**
     * The constructor already fills adInfo from the config instance's metadata when present, and
     * applyAdInfo then replaces it with the passed metadata, so the caller's ad wins. requestEvent
     * stays null for this overload.
     */
    public static IBaseEventReportModel createEventModel(Context context, IStringEventEnum eventEnum, AdMetaData adMetaData) {
        ReportModelBuilder builder = new ReportModelBuilder(context, adMetaData.getAppKey());
        builder = ReportModelBuilder.applyAdInfo(builder, adMetaData);
        return builder.buildModel(eventEnum);
    }


    /**
     * Looks up instances by the event's app key. Setting the request event also copies the event's
     * media data into mediaInfo when that collector exists.
     */
    public static IBaseEventReportModel createEventModel(Context context, IStringEventEnum eventEnum, AdEventData adEventData) {
        ReportModelBuilder builder = new ReportModelBuilder(context, adEventData.getAppKey());
        builder = ReportModelBuilder.applyRequestEvent(builder, adEventData, eventEnum);
        return builder.buildModel(eventEnum);
    }

    public static class ReportModelBuilder {
        private ReportModel.RequestEventCollector requestEvent;
        private ReportModel.AdInfoCollector adInfo;
        private ReportModel.AppInfoCollector appInfo;
        private ReportModel.ConfigInfoCollector configInfo;
        private ReportModel.MediaInfoCollector mediaInfo;
        private ReportModel.DeviceInfoCollector deviceInfo;
        private ReportModel.SdkInfoCollector sdkInfo;
        private ReportModel.EventInfoCollector eventInfo;
        private ReportModel.CrashInfoCollector crashInfo;
        private final String appKey;
        private final Context appContext;

        public ReportModelBuilder(Context context, String appKey) {
            // Keeps the application context, so the builder does not hold on to a shorter-lived
            // caller context.
            this.appContext = context.getApplicationContext();
            this.appKey = appKey;
            initAll();
        }

        public IBaseEventReportModel buildModel(IStringEventEnum eventEnum) {
            // Adds all nine collectors in a fixed order, including any that were never set and are
            // still null.
            ReportModel reportModel = new ReportModel(eventEnum);

            reportModel.add(requestEvent);
            reportModel.add(appInfo);
            reportModel.add(deviceInfo);
            reportModel.add(eventInfo);
            reportModel.add(sdkInfo);
            reportModel.add(mediaInfo);
            reportModel.add(configInfo);
            reportModel.add(adInfo);
            reportModel.add(crashInfo);

            return reportModel;
        }

        private ReportModelBuilder initAppInfo() {
            appInfo = new ReportModel.AppInfoCollector(appContext);
            return this;
        }

        private ReportModelBuilder initDeviceInfo() {
            deviceInfo = new ReportModel.DeviceInfoCollector(appContext);
            return this;
        }

        private ReportModelBuilder initSdkInfo() {
            SdkInstance sdkInstance = SdkInstanceManager.getInstance().getSingleInstance(appContext, appKey);
            sdkInfo = new ReportModel.SdkInfoCollector(sdkInstance.getSdkInfo());
            return this;
        }

        private ReportModelBuilder initMediaInfo() {
            ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(appContext, appKey);
            // With no config instance or no config, mediaInfo stays null, and setRequestEvent
            // later skips updating it.
            if (configInstance != null) {
                AdConfigResponse config = configInstance.getConfig(true);
                if (config != null) {
                    mediaInfo = new ReportModel.MediaInfoCollector(config);
                }
            }
            return this;
        }

        private ReportModelBuilder initConfigInfo() {
            ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(appContext, appKey);
            if (configInstance != null) {
                ASNPInitConfig config = configInstance.getInitConfig();
                if (config != null) {
                    configInfo = new ReportModel.ConfigInfoCollector(config);
                }
            }
            return this;
        }

        /**
         * Runs inside the constructor, so mediaInfo already exists (or is known to be null) before
         * setRequestEvent reads it.
         */
        private ReportModelBuilder initAll() {
            this.initDeviceInfo();
            this.initMediaInfo();
            this.initConfigInfo();
            this.initAppInfo();
            this.initSdkInfo();

            // Ad info set here comes from the config instance; the AdMetaData overload of
            // createEventModel later overwrites it.
            ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(appContext, appKey);
            AdMetaData adMetaData = configInstance.getAdMetaData();
            if (adMetaData != null) {
                setAdInfo(adMetaData);
            }
            return this;
        }

        private static ReportModelBuilder applyRequestEvent(ReportModelBuilder builder, AdEventData adEventData, IStringEventEnum eventEnum) {
            return builder.setRequestEvent(adEventData, eventEnum);
        }

        private ReportModelBuilder setRequestEvent(AdEventData adEventData, IStringEventEnum eventEnum) {
            // The same enum also goes to the ReportModel constructor in buildModel, so the
            // collector and the model describe one event.
            requestEvent = new ReportModel.RequestEventCollector(adEventData, eventEnum);
            if (mediaInfo != null) {
                mediaInfo.setMediaData(adEventData.getMediaData());
            }
            return this;
        }

        private static ReportModelBuilder applyAdInfo(ReportModelBuilder builder, AdMetaData adMetaData) {
            return builder.setAdInfo(adMetaData);
        }

        private ReportModelBuilder setAdInfo(AdMetaData adMetaData) {
            // Concatenating with "" turns the ad number into its string form, so 3 becomes "3".
            adInfo = new ReportModel.AdInfoCollector(adMetaData.getAdId(), adMetaData.getAdNumber() + "");
            return this;
        }
    }
}
