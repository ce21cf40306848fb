/*
 * Builds JSON reporting payloads for the ad mediation layer and hands them, Base64-encoded, to a
 * scope event analyser obtained under the name "AMPS". A lazily created singleton captures the SDK
 * context and analyser once. initLogStrategy should run first, so the analyser receives its user,
 * device, SDK and log-strategy setup before history events are scheduled. reportEvent,
 * reportInitEvent and uploadCrashLog each assemble their own JSON, then read the log-strategy
 * version from the global config model and pass it with the "mediation" tag to the analyser. When
 * the context, analyser, global model, config response or log strategy is missing, the call
 * returns without sending anything.
 */
package xyz.calretra.amps.report;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.calretra.amps.config.inter.IConfigUpdateCallBack;
import xyz.calretra.amps.init.AMPSInitConfig;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;
import xyz.calretra.amps.model.config.response.LogStrategyModel;
import xyz.calretra.amps.model.crash.AMPSCrashRequestModel;
import xyz.calretra.amps.plan.TestPlanMediation;
import xyz.calretra.amps.report.model.request.AMPSReportRequestModel;
import xyz.calretra.amps.report.model.request.AdModel;
import xyz.calretra.amps.report.model.request.EventModel;
import xyz.calretra.amps.report.model.request.HookAdInfoModel;
import xyz.calretra.amps.tool.crash.AMPSCrashHandler;
import xyz.calretra.amps.tool.migration.EncryptProxy;
import xyz.calretra.amps.tool.migration.JsonProxy;
import xyz.calretra.common.analyse2.publish.IScopeAnalyserUpdater;
import xyz.calretra.common.analyse2.publish.IScopeEventAnalyser;
import xyz.calretra.common.analyse2.publish.ScopeEventAnalyserManager;
import xyz.calretra.common.v2.dev.DeviceInterface;
import xyz.calretra.common.v2.dev.info.CalreTraUtil;

/**
 * State is fixed at construction: the context and the analyser field are read from AMPSSDKManager
 * once and never reassigned, so a later change in the manager's context does not reach this
 * instance.
 */
public class AMPSReportMediation {
    /**
     * Tag passed to every scheduling and reporting call on the analyser; it matches the custom_id
     * value sent in initLogStrategy.
     */
    private String AMPS_TAG = "mediation";
    private static AMPSReportMediation instance;
    private Context mContext;
    private IScopeEventAnalyser scopeEventAnalyser;
    /**
     * If the manager has no context yet, both fields stay null, and because getInstance caches
     * this object, every method that checks them returns early from then on.
     */
    private AMPSReportMediation() {
        if(AMPSSDKManager.getInstance().getContext() == null) {
            return;
        }
        mContext = AMPSSDKManager.getInstance().getContext();
        // The analyser is fetched by the name "AMPS"; initLogStrategy fetches it again the same
        // way before initialising it.
        scopeEventAnalyser = ScopeEventAnalyserManager.getInstance().getSingleInstance(AMPSSDKManager.getInstance().getContext(), "AMPS");
    }

    /**
     * The lock is taken on every call, not only the first, so concurrent callers still produce at
     * most one instance and all receive the same object.
     */
    public static AMPSReportMediation getInstance() {
        synchronized (AMPSReportMediation.class) {
            if(instance == null) {
                instance = new AMPSReportMediation();
            }
        }
        return instance;
    }

    /**
     * Asks the analyser to schedule reporting of stored history events, passing 30 and 300 in
     * seconds plus the tag; it is called only from initLogStrategy, after initializeAnalyse, and
     * uses the field rather than the analyser fetched there.
     */
    private void reportHistoryEvent() {
        if(scopeEventAnalyser == null) {
            return;
        }
        scopeEventAnalyser.scheduleHistoryEvent(30, 300, TimeUnit.SECONDS, AMPS_TAG);
    }
    /**
     * 初始化scope数据上报系统
     *
     */
    public void initLogStrategy() {
        // Without a context neither the device identifiers nor the analyser can be obtained, so
        // initialisation is skipped entirely.
        if(mContext == null) {
            return;
        }
        try {
            // Precondition: the init interface and its global model must be available, because
            // only JSONException is caught below.
            AMPSGlobalModel ampsGlobalModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
            String startId = ampsGlobalModel.getStartId();
            String appId = ampsGlobalModel.getAppId();
            // Defaults used before any config response exists: lastUpdateTime stays "0" and
            // config_version_md5 stays null. JSONObject.put with a null value removes the key, so
            // that field is then absent. With a response whose last update time is 12345, the
            // payload carries "12345".
            String lastUpdateTime = "0";
            AMPSConfigResponseModel configureResponseModel = ampsGlobalModel.getConfigureResponseModel();
            String configVersionMD5 = null;
            if(configureResponseModel != null) {
                lastUpdateTime = String.valueOf(configureResponseModel.getLastUpdateTime());
                configVersionMD5 = configureResponseModel.getVersion();
            }

            // Top-level init payload; custom_id carries the same "mediation" string as AMPS_TAG.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_id", startId);
            jsonObject.put("app_id", appId);
            jsonObject.put("custom_id", "mediation");
            jsonObject.put("lastUpdateTime", lastUpdateTime);
            jsonObject.put("config_version_md5", configVersionMD5);

            AMPSInitConfig ampsInitConfig = AMPSSDKManager.getInstance().getAMPSAdConfig();
            JSONObject userJsonObject = new JSONObject();
            // The user block is attached even when no init config exists, and it is then an empty
            // object.
            if(ampsInitConfig != null) {
                String userId = ampsInitConfig.getUserId();
                // user_id and user_custom_data, the latter taken from getOptionInfo, are added
                // only when non-empty.
                if(!TextUtils.isEmpty(userId)){
                    userJsonObject.put("user_id", userId);
                }

                String userCustomData = ampsInitConfig.getOptionInfo();
                if(!TextUtils.isEmpty(userCustomData)) {
                    userJsonObject.put("user_custom_data", userCustomData);
                }
                
                // lmt is "1" when personal recommendation is enabled and "0" otherwise; only the
                // "0" branch also adds oaid_auth.
                if(ampsInitConfig.isPersonalRecommend()) {
                    userJsonObject.put("lmt", "1");
                } else {
                    userJsonObject.put("lmt", "0");
                    userJsonObject.put("oaid_auth", "mediation");
                }

                // The device-read OAID wins when it is non-empty, and the caller-supplied custom
                // OAID is used otherwise. For example, custom "A" with device "" gives "A", and
                // custom "A" with device "B" gives "B". A null result drops the oaid key, since
                // put with null removes it.
                String oaid = ampsInitConfig.getCustomOAID();
                if(mContext != null) {
                    String preOAID = new DeviceInterface(mContext).getOAID(true);
                    String sdkId = CalreTraUtil.getScopeSdkID(mContext);
                    if(!TextUtils.isEmpty(preOAID)) {
                        oaid = preOAID;
                    }
                    userJsonObject.put("said", sdkId);
                }

                userJsonObject.put("oaid", oaid);
            }
            jsonObject.putOpt("user", userJsonObject);

            // The SDK version is a fixed string literal sent with every init.
            JSONObject sdkJsonObject = new JSONObject();
            sdkJsonObject.put("version", "5.1.3.7");
            jsonObject.putOpt("sdk", sdkJsonObject);


            // The config response is read again from the global model. When it is absent, the
            // logStrategy key is omitted. When it is present, the strategy model is converted by
            // JsonProxy, and putOpt skips the key if that conversion yields null.
            AMPSConfigResponseModel ampsConfigResponseModel = ampsGlobalModel.getConfigureResponseModel();
            if(ampsConfigResponseModel != null) {
                LogStrategyModel logStrategyModel = ampsConfigResponseModel.getLogStrategy();
                JSONObject logStrategyJsonObject = JsonProxy.objectToJsonObject(logStrategyModel);
                jsonObject.putOpt("logStrategy", logStrategyJsonObject);
            }

            // The whole payload is Base64-encoded before hand-off, so the analyser receives only
            // the encoded string.
            String jsonContent = EncryptProxy.base64Encode(jsonObject.toString());
            if(mContext != null) {
                // History scheduling starts only after initializeAnalyse has been given the
                // payload, and only if this lookup returns an analyser.
                IScopeEventAnalyser scopeEventAnalyser = ScopeEventAnalyserManager.getInstance().getSingleInstance(mContext, "AMPS");
                if(scopeEventAnalyser != null) {
                    scopeEventAnalyser.initializeAnalyse(jsonContent);
                    reportHistoryEvent();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges the analyser's update signal to the SDK's config callback, so that each
     * requireUpdate invokes onUpdate. Nothing is registered if the analyser field was not created.
     */
    public void registerAnalyseUpdate(IConfigUpdateCallBack updateCallBack) {
        try {
            if(scopeEventAnalyser == null) {
                return;
            }
            scopeEventAnalyser.registerAnalyseUpdate(new IScopeAnalyserUpdater() {
                @Override
                public void requireUpdate() {
                    // Exceptions thrown by the callback are caught and printed here, so they do
                    // not propagate back into the analyser that called requireUpdate.
                    try {
                        if(updateCallBack != null) {
                            updateCallBack.onUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报事件日志
     */
    public void reportEvent(AMPSReportRequestModel ampsReportRequestModel, String eventCode) {
        // Maps an EventModel and an optional AdModel onto one flat event object with a nested
        // "amps" object. Most string fields are added only when non-empty, so absent values are
        // omitted rather than sent blank, while event_code is put unconditionally. The event is
        // fully built before the config checks at the end, so a missing global model, config
        // response, log strategy or analyser discards it silently.
        try {
            if(ampsReportRequestModel == null) {
                return;
            }

            EventModel eventModel = ampsReportRequestModel.getEventModel();
            if(eventModel == null) {
                return;
            }

            JSONObject eventJsonObject = new JSONObject();
            String eventId = eventModel.getEventId();
            if(!TextUtils.isEmpty(eventId)) {
                eventJsonObject.put("event_id", eventId);
            }
            eventJsonObject.put("event_code", eventCode);

            if(!TextUtils.isEmpty(eventModel.getEntryPrice())) {
                eventJsonObject.put("entry_price", eventModel.getEntryPrice());
            }
            if(!TextUtils.isEmpty(eventModel.getIsPeak())) {
                eventJsonObject.put("is_peak", eventModel.getIsPeak());
            }
            if(!TextUtils.isEmpty(eventModel.getRequestId())) {
                eventJsonObject.put("ad_view_request_id", eventModel.getRequestId());
            }
            if(!TextUtils.isEmpty(eventModel.getPeakSpaceId())) {
                eventJsonObject.put("peak_space_id", eventModel.getPeakSpaceId());
            }

            if(!TextUtils.isEmpty(eventModel.getIsNativeCarousel())) {
                eventJsonObject.put("is_native_carousel", eventModel.getIsNativeCarousel());
            }

            // adinfo
            if(eventModel.getAdInfoList() != null && !eventModel.getAdInfoList().isEmpty()) {
                // Each hooked ad becomes one object. Title, desc and customData are written as-is
                // without emptiness checks, while the materialUrl, url and deepLink lists are
                // copied element by element into JSON arrays in their original order.
                List<HookAdInfoModel> adInfoList = eventModel.getAdInfoList();
                JSONArray adInfoJsonArray = new JSONArray();
                for(HookAdInfoModel hookAdInfoModel : adInfoList) {
                    JSONObject adInfoJsonObject = new JSONObject();
                    String title = hookAdInfoModel.getTitle();
                    adInfoJsonObject.put("title", title);
                    String desc = hookAdInfoModel.getDesc();
                    adInfoJsonObject.put("desc", desc);
                    List<String> materialUrl = hookAdInfoModel.getMaterialUrl();
                    JSONArray materialUrlJson = new JSONArray();
                    for(int i=0; i<materialUrl.size(); i++) {
                        String url = materialUrl.get(i);
                        materialUrlJson.put(url);
                    }

                    adInfoJsonObject.put("materialUrl", materialUrlJson);

                    // Price is sent as a string through concatenation: 1.5 becomes "1.5", and a
                    // whole price of 2 becomes "2.0".
                    double price = hookAdInfoModel.getPrice();
                    adInfoJsonObject.put("price", price + "");

                    List<String> url = hookAdInfoModel.getUrl();
                    JSONArray urlJson = new JSONArray();
                    for(int i=0; i<url.size(); i++) {
                        urlJson.put(url.get(i));
                    }
                    adInfoJsonObject.put("url", urlJson);

                    List<String> deepLink = hookAdInfoModel.getDeepLink();
                    JSONArray deepLinkJson = new JSONArray();
                    for(int i=0; i<deepLink.size(); i++) {
                        deepLinkJson.put(deepLink.get(i));
                    }
                    adInfoJsonObject.put("deepLink", deepLinkJson);

                    String customData = hookAdInfoModel.getCustomData();
                    adInfoJsonObject.put("customData", customData);

                    adInfoJsonArray.put(adInfoJsonObject);
                }

                eventJsonObject.put("ad_info", adInfoJsonArray);
            }

            String requestUUID = eventModel.getRequestUuid();
            if(!TextUtils.isEmpty(requestUUID)) {
                eventJsonObject.put("request_uuid", requestUUID);
            }

            if(!TextUtils.isEmpty(eventModel.getPeakSpaceId())) {
                eventJsonObject.put("peak_space_id", eventModel.getPeakSpaceId());
            }

            // Click optimisation fields are added only when the flag is exactly "1"; any other
            // value, including "0", empty or null, omits both is_click_optimized and
            // click_opt_type.
            String isClickOptimized = eventModel.getIsClickOptimized();
            if("1".equals(isClickOptimized)) {
                eventJsonObject.put("is_click_optimized", eventModel.getIsClickOptimized());
                eventJsonObject.put("click_opt_type", eventModel.getClickOptType());
            }

            String logTime = eventModel.getLogTime();
            if (!TextUtils.isEmpty(logTime)) {
                eventJsonObject.put("event_time", logTime);
            }


            String errorCode = eventModel.getErrorCode();
            if (!TextUtils.isEmpty(errorCode)) {
                eventJsonObject.put("error_code", errorCode);
            }
            String errorInfo = eventModel.getErrorInfo();
            if (!TextUtils.isEmpty(errorInfo)) {
                eventJsonObject.put("error_info", errorInfo);
            }

            // The same round-trip value goes under a different key depending on the code:
            // browse_time for the self-callback event code and cost_time for every other code. For
            // example, "350" with the self-callback code yields browse_time "350".
            String roundTripTime = eventModel.getRoundTripTime();
            if (!TextUtils.isEmpty(roundTripTime)) {
                if(eventCode.equals(AMPSEventReportCode.EVENT_ADSOURCE_SELF_CALL_BACK_AD_CODE.getCodeStr())) {
                    eventJsonObject.put("browse_time", roundTripTime);
                } else {
                    eventJsonObject.put("cost_time", roundTripTime);
                }
            }
            // Ad-source identifiers are renamed on the way out: the app id becomes s_app_id, the
            // space id becomes s_space_id and the source id becomes seat_id.
            String adSourceAppId = eventModel.getAdSourceAppId();
            if (!TextUtils.isEmpty(adSourceAppId)) {
                eventJsonObject.put("s_app_id", adSourceAppId);
            }

            String adSourceSpaceId = eventModel.getAdSourceSpaceId();
            if (!TextUtils.isEmpty(adSourceSpaceId)) {
                eventJsonObject.put("s_space_id", adSourceSpaceId);
            }
            String adSourceId = eventModel.getAdSourceId();
            if (!TextUtils.isEmpty(adSourceId)) {
                eventJsonObject.put("seat_id", adSourceId);
            }

            // Bidding and price values are passed through as strings without parsing, so their
            // format is whatever the EventModel holds.
            String ecpm = eventModel.getEcpm();
            if(!TextUtils.isEmpty(ecpm)) {
                eventJsonObject.put("ecpm", ecpm);
            }
            String firstOrderPrice = eventModel.getFirstOrderPrice();
            if(!TextUtils.isEmpty(firstOrderPrice)) {
                eventJsonObject.put("first_order_price", firstOrderPrice);
            }
            String secondOrderPrice = eventModel.getSecondOrderPrice();
            if(!TextUtils.isEmpty(secondOrderPrice)) {
                eventJsonObject.put("second_order_price", secondOrderPrice);
            }

            String biddingType = eventModel.getBiddingType();
            if(!TextUtils.isEmpty(biddingType)) {
                eventJsonObject.put("bid_type", biddingType);
            }

            String isHitAuction = eventModel.getIsHitAuction();
            if(!TextUtils.isEmpty(isHitAuction)) {
                eventJsonObject.put("is_hit_auction", isHitAuction);
            }

            String isLastLook = eventModel.getIsLastLook();
            if(!TextUtils.isEmpty(isLastLook)) {
                eventJsonObject.put("is_last_look", isLastLook);
            }

            String adsCustomData = eventModel.getAdsCustomData();
            if(!TextUtils.isEmpty(adsCustomData)) {
                eventJsonObject.put("s_custom_data", adsCustomData);
            }
            String noticePrice = eventModel.getNoticePrice();
            if(!TextUtils.isEmpty(noticePrice)) {
                eventJsonObject.put("notice_price", noticePrice);
            }

            String lossReason = eventModel.getLossReason();
            if(!TextUtils.isEmpty(lossReason)) {
                eventJsonObject.put("loss_reason", lossReason);
            }

            String realPrice = eventModel.getRealPrice();
            if(!TextUtils.isEmpty(realPrice)) {
                eventJsonObject.put("real_price", realPrice);
            }

            String bidSeatId = eventModel.getBidSeatId();
            if(!TextUtils.isEmpty(bidSeatId)) {
                eventJsonObject.put("bid_seat_id", bidSeatId);
            }

            String bidSpaceId = eventModel.getBidSpaceId();
            if(!TextUtils.isEmpty(bidSpaceId)) {
                eventJsonObject.put("bid_space_id", bidSpaceId);
            }
            String minor = eventModel.getMinor();
            if(!TextUtils.isEmpty(minor)) {
                eventJsonObject.put("minor", minor);
            }

            // Plan ids currently hit in TestPlanMediation are attached as the beta_hits array; a
            // null or empty list leaves the key out.
            List<String> hitPlanIdList = TestPlanMediation.getInstance().getHitPlanIdList();
            if(hitPlanIdList != null && !hitPlanIdList.isEmpty()) {
                eventJsonObject.put("beta_hits", new JSONArray(hitPlanIdList));
            }


            // 分组数据amps
            JSONObject ampsJsonObject = new JSONObject();
            // The nested amps object groups mediation-level data. It is always attached, because
            // it holds at least the fixed currency.
            String mediationSpaceId = eventModel.getMediationSpaceId();
            if(!TextUtils.isEmpty(mediationSpaceId)) {
                ampsJsonObject.put("space_id", mediationSpaceId);
            }
            String sessionId = eventModel.getSessionId();
            if(!TextUtils.isEmpty(sessionId)) {
                ampsJsonObject.put("session_id", sessionId);
            }

            String mdCustomData = eventModel.getMdCustomData();
            if(!TextUtils.isEmpty(mdCustomData)) {
                ampsJsonObject.put("custom_data", mdCustomData);
            }

            // Currency is a constant, and no conversion of the price fields above takes place in
            // this method.
            ampsJsonObject.put("currency", "CNY");

            // AdModel fields are split: ad_type, quantity and time_out go into the amps object,
            // but load_type, s_time_out and floor_price go onto the top-level event object.
            AdModel adModel = ampsReportRequestModel.getAd();
            if(adModel != null) {
                String adType = adModel.getAdType();
                if (!TextUtils.isEmpty(adType)) {
                    ampsJsonObject.put("ad_type", adType);
                }
                String quantity = adModel.getQuantity();
                if (!TextUtils.isEmpty(quantity)) {
                    ampsJsonObject.put("quantity", quantity);
                }
                String adTimeOut = adModel.getAdTimeOut();

                if (!TextUtils.isEmpty(adTimeOut)) {
                    ampsJsonObject.put("time_out", adTimeOut);
                }
                String loadType = adModel.getLoadType();
                if (!TextUtils.isEmpty(loadType)) {
                    eventJsonObject.put("load_type", loadType);
                }
                String maxWaitTime = adModel.getMaxWaitTime();
                if (!TextUtils.isEmpty(maxWaitTime)) {
                    eventJsonObject.put("s_time_out", maxWaitTime);
                }
                String floorPrice = adModel.getFloorPrice();
                if (!TextUtils.isEmpty(floorPrice)) {
                    eventJsonObject.put("floor_price", floorPrice);
                }
            }
            eventJsonObject.putOpt("amps", ampsJsonObject);


            // 上报
            AMPSGlobalModel ampsGlobalModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
            if(ampsGlobalModel == null) {
                return;
            }
            AMPSConfigResponseModel configureResponseModel = ampsGlobalModel.getConfigureResponseModel();
            if(configureResponseModel == null) {
                return;
            }
            LogStrategyModel logStrategyModel = configureResponseModel.getLogStrategy();
            if(logStrategyModel == null) {
                return;
            }
            String version = logStrategyModel.getVersion();
            if(scopeEventAnalyser == null) {
                return;
            }
            // The event JSON is Base64-encoded and sent with the strategy version and the
            // mediation tag; only JSONException is caught in this method.
            String eventJsonStr = EncryptProxy.base64Encode(eventJsonObject.toString());
            scopeEventAnalyser.reportEvent(eventJsonStr, version, AMPS_TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles lifecycle codes only. The start, success and fail init codes produce a reduced event
     * with id, time, code, error fields and the caller-supplied costTime, and the crash code
     * triggers uploadCrashLog instead. Any other code does nothing. Unlike reportEvent, no ad,
     * bidding or amps data is included.
     */
    public void reportInitEvent(AMPSReportRequestModel ampsReportRequestModel, String eventCode, String costTime) {
        try {
            if(AMPSEventReportCode.EVENT_INIT_START_CODE.getCodeStr().equals(eventCode)
                    || AMPSEventReportCode.EVENT_INIT_SUCCESS_CODE.getCodeStr().equals(eventCode)
                    || AMPSEventReportCode.EVENT_INIT_FAIL_CODE.getCodeStr().equals(eventCode)) {
                if(ampsReportRequestModel == null) {
                    return;
                }

                EventModel eventModel = ampsReportRequestModel.getEventModel();
                if(eventModel == null) {
                    return;
                }

                JSONObject eventJsonObject = new JSONObject();
                String eventId = eventModel.getEventId();
                if(!TextUtils.isEmpty(eventId)) {
                    eventJsonObject.put("event_id", eventId);
                }

                String logTime = eventModel.getLogTime();
                if (!TextUtils.isEmpty(logTime)) {
                    eventJsonObject.put("event_time", logTime);
                }


                if(!TextUtils.isEmpty(eventCode)) {
                    eventJsonObject.put("event_code", eventCode);
                }

                String errorCode = eventModel.getErrorCode();
                if (!TextUtils.isEmpty(errorCode)) {
                    eventJsonObject.put("error_code", errorCode);
                }
                String errorInfo = eventModel.getErrorInfo();
                if (!TextUtils.isEmpty(errorInfo)) {
                    eventJsonObject.put("error_info", errorInfo);
                }

                // costTime comes from the parameter, not from the EventModel round-trip time that
                // reportEvent uses.
                if (!TextUtils.isEmpty(costTime)) {
                    eventJsonObject.put("cost_time", costTime);
                }

                // 上报
                AMPSGlobalModel ampsGlobalModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
                if(ampsGlobalModel == null) {
                    return;
                }
                AMPSConfigResponseModel configureResponseModel = ampsGlobalModel.getConfigureResponseModel();
                if(configureResponseModel == null) {
                    return;
                }
                LogStrategyModel logStrategyModel = configureResponseModel.getLogStrategy();
                if(logStrategyModel == null) {
                    return;
                }
                String version = logStrategyModel.getVersion();
                if(scopeEventAnalyser == null) {
                    return;
                }
                String eventJsonStr = EncryptProxy.base64Encode(eventJsonObject.toString());
                scopeEventAnalyser.reportEvent(eventJsonStr, version, AMPS_TAG);
            }
            // The crash code sends no event of its own; it only forwards to uploadCrashLog, so the
            // request model is not read for it.
            if(AMPSEventReportCode.EVENT_CRASH_CODE.getCodeStr().equals(eventCode)) {
                uploadCrashLog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects stored crash records from AMPSCrashHandler into a JSON array of objects with
     * exception, affiliated and time keys. The array goes out through reportCrash rather than
     * reportEvent, with the same Base64 encoding, version and tag. Every Throwable is caught and
     * printed, so a failure here does not reach the caller.
     */
    public void uploadCrashLog() {
        try {
            JSONArray crashJsonArray = new JSONArray();
            List<AMPSCrashRequestModel> crashData = AMPSCrashHandler.getInstance().getCrashData();
            if(crashData != null && crashData.size() > 0) {
                for(AMPSCrashRequestModel crashRequestModel : crashData) {
                    String exception = crashRequestModel.getException();
                    // Records without exception text are left out; for example, three records of
                    // which one has an empty exception yield an array of two.
                    if(TextUtils.isEmpty(exception)) {
                        continue;
                    }
                    JSONObject crashJsonObject = new JSONObject();
                    crashJsonObject.put("exception", exception);
                    String affiliated = crashRequestModel.getAffiliated();
                    if (!TextUtils.isEmpty(affiliated)) {
                        crashJsonObject.put("affiliated", affiliated);
                    }
                    // The record's log_time is sent under the key time, and only when non-empty.
                    String time = crashRequestModel.getLog_time();
                    if(!TextUtils.isEmpty(time)) {
                        crashJsonObject.put("time", time);
                    }
                    crashJsonArray.put(crashJsonObject);
                }

                // This check runs after filtering, so a non-empty crash list whose entries all
                // lack exception text still sends nothing.
                if(crashJsonArray.length() > 0) {
                    // 上报
                    AMPSGlobalModel ampsGlobalModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
                    if(ampsGlobalModel == null) {
                        return;
                    }
                    AMPSConfigResponseModel configureResponseModel = ampsGlobalModel.getConfigureResponseModel();
                    if(configureResponseModel == null) {
                        return;
                    }
                    LogStrategyModel logStrategyModel = configureResponseModel.getLogStrategy();
                    if(logStrategyModel == null) {
                        return;
                    }
                    String version = logStrategyModel.getVersion();
                    if(scopeEventAnalyser == null) {
                        return;
                    }

                    String eventJsonStr = EncryptProxy.base64Encode(crashJsonArray.toString());
                    scopeEventAnalyser.reportCrash(eventJsonStr, version, AMPS_TAG);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
