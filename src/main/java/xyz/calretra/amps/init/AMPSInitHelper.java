package xyz.calretra.amps.init;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import xyz.calretra.amps.AMPSSDK;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.control.cache.AMPSCacheController;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.init.inter.IAMPSInitCallback;
import xyz.calretra.amps.init.inter.IAMPSInitInterface;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;
import xyz.calretra.amps.report.AMPSEventReportCode;
import xyz.calretra.amps.report.AMPSReportMediation;
import xyz.calretra.amps.report.model.request.AMPSReportRequestModel;
import xyz.calretra.amps.report.model.request.EventModel;
import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;
import com.google.gson.Gson;

/**
 * Fetches the app's mediation config from the config server and keeps it as the global model.
 */
public class AMPSInitHelper implements IAMPSInitInterface {
    public static final String CONFIG_PATH = "/v1/config";

    private AMPSInitConfig initConfig;
    private volatile AMPSGlobalModel globalModel;

    public void init(Context context, AMPSInitConfig config, IAMPSInitCallback callback) {
        initConfig = config;
        EventModel startEvent = new EventModel();
        long start = System.currentTimeMillis();
        JSONObject body = new JSONObject();
        try {
            body.put("appId", config.getAppId());
            body.put("appName", config.getAppName());
            body.put("packageName", context.getPackageName());
            body.put("sdkVersion", AMPSSDK.getSdkVersion());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AMPSHttpRequestProxy().requestWithPostMethod(AMPSHttpRequestProxy.HOST + CONFIG_PATH, body.toString(), new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
                AMPSConfigResponseModel configModel = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 200 && json.optJSONObject("data") != null) {
                        configModel = new Gson().fromJson(json.getJSONObject("data").toString(), AMPSConfigResponseModel.class);
                    }
                } catch (JSONException | RuntimeException e) {
                    configModel = null;
                }
                if (configModel == null || configModel.getMediation() == null) {
                    fail(callback, response);
                    return;
                }
                AMPSGlobalModel model = new AMPSGlobalModel();
                model.setAppId(config.getAppId());
                model.setStartId(UUID.randomUUID().toString());
                model.setConfigureResponseModel(configModel);
                globalModel = model;
                AMPSCacheController.getInstance().getEstimatePeakCache().initConfigInfo(configModel);
                AMPSReportMediation report = AMPSReportMediation.getInstance();
                report.initLogStrategy();
                report.reportInitEvent(new AMPSReportRequestModel(startEvent, null), AMPSEventReportCode.EVENT_INIT_START_CODE.getCodeStr(), null);
                report.reportInitEvent(new AMPSReportRequestModel(new EventModel(), null), AMPSEventReportCode.EVENT_INIT_SUCCESS_CODE.getCodeStr(),
                        String.valueOf(System.currentTimeMillis() - start));
                report.uploadCrashLog();
                callback.successCallback();
            }

            @Override
            public void failCallback(String error, int code) {
                fail(callback, code + " " + error);
            }
        });
    }

    /** Fails the init; the report goes out only where an earlier init left a config with its log strategy. */
    private static void fail(IAMPSInitCallback callback, String why) {
        AMPSErrorCode.ASMPLogicErrorEnum error = AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_INIT_FAIL;
        EventModel failEvent = new EventModel();
        failEvent.setErrorCode(error.getErrorCode());
        failEvent.setErrorInfo(why);
        AMPSReportMediation.getInstance().reportInitEvent(new AMPSReportRequestModel(failEvent, null), AMPSEventReportCode.EVENT_INIT_FAIL_CODE.getCodeStr(), null);
        callback.failCallback(new AMPSError(error.getErrorCode(), error.getErrorMsg() + ": " + why));
    }

    @Override
    public AMPSGlobalModel getGlobalModel() {
        return globalModel;
    }

    @Override
    public AMPSInitConfig getAMPSAdConfig() {
        return initConfig;
    }
}
