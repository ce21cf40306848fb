/*
 * Builds the request bodies and endpoint URLs the SDK sends to its servers. Each JSON builder
 * starts from buildBaseRequest, which adds cid and cuid read from PrefsStore, the device ids
 * passed through resolveDeviceId, entryType and the SDK version. It then adds endpoint-specific
 * fields and hands the object to TrackingManager.signParams together with a header from
 * buildHeader that names the API path without a leading slash. URL getters pick a host by
 * AdManager.testMode, then stagingMode, and GET-style URLs get buildCommonParamsMap appended
 * through appendParams. entryType is shared mutable static state read by several builders, so
 * changing it alters every later request.
 */
package com.drabevia.sdk.mduisdk.r;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.HostConfig;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.util.AppLogger;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.util.DeviceInfo;
import com.drabevia.sdk.mduisdk.util.PrefsStore;
import com.drabevia.sdk.mduisdk.util.TrackingManager;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExceptionReporter;

/**
 * 负责组装各个模块不同的接口参数
 */
public class ApiRequestBuilder {
    /**
     * Defaults to "1" and is written into the "entry" key by buildBaseRequest and again by several
     * builders; getListByTypeRequest also sends it as "businessType".
     */
    public static String entryType="1";
    public static boolean flag;

    /**
     * Reads imei and oaid back from the base object (default "") so deviceIds and the top-level
     * deviceId match the values resolveDeviceId already chose. pageNumber goes out under the key
     * "rtbConfigId", while the rtbConfigId list goes out as "taskConfigIds", skipping a null list
     * and null entries, for example [3, null, 5] becomes [3,5]. On a JSONException the partly
     * filled object is still signed and returned.
     */
    public static JSONObject getRtbAdListRequest(Context context, int pageNumber, List<Integer> rtbConfigId) {
        JSONObject rtbAdListRequest = buildBaseRequest(context);
        try {
            rtbAdListRequest.put("appVersion", AdManager.sdkVersion);
            rtbAdListRequest.put("brand", Build.BRAND);//手机型号品牌
            rtbAdListRequest.put("carrier", 0);
            JSONObject deviceIds = new JSONObject();
            String imei = rtbAdListRequest.optString("imei", "");
            String oaid = rtbAdListRequest.optString("oaid", "");
            deviceIds.put("imei", imei);
            deviceIds.put("oaid", oaid);
            deviceIds.put("androidId", DeviceInfo.getAndroidId(context));
            rtbAdListRequest.put("deviceIds", deviceIds);
            rtbAdListRequest.put("deviceId", imei);
            rtbAdListRequest.put("latitude", 0);
            rtbAdListRequest.put("longitude", 0);
            rtbAdListRequest.put("model", Build.MODEL);//手机型号
            rtbAdListRequest.put("networkType", 0);
            rtbAdListRequest.put("osType","android");
            rtbAdListRequest.put("osVersion",Build.VERSION.RELEASE);//系统版本
            JSONArray packageList = new JSONArray();
            // Every package name returned by AppUtil.getInstalledPackages is added, so the payload
            // grows with the number of installed apps.
            for(PackageInfo packageInfo : AppUtil.getInstalledPackages(context,0)){
                packageList.put(packageInfo.packageName);
            }
            rtbAdListRequest.put("packageList",packageList);
            rtbAdListRequest.put("packageName",context.getPackageName());
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The density is truncated by the int cast, for example 2.75 is sent as 2.
            rtbAdListRequest.put("screenDensity",(int) metrics.density);
            rtbAdListRequest.put("screenHeight", DeviceInfo.getScreenHeight(context));
            rtbAdListRequest.put("screenWidth", DeviceInfo.getScreenWidth(context));

            rtbAdListRequest.put("sdkVersion",AdManager.sdkVersion);
            rtbAdListRequest.put("rtbConfigId", pageNumber);
            JSONArray rtbConfigIdArr = new JSONArray();
            if(rtbConfigId != null) {
                for(Integer id : rtbConfigId) {
                    if(id != null){
                        rtbConfigIdArr.put(id.intValue());
                    }
                }
            }
            rtbAdListRequest.put("taskConfigIds", rtbConfigIdArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return TrackingManager.signParams(rtbAdListRequest, buildHeader("api/v2/task/getRtbAdList"));
    }

    /**
     * Same device block as getRtbAdListRequest but without a top-level "deviceId" and with a
     * single "taskConfigId" instead of a list; a partial object is still signed on a
     * JSONException.
     */
    public static JSONObject getRtbAdRequest(Context context, int taskId) {
        JSONObject rtbAdListRequest = buildBaseRequest(context);
        try {
            rtbAdListRequest.put("appVersion", AdManager.sdkVersion);
            rtbAdListRequest.put("brand", Build.BRAND);
            rtbAdListRequest.put("carrier", 0);
            JSONObject deviceIds = new JSONObject();
            String imei = rtbAdListRequest.optString("imei", "");
            String oaid = rtbAdListRequest.optString("oaid", "");
            deviceIds.put("imei", imei);
            deviceIds.put("oaid", oaid);
            deviceIds.put("androidId", DeviceInfo.getAndroidId(context));
            rtbAdListRequest.put("deviceIds", deviceIds);
            rtbAdListRequest.put("latitude", 0);
            rtbAdListRequest.put("longitude", 0);
            rtbAdListRequest.put("model", Build.MODEL);
            rtbAdListRequest.put("networkType", 0);
            rtbAdListRequest.put("osType","android");
            rtbAdListRequest.put("osVersion",Build.VERSION.RELEASE);
            JSONArray packageList = new JSONArray();
            for(PackageInfo packageInfo : AppUtil.getInstalledPackages(context,0)){
                packageList.put(packageInfo.packageName);
            }
            rtbAdListRequest.put("packageList",packageList);
            rtbAdListRequest.put("packageName",context.getPackageName());
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            rtbAdListRequest.put("screenDensity",(int) metrics.density);
            rtbAdListRequest.put("screenHeight", DeviceInfo.getScreenHeight(context));
            rtbAdListRequest.put("screenWidth", DeviceInfo.getScreenWidth(context));

            rtbAdListRequest.put("sdkVersion",AdManager.sdkVersion);

            rtbAdListRequest.put("taskConfigId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return TrackingManager.signParams(rtbAdListRequest, buildHeader("api/v2/task/getRtbAd"));

    }

    /**
     * Returns a fragment that already starts with "&", with values inserted unencoded. The imei
     * and oaid here come straight from DeviceInfo without resolveDeviceId's fallbacks. Both
     * "sdkversion" and "sdkVersion" are sent with the same value.
     */
    public static String getCommonQuery(Context context) {
        return "&cid=" + PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CID) +
                "&cuid=" + PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID) +
                "&imei=" + DeviceInfo.getDeviceId(context) +
                "&oaid=" + DeviceInfo.getStoredIdentifier(context) +
                "&sdkversion=" + AdManager.sdkVersion +
                "&sdkVersion=" + AdManager.sdkVersion;
    }

    // 8位随机nonce
    public static String generateNonce(){
        // Each of the 8 characters is drawn uniformly from this 62-character alphabet by a new
        // SecureRandom, giving 62^8 possible nonces.
        String source = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(8);
        Random rng = new SecureRandom();
        for (int i = 0; i < 8; i++)
        {
            sb.append(source.charAt( rng.nextInt(source.length()) ));
        }
        return sb.toString();
    }

    /**
     * Unlike paramsUrl there is no early return for an empty stored URL, so an empty value becomes
     * "?" followed by the common params.
     */
    public static String getAdUrl(Context context) {
        String url = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.AD_URL);
        return appendParams(url, buildCommonParamsMap(context));
    }

    public static String paramsUrl(Context context) {
        String url = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.PARAMS_URL);
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.contains("?")) {
            url = url + "?";
        }
        return appendParams(url, buildCommonParamsMap(context));
    }

    /**
     * Here deviceId is DeviceInfo's raw value, not the resolved imei in the base object.
     * packageList sits at the top level, whereas getListRequest nests it inside "filter". "sid" is
     * a new 16-character random id on every call.
     */
    public static JSONObject getListByTypeRequest(Context context) {
        JSONObject listRequest = buildBaseRequest(context);
        try{
            listRequest.put("deviceId", DeviceInfo.getDeviceId(context));
            listRequest.put("entry", entryType);
            listRequest.put("businessType", entryType);
            listRequest.put("sdkVersion",AdManager.sdkVersion);
            listRequest.put("sid",generateRequestId());
            JSONArray packageList = new JSONArray();
            for(PackageInfo packageInfo : AppUtil.getInstalledPackages(context,0)){
                packageList.put(packageInfo.packageName);
            }
            listRequest.put("packageList",packageList);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return TrackingManager.signParams(listRequest, buildHeader("api/v2/task/listByType"));
    }

    /**
     * The filter object carries the fixed types ["1","2"] together with the installed package
     * list; the header names "api/v2/task/list", matching getTaskListUrl.
     */
    public static JSONObject getListRequest(Context context) {
        JSONObject listRequest = buildBaseRequest(context);
        try{
            listRequest.put("deviceId", DeviceInfo.getDeviceId(context));
            listRequest.put("entry", entryType);
            JSONObject filter = new JSONObject();
            JSONArray types = new JSONArray();
            types.put("1");
            types.put("2");
            filter.put("types", types);
            JSONArray packageList = new JSONArray();
            for(PackageInfo packageInfo : AppUtil.getInstalledPackages(context,0)){
                packageList.put(packageInfo.packageName);
            }
            filter.put("packageList",packageList);
            listRequest.put("filter", filter);
            listRequest.put("sdkVersion",AdManager.sdkVersion);
            listRequest.put("sid",generateRequestId());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return TrackingManager.signParams(listRequest, buildHeader("api/v2/task/list"));
    }

    /**
     * Values starting with "http" get the common params through appendParams. Otherwise the text
     * is split at "query=", and the second part plus getCommonQuery is URL-encoded, for example
     * "x?query=a" becomes "x?query=" + encode("a&cid=…"). When "query=" is absent, split[1]
     * throws, the exception is printed, and the stored URL is returned unchanged.
     */
    public static String getAppInstallListUrl(Context context, int index) {
        String url = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.URL_KEY_PREFIX + index);
        AppLogger.info("UrlConstant", "url:" + url);
        if (url.startsWith("http")) {
            return appendParams(url, buildCommonParamsMap(context));
        } else {
            try {
                // 兼容老配置下载地址的query参数，需要按原来的方式拼接
                String[] split = url.split("query=");
                return split[0] + "query=" + URLEncoder.encode(split[1] + getCommonQuery(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * testMode takes precedence over stagingMode, and production is used when neither is set. The
     * path is concatenated as is, so callers pass it with a leading "/".
     */
    public static String buildUrl(String path) {
        String baseUrl = HostConfig.API_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_API_HOST;
        } else if (AdManager.stagingMode) {
            baseUrl = HostConfig.STAGING_API_HOST;
        }
        return baseUrl + path;
    }

    public static String getUserEnvUrl() {
        return buildUrl("/api/sdk/doUserEnv");
    }

    /**
     * 获取应用列表 url
     *
     * @return url
     */
    public static String getAdPackagesUrl() {
        return buildUrl("/api/sdk/getAdPackages/");
    }

    public static String getChallengeUrl() {
        return buildApiUrl("/api/auth/challenge");
    }

    public static String getRefreshUrl() {
        return buildApiUrl("/api/auth/refresh");
    }

    /**
     * deviceId must be non-null, because startsWith runs before the isEmpty check. A value starting
     * with "00000", equal to "unknown" (any case), empty, or the literal "null" is replaced by the
     * Android ID. If that is also empty, "vapp-" + cid + "-" + cuid is used, for example
     * "vapp-12-ab".
     */
    private static String resolveDeviceId(Context context, String deviceId, String cid, String cuid) {
        return (deviceId.startsWith("00000") || deviceId.equalsIgnoreCase("unknown") || TextUtils.isEmpty(deviceId) || deviceId.equals("null")) ?
                DeviceInfo.getAndroidId(context).isEmpty() ? "vapp-" + cid + "-" + cuid : DeviceInfo.getAndroidId(context) :
                deviceId;
    }

    /**
     * APP启动检测统一入口
     *
     * @return url
     */
    public static String getDoAppInitUrl() {
        return buildUrl("/api/sdk/doAppInit/");
    }

    /**
     * 构建参数
     *
     * @param context 上下文对象
     * @return Map<String, String>
     */
    public static Map<String, String> buildCommonParamsMap(Context context) {
        String cid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CID);
        String cuid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("cid", cid);
        paramsMap.put("cuid", cuid);
        paramsMap.put(AppUtil.getDeviceIdKey(), DeviceInfo.getDeviceId(context));
        paramsMap.put("oaid", DeviceInfo.getStoredIdentifier(context));
        paramsMap.put("sdkversion", AdManager.sdkVersion);
        paramsMap.put("sdkVersion", AdManager.sdkVersion);
        paramsMap.put("isX5Success", AdManager.x5Success ? 1 + "" : 0 + "");
        return paramsMap;
    }

    /**
     * Each call produces a new 16-character requestId, a millisecond timestamp and an 8-character
     * nonce, so a header must not be reused across requests. api is the path without a leading
     * slash, for example "api/v2/task/list". On an exception the partly filled header is still
     * returned.
     */
    public static JSONObject buildHeader(String api) {
        JSONObject header= new JSONObject();
        try {
            header.put("requestId",generateRequestId());
            header.put("timestamp",System.currentTimeMillis());
            header.put("caller","YOUR_CALLER_ID");
            header.put("api",api);
            header.put("nonce",generateNonce());
        }catch (Exception e){
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Chooses the host with the same precedence as buildUrl; used only by the auth endpoint
     * getters.
     */
    private static String buildApiUrl(String path) {
        String baseUrl = HostConfig.API_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_API_HOST;
        } else if (AdManager.stagingMode) {
            baseUrl = HostConfig.STAGING_API_HOST;
        }
        return baseUrl + path;
    }

    /**
     * Only testMode is checked, so in staging mode this still returns the production monitor host;
     * getCpaMonitorUrl and getCrashUrl follow the same rule.
     */
    public static String getAdMonitorUrl() {
        String baseUrl = HostConfig.MONITOR_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_MONITOR_HOST;
        }
        return baseUrl + "/api/ads/monitor";
    }

    public static String getAlipayAccessUrl() {
        return buildUrl("/api/h5/doAlipayAccess/");
    }

    /**
     * 任务步骤清除接口
     *
     * @return url
     */
    public static String getClearStepUrl() {
        return buildUrl("/api/task/clearStep");
    }

    public static String getCpaMonitorUrl() {
        String baseUrl = HostConfig.MONITOR_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_MONITOR_HOST;
        }
        return baseUrl + "/api/cpa/monitor/";
    }

    public static String getCrashUrl() {
        String baseUrl = HostConfig.MONITOR_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_MONITOR_HOST;
        }
        return baseUrl + "/api/dd/crash/";
    }

    /**
     * Production uses DOT_HOST, but test mode switches to TEST_API_HOST, not to a separate test
     * dot host; getDeviceIdUrl does the same.
     */
    public static String getBisUrl() {
        String baseUrl = HostConfig.DOT_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_API_HOST;
        }
        return baseUrl + "/api/dot/bisv3";
    }

    public static String getDeviceIdUrl() {
        String baseUrl = HostConfig.DOT_HOST;
        if (AdManager.testMode) {
            baseUrl = HostConfig.TEST_API_HOST;
        }
        return baseUrl + "/api/tracking/getDeviceId";
    }
    public static String getListByTypeUrl() {
        return buildUrl("/api/v2/task/listByType");
    }

    public static String getRtbAdListUrl() {
        return buildUrl("/api/v2/task/getRtbAdList");
    }

    public static String getRtbAdUrl() {
        return buildUrl("/api/v2/task/getRtbAd");
    }

    public static String getSwitchUrl() {
        return buildUrl("/api/v2/task/getSwitch");
    }

    public static String getTaskFinishInfoUrl() {
        return buildUrl("/api/h5/getTaskFinishInfo/");
    }

    public static String getTaskListUrl() {
        return buildUrl("/api/v2/task/list");
    }

    public static String getTaskStatusUrl() {
        return buildUrl("/api/v2/task/getStatus");
    }

    /**
     * 应用安装列表上报接口
     *
     * @return url
     */
    public static String getAppInstallListUrl() {
        return buildUrl("/api/dot/sdk/doAppInstallList");
    }

    /**
     * 获取用户的配置
     */
    public static String getUserConfigUrl() {
        return buildUrl("/api/user/getUserConfig");
    }

    /**
     * 上报任务完成
     */
    public static String getTaskFinishUrl() {
        return buildUrl("/api/v2/task/finish");
    }
    /**
     * 任务统一入口接口
     *
     * @return url
     */
    public static String getTaskStartUrl() {
        return buildUrl("/api/v2/task/start");
    }
    /**
     * 任务完成接口
     *
     * @return url
     */
    public static String getFinishStepUrl() {
        return buildUrl("/api/task/finishStep");
    }
    /**
     * Unlike the RTB and list builders, a JSONException here returns null instead of a partly
     * filled object, so callers must check for null. "entry" is put again with the value
     * buildBaseRequest already set.
     */
    public static JSONObject buildFinishStepRequest(Context context, int adid,String appId) {
        JSONObject req = buildBaseRequest(context);
        try {
            req.put("adid", adid);
            req.put("appId", appId);
            req.put("entry", entryType);
        } catch (JSONException e) {
            ExceptionReporter.report(e);
            return null;
        }
        return TrackingManager.signParams(req, buildHeader("api/task/finishStep"));

    }
    /**
     * Same shape and null-on-failure rule as buildFinishStepRequest; only the header API name
     * differs.
     */
    public static JSONObject buildClearStepRequest(Context context, int adid,String appId) {
        JSONObject req = buildBaseRequest(context);
        try {
            req.put("adid", adid);
            req.put("appId", appId);
            req.put("entry", entryType);
        } catch (JSONException e) {
            ExceptionReporter.report(e);
            return null;
        }
        return TrackingManager.signParams(req, buildHeader("api/task/clearStep"));
    }
    /**
     * Both imei and oaid go through resolveDeviceId, so when both raw ids are unusable the two
     * keys hold the same Android ID or the same "vapp-" value. Any exception, including one from a
     * null raw id, is printed, and the object is returned with only the keys put before the
     * failure.
     */
    public static JSONObject buildBaseRequest(Context context) {
        JSONObject req = new JSONObject();
        String cid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CID);
        String cuid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID);
        try {
            req.put("cid", cid);
            req.put("entry", entryType);
            req.put("cuid", cuid);
            req.put("imei", resolveDeviceId(context, DeviceInfo.getDeviceId(context), cid, cuid));
            req.put("oaid", resolveDeviceId(context, DeviceInfo.getStoredIdentifier(context), cid, cuid));
            req.put("sdkversion", AdManager.sdkVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req;
    }
    /**
     * The header API "api/unifiedtask/start" matches getUnifiedStartUrl, and a JSONException
     * returns null; buildUnifiedFinishRequest follows the same pattern.
     */
    public static JSONObject buildUnifiedStartRequest(Context context, String taskId,String type) {
        JSONObject req = buildBaseRequest(context);
        try {
            req.put("taskId", taskId);
            req.put("type", type);
            req.put("entry", entryType);
        } catch (JSONException e) {
            ExceptionReporter.report(e);
            return null;
        }
        return TrackingManager.signParams(req, buildHeader("api/unifiedtask/start"));
    }
    public static JSONObject buildUnifiedFinishRequest(Context context, String taskId,String type) {
        JSONObject req = buildBaseRequest(context);
        try {
            req.put("taskId", taskId);
            req.put("type", type);
            req.put("entry", entryType);
        } catch (JSONException e) {
            ExceptionReporter.report(e);
            return null;
        }
        return TrackingManager.signParams(req, buildHeader("api/unifiedtask/finish"));
    }

    public static String getUnifiedStartUrl() {
        return buildUrl("/api/unifiedtask/start");
    }
    public static String getUnifiedFinishUrl() {
        return buildUrl("/api/unifiedtask/finish");
    }
    public static String getTokenUrl() {
        return buildApiUrl("/api/auth/token");
    }
    // 16位随机requestId
    public static String generateRequestId() {
        // The bound 62 equals the length of the alphabet literal below, so every character can be
        // picked.
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * 参数拼接
     *
     * @param baseUrl    基础url
     * @param paramsMaps 参数map
     * @return str
     */
    public static String appendParams(String baseUrl, Map<String, String> paramsMaps) {
        StringBuilder stringBuilder = new StringBuilder();
        if (paramsMaps != null) {
            for (Iterator item = paramsMaps.keySet().iterator(); item.hasNext(); ) {
                String key = (String) item.next();
                stringBuilder.append("&" + key + "=");
                stringBuilder.append(paramsMaps.get(key));
            }

            String param = stringBuilder.toString();
            // Strips the "&" that the loop put before the first pair, so the query never begins
            // with "&".
            if (!TextUtils.isEmpty(param) && param.startsWith("&")) {
                param = param.substring(1);
            }

            if (!baseUrl.contains("?")) {
                baseUrl = baseUrl + "?";
            }

            if (baseUrl.endsWith("?")) {
                return baseUrl + param;
            }
            return new StringBuilder(baseUrl).append('&').append(param).toString();
        }
        return baseUrl;
    }
}
