/*
 * Builds analytics events and signed task requests and sends them through HttpsUtils, with results
 * passed back through CommonCallBack. Each tracking event is a JSON object with base, lib, bis,
 * device and promotion blocks, wrapped in a JSON array and posted by postDotBis. Most request
 * bodies go through signParams, which merges the body with a header object, signs the merged
 * fields and returns the header object carrying the body under "param". The class keeps static
 * state shared by every call: a sequence counter, fixed session and event ids, the last user
 * status, and a task-session cache backed by encrypted preferences. startTask stores a session
 * from the response headers, and finishTask sends it back.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.HeaderCallBack;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.TaskExecutor;
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder;
import com.drabevia.sdk.mduisdk.util.os.OsNameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Reset to false at the start of every reportUserEnv call; within this class it is read only
     * for that call's success log line.
     */
    static boolean uploaded = false;
    /**
     * 全局事件序号，每次上报 +1
     */
    private static final AtomicInteger seqCounter = new AtomicInteger(1);
    /**
     * 会话ID，类加载时生成，所有事件共享
     */
    public static final String sessionId = ApiRequestBuilder.generateRequestId();
    /**
     * 事件ID，初始化时生成
     */
    public static String eventId = ApiRequestBuilder.generateRequestId();
    /**
     * In this class only fetchUserConfig's success path writes this, so it stays null until a
     * response with status 200 and a data object has arrived.
     */
    public static String userStatus;
    /**
     * 任务ID → 任务session 的映射，taskStart 时保存，taskFinish 时携带
     */
    private static final ConcurrentHashMap<String, String> taskSessions = new ConcurrentHashMap<>();

    /**
     * Builder for the business fields of one tracking event; each setter returns this so calls can
     * be chained, for example new TrackingParams().setZone("all").setElement("all").
     */
    public static class TrackingParams {
        /**
         * Every Object field starts as the shared UNSET sentinel, not null or "", which lets
         * putIfSet tell "never set" apart from "set to empty"; once a setter has run, the key is
         * emitted even if the setter was given null.
         */
        Object page = TrackingParams.getUnset();
        Object zone = TrackingParams.getUnset();
        Object adSource = TrackingParams.getUnset();
        Object element = TrackingParams.getUnset();
        Object taskId = TrackingParams.getUnset();
        Object taskSubType = TrackingParams.getUnset();
        Object taskSourceTb = TrackingParams.getUnset();
        Object taskName = TrackingParams.getUnset();
        Object taskType = TrackingParams.getUnset();
        Object taskTypeLabel = TrackingParams.getUnset();
        Object taskGroup = TrackingParams.getUnset();
        Object taskTab = TrackingParams.getUnset();
        Object taskSubTypeLabel = TrackingParams.getUnset();
        Object taskYyzPos = TrackingParams.getUnset();
        Object orderNumber = TrackingParams.getUnset();
        /**
         * Unlike the other fields this is a plain String that defaults to "", and
         * sendTaskEventBatch uses it as the event action, so a params object without setEntry
         * produces action "".
         */
        String entry = "";
        /**
         * No setter for this field appears in this class; while it holds the sentinel,
         * buildBisJson leaves the virtualTaskId key out entirely.
         */
        Object virtualTaskId = TrackingParams.getUnset();

        /**
         * Compared by identity with ==, and because it is a private fresh Object no string value
         * passed to a setter can ever equal it.
         */
        private static final Object UNSET = new Object();

        public static Object getUnset() {
            return UNSET;
        }

        public TrackingParams() {
        }

        /**
         * Null becomes "", so entry is never null when the batch path passes it on as the action
         * name.
         */
        public TrackingParams setEntry(String e) {
            this.entry = e != null ? e : "";
            return this;
        }

        /**
         * A page set to "" here is replaced by "indexData" in buildTaskEventJson, so an empty page
         * and an unset page produce the same output.
         */
        public TrackingParams setPage(String v) {
            this.page = v != null ? v : "";
            return this;
        }

        public TrackingParams setZone(String v) {
            this.zone = v != null ? v : "";
            return this;
        }

        public TrackingParams setAdSource(String v) {
            this.adSource = v != null ? v : "";
            return this;
        }

        public TrackingParams setElement(String v) {
            this.element = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskId(String v) {
            this.taskId = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskSubType(String v) {
            this.taskSubType = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskSourceTb(String v) {
            this.taskSourceTb = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskName(String v) {
            this.taskName = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskType(String v) {
            this.taskType = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskTypeLabel(String v) {
            this.taskTypeLabel = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskGroup(String v) {
            this.taskGroup = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskTab(String v) {
            this.taskTab = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskSubTypeLabel(String v) {
            this.taskSubTypeLabel = v != null ? v : "";
            return this;
        }

        public TrackingParams setTaskYyzPos(String v) {
            this.taskYyzPos = v != null ? v : "";
            return this;
        }

        public TrackingParams setOrderNumber(String v) {
            this.orderNumber = v != null ? v : "";
            return this;
        }
    }

    /**
     * Fills the base block shared by both event formats; each call takes a new sequence number and
     * a new rid, while eid and sid come from the static ids, so events from one process can be
     * grouped by sid and ordered by seq.
     */
    private static JSONObject buildBaseInfo(Context context, String action) throws JSONException {
        JSONObject base = new JSONObject();
        base.put("business", "ux");
        putAction(base, action);
        base.put("seq", nextSeq());
        base.put("eventType", 0);
        base.put("ts", System.currentTimeMillis());
        base.put("eventTime", TimeUtil.currentTime());
        base.put("appId", "ux_ui_sdk");
        base.put("appName", "ux_ui_sdk");
        base.put("appVersion", AdManager.sdkVersion);
        // The version name is looked up for the host application's own package, while appVersion
        // above is the SDK version.
        base.put("hostAppVersion", AppUtil.getAppVersionName(context, context.getPackageName()));
        base.put("appPackageName", context.getPackageName());
        String deviceId = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.DEVICE_ID);
        // Prefers the encrypted device id stored by fetchDeviceId; when it is missing or empty the
        // identifier from DeviceInfo.getStoredIdentifier is sent instead, so deviceId changes once
        // fetchDeviceId succeeds.
        base.put("deviceId", (deviceId != null && !deviceId.isEmpty()) ? deviceId : DeviceInfo.getStoredIdentifier(context));
        // firstDay：首次 open 事件时为 true，并写入标记防止重复
        boolean isFirstOpen = "open".equals(action);
        boolean firstDay = false;
        // Only an "open" action can set firstDay, and only while FIRST_DAY_FLAG is still false;
        // the flag is written here, during building, so the first "open" gives true and every
        // later "open" gives false.
        if (isFirstOpen && !PrefsStore.getInstance(context).getBooleanOr(PrefKeys.FIRST_DAY_FLAG, false)) {
            firstDay = true;
            PrefsStore.getInstance(context).putBoolean(PrefKeys.FIRST_DAY_FLAG, true);
        }
        base.put("firstDay", firstDay);
        // rid is regenerated per event, unlike eid and sid, which stay the same across events.
        base.put("rid", ApiRequestBuilder.generateRequestId());
        base.put("eid", eventId);
        base.put("sid", sessionId);
        return base;
    }

    /**
     * Fixed library descriptor; its three values never depend on the context or the action.
     */
    private static JSONObject buildLibInfo() throws JSONException {
        JSONObject lib = new JSONObject();
        lib.put("lib", "android");
        lib.put("libMethod", "code");
        lib.put("libDetail", "manual_track");
        return lib;
    }

    /**
     * Produces a newly signed start-task body on each call; startTaskRequest calls it once for the
     * first body and again, through getTaskStartParams, whenever its body provider is asked.
     */
    private static JSONObject buildTaskStartParams(Context context, String entry, String taskId) throws JSONException {
        JSONObject param = ApiRequestBuilder.buildBaseRequest(context);
        param.put("entry", entry);
        param.put("taskId", taskId);
        return signParams(param, ApiRequestBuilder.buildHeader("api/v2/task/start"));
    }

    /**
     * 保存任务 session（来自 startTask 响应），finishTask 时自动携带
     */
    public static void saveTaskSession(Context context, String taskId, String session) {
        // A null task id, null session or empty session is ignored, so an earlier stored session
        // is never overwritten with an empty one.
        if (taskId == null || session == null || session.isEmpty()) return;
        taskSessions.put(taskId, session);
        if (context != null) {
            // Without a context the session is kept only in memory and is lost when the process
            // ends.
            PrefsStore.getInstance(context).putEncryptedString("task_session_" + taskId, session);
        }
        AppLogger.info("HttpsManager", "saveTaskSession taskId=" + taskId);
    }

    /**
     * 获取任务 session（内存缓存优先，其次本地存储）
     */
    public static String getTaskSession(Context context, String taskId) {
        // Returns null for a null task id without touching memory or storage.
        if (taskId == null) return null;
        String session = taskSessions.get(taskId);
        // Storage is consulted only on a cache miss; an empty stored string counts as absent, and
        // the method then returns null rather than "".
        if (session == null && context != null) {
            String stored = PrefsStore.getInstance(context).getEncryptedString("task_session_" + taskId, "");
            if (!TextUtils.isEmpty(stored)) {
                // Copies the stored value into the cache so later lookups for the same task skip
                // the preferences read.
                taskSessions.put(taskId, stored);
                return stored;
            }
        }
        return session;
    }

    /**
     * 清除任务 session
     */
    public static void clearTaskSession(Context context, String taskId) {
        // Removes the task from both the cache and preferences; with a null context only the
        // in-memory entry goes.
        if (taskId == null) return;
        taskSessions.remove(taskId);
        if (context != null) {
            PrefsStore.getInstance(context).remove("task_session_" + taskId);
        }
        AppLogger.info("HttpsManager", "clearTaskSession taskId=" + taskId);
    }

    /**
     * Device block of a tracking event; oaid uses the same stored identifier that buildBaseInfo
     * falls back to for deviceId.
     */
    private static JSONObject buildDeviceInfo(Context context) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("oaid", DeviceInfo.getStoredIdentifier(context));
        device.put("imei", DeviceInfo.getDeviceId(context));
        device.put("android", DeviceInfo.getAndroidId(context));
        device.put("ip", DeviceInfo.getIpAddress(context));
        device.put("ua", DeviceInfo.getUserAgentEscaped(context));
        device.put("screenHeight", DeviceInfo.getScreenHeightString(context));
        device.put("screenWidth", DeviceInfo.getScreenWidthString(context));
        device.put("os", "Android");
        device.put("osVersion", android.os.Build.VERSION.RELEASE);
        device.put("vendor", DeviceInfo.getBrand());
        device.put("model", android.os.Build.MODEL);
        device.put("networkOperator", DeviceInfo.getOperatorName(context));
        return device;
    }

    /**
     * sourceCid is the decrypted APP_IDS preference, and sourceEntrance is the current static
     * entryType of ApiRequestBuilder at build time.
     */
    private static JSONObject buildPromotion(Context context) throws JSONException {
        JSONObject promotion = new JSONObject();
        promotion.put("sourceCid", PrefsStore.getInstance(context).getDecryptedString(PrefKeys.APP_IDS));
        promotion.put("sourceEntrance", ApiRequestBuilder.entryType);
        promotion.put("sourceAppVersion", AdManager.sdkVersion);
        promotion.put("sourceAppPackageName", "com.drabevia.sdk.mduisdk");
        return promotion;
    }

    /**
     * Event format used by buildTrackingJson and the batch path: compared with buildTaskEventJson
     * it carries more task fields and includes virtualTaskId only when set, but it ignores page,
     * zone and element from params.
     */
    private static JSONObject buildBisJson(Context context, String action, TrackingParams params) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("base", buildBaseInfo(context, action));
        root.put("lib", buildLibInfo());
        JSONObject bis = new JSONObject();
        bis.put("taskId", stringOrEmpty(params.taskId));
        putIfSet(bis, "virtualTaskId", params.virtualTaskId);
        bis.put("taskSubType", stringOrEmpty(params.taskSubType));
        bis.put("taskSourceTb", stringOrEmpty(params.taskSourceTb));
        bis.put("taskName", stringOrEmpty(params.taskName));
        bis.put("taskType", stringOrEmpty(params.taskType));
        bis.put("taskTypeLabel", stringOrEmpty(params.taskTypeLabel));
        bis.put("taskGroup", stringOrEmpty(params.taskGroup));
        bis.put("taskTab", stringOrEmpty(params.taskTab));
        bis.put("taskSubTypeLabel", stringOrEmpty(params.taskSubTypeLabel));
        bis.put("adSource", stringOrEmpty(params.adSource));
        bis.put("taskYyzPos", stringOrEmpty(params.taskYyzPos));
        bis.put("cuid", PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID));
        bis.put("orderNumber", stringOrEmpty(params.orderNumber));
        // These three values are fixed here, so setPage, setZone and setElement have no effect on
        // events built by this method.
        bis.put("page", "indexData");
        bis.put("zone", "all");
        bis.put("element", "all");
        root.put("bis", bis);
        root.put("device", buildDeviceInfo(context));
        root.put("promotion", buildPromotion(context));
        return root;
    }

    /**
     * Public entry to the buildBisJson format; sendTaskEventBatch builds one element per params
     * object with it.
     */
    public static JSONObject buildTrackingJson(Context context, String action, TrackingParams params) throws JSONException {
        return buildBisJson(context, action, params);
    }

    /**
     * Sends a single event in the buildTaskEventJson format with no ext block.
     */
    public static void trackEvent(Context context, String action, TrackingParams params) {
        sendTaskEvent(context, action, params, null);
    }

    /**
     * The JSON is built on the calling thread before postDotBis is called, and a null params is
     * replaced by an empty TrackingParams; a failure while building is only printed, and nothing
     * is sent for that event.
     */
    public static void sendTaskEvent(Context context, String action, TrackingParams params, JSONObject ext) {
        try {
            JSONArray arr = new JSONArray();
            arr.put(buildTaskEventJson(context, action, params != null ? params : new TrackingParams(), ext));
            postDotBis(arr, "dotBisNew(" + action + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input returns before anything is queued; otherwise building and posting run on
     * TaskExecutor, off the caller's thread.
     */
    public static void sendTaskEventBatch(Context context, List<TrackingParams> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The whole loop shares one try, so an exception from any element drops the entire
                // batch, including the elements already built.
                try {
                    JSONArray arr = new JSONArray();
                    for (TrackingParams params : paramsList) {
                        // Each element's entry is used as its action, so entry must hold an event
                        // name that EventNames knows, otherwise putAction logs it as unknown.
                        arr.put(buildTrackingJson(context, params.entry, params));
                    }
                    postTrackingArray(arr, "dotBisBatch");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the device and environment snapshot to the init URL; the callback receives the raw
     * response text, and a failure while building the body is only printed, so callBack is then
     * not called at all.
     */
    public static void doAppInit(Context context, CommonCallBack callBack) {
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("androidId", DeviceInfo.getAndroidId(context));
            paramBody.put("apiLevel", Build.VERSION.SDK_INT);
            paramBody.put("appPackage", context.getPackageName());
            paramBody.put("appids", PrefsStore.getInstance(context).getDecryptedString(PrefKeys.APP_IDS));
            paramBody.put("bright", DeviceInfo.getBrightness(context));
            paramBody.put("cextra", PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CEXTRA));
            paramBody.put("cimei", DeviceInfo.getDeviceId(context));
            AppLogger.info("cmid", "init====" + PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CMID));
            paramBody.put("cmid", PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CMID));
            paramBody.put("connectionType", DeviceInfo.getConnectionType(context));
            paramBody.put("cpackage", context.getPackageName());
            paramBody.put("csha", AppUtil.getSignatureSha(context));
            // Math.round turns a fractional density into a whole number, for example 2.75 becomes
            // 3 and 2.4 becomes 2.
            paramBody.put("density", Math.round(DeviceInfo.getDensity(context)));
            paramBody.put("deviceName", DeviceInfo.getDeviceName());
            paramBody.put("deviceid", DeviceInfo.getDeviceId(context));
            paramBody.put("harmonyOsVersion", OsNameUtil.getHarmonyOsVersion());
            paramBody.put("havesim", DeviceInfo.hasSimCard(context));
            paramBody.put("ip", DeviceInfo.getIpAddress(context));
            paramBody.put("isRoot", DeviceInfo.isRooted() ? 1 : 0);
            paramBody.put("model", Build.MODEL);
            paramBody.put("operatorType", DeviceInfo.getOperatorType(context));
            paramBody.put("operatorTypeStr", DeviceInfo.getOperatorName(context));
            String brand = Build.BRAND;
            paramBody.put("osName", OsNameUtil.getOsName(brand));
            paramBody.put("osVersion", OsNameUtil.getOsVersion(brand));
            paramBody.put("packageName", context.getPackageName());
            paramBody.put("power", String.valueOf(DeviceInfo.getBatteryLevel(context)));
            paramBody.put("screenHeight", DeviceInfo.getScreenHeightString(context));
            paramBody.put("screenWidth", DeviceInfo.getScreenWidthString(context));
            paramBody.put("serialno", DeviceInfo.getSerialNumber());
            paramBody.put("sip", "");
            paramBody.put("so", context.getResources().getConfiguration().orientation);
            paramBody.put("tbsSdkVersion", 0);
            paramBody.put("time", System.currentTimeMillis());
            paramBody.put("userAgent", DeviceInfo.getUserAgentEscaped(context));
            paramBody.put("vendor", DeviceInfo.getBrand());
            paramBody.put("version", AdManager.sdkVersion);
            paramBody.put("vmid", DeviceInfo.getVmId(context));
            paramBody.put("wifi", DeviceInfo.getWifiName(context));
            paramBody.put("wifiMac", DeviceInfo.getWifiMac(context));
            paramBody.put("x5Version", 0);
            // The signed result is the header object for "api/sdk/doAppInit" with this body under
            // "param" and its signature under "sign".
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/sdk/doAppInit"));
            AppLogger.info("hyw", "object2:" + signedBody.toString());
            HttpsUtils.postJson(ApiRequestBuilder.getDoAppInitUrl(), signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    TextUtils.isEmpty(response);
                    callBack.onSuccess(response);
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current entryType to the switch endpoint; an exception while building the body
     * reaches callBack.onFailure with the exception message.
     */
    public static void fetchSwitch(Context context, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getSwitchUrl();
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("entry", ApiRequestBuilder.entryType);
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/v2/task/getSwitch"));
            AppLogger.error("HttpsManager", "getSwitch: " + toMaskedString(signedBody));
            HttpsUtils.postJson(url, signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    // An exception thrown by the caller's own onSuccess is also caught here and
                    // passed to onFailure of the same callback, so both methods can run for one
                    // response.
                    try {
                        AppLogger.error("HttpsManager", "getSwitch onSuccess:" + response);
                        callBack.onSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Public name for requestTaskList; it adds no token handling, unlike fetchTaskListWithToken.
     */
    public static void fetchTaskList(Context context, CommonCallBack callBack) {
        requestTaskList(context, callBack);
    }

    /**
     * The first body is built and logged up front, while the provider lets HttpsUtils ask for a
     * freshly built body from ApiRequestBuilder.getListRequest when it needs one.
     */
    private static void requestTaskList(Context context, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getTaskListUrl();
        try {
            JSONObject earlyBody = ApiRequestBuilder.getListRequest(context);
            AppLogger.error("HttpsManager", "getTaskList: " + toMaskedString(earlyBody));
            HttpsUtils.postJsonWithProvider(url, earlyBody.toString(), "", new HttpsUtils.BodyProvider() {
                @Override
                public String getBody() {
                    return ApiRequestBuilder.getListRequest(context).toString();
                }
            }, new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        AppLogger.error("HttpsManager", "getTaskList onSuccess:" + response);
                        // Each successful list response also sends a "tkReq" event with zone and
                        // element set to "all" before the caller is notified.
                        TrackingManager.trackEvent(context, "tkReq", new TrackingParams().setZone("all").setElement("all"));
                        callBack.onSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Fetches a token first, but both outcomes go on to fetch the list; a token failure is only
     * logged, and the list request is then sent without it.
     */
    public static void fetchTaskListWithToken(Context context, CommonCallBack callBack) {
        AuthTokenManager.getInstance().fetchToken(context, new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                fetchTaskList(context, callBack);
            }

            @Override
            public void onFailure(String error) {
                AppLogger.error("HttpsManager", "getTaskList ensureToken failed, send without token");
                fetchTaskList(context, callBack);
            }
        });
    }

    /**
     * Posts the start request and captures the task session from the response headers; the
     * caller's callback is optional, and a failure while building the first body is only printed,
     * so callBack then gets no result.
     */
    private static void startTaskRequest(Context context, String entry, String taskId, CommonCallBack callBack) {
        try {
            JSONObject earlyBody = buildTaskStartParams(context, entry, taskId);
            AppLogger.error("hyw", "taskStart " + toMaskedString(earlyBody));
            HeaderCallBack<String> headerCallBack = new HeaderCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    if (callBack != null) {
                        callBack.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (callBack != null) {
                        callBack.onFailure(error);
                    }
                }

                @Override
                public void onHeaders(Map<String, String> headers) {
                    // The lookup uses the lowercase key, so the session is found only if the
                    // header map holds the name in that form; finishTask later sends it back as
                    // X-MD-TASK-SESSION.
                    String session = headers.get("x-md-task-session");
                    if (session != null && !session.isEmpty()) {
                        saveTaskSession(context, taskId, session);
                    }
                }
            };
            // The provider rebuilds and re-signs the body when asked; if building fails it returns
            // null instead of throwing into HttpsUtils.
            HttpsUtils.postJsonWithProvider(ApiRequestBuilder.getTaskStartUrl(), earlyBody.toString(), "", new HttpsUtils.BodyProvider() {
                @Override
                public String getBody() {
                    try {
                        return TrackingManager.getTaskStartParams(context, entry, taskId).toString();
                    } catch (Exception e) {
                        return null;
                    }
                }
            }, headerCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like fetchTaskListWithToken: the token result only decides whether a log line is written,
     * and startTask runs in both cases.
     */
    public static void startTaskWithToken(Context context, String entry, String taskId, CommonCallBack callBack) {
        AuthTokenManager.getInstance().fetchToken(context, new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                startTask(context, entry, taskId, callBack);
            }

            @Override
            public void onFailure(String error) {
                AppLogger.error("HttpsManager", "newTaskStart ensureToken failed, send without token");
                startTask(context, entry, taskId, callBack);
            }
        });
    }

    public static void startTask(Context context, String entry, String taskId, CommonCallBack callBack) {
        startTaskRequest(context, entry, taskId, callBack);
    }

    /**
     * Sends a signed finish request and adds the task session saved by startTask as an extra
     * header, if there is one; the callback goes straight to HttpsUtils, and a failure while
     * building the body is only printed.
     */
    public static void finishTask(Context context, String entry, String orderNo, String taskId, CommonCallBack callBack) {
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("entry", entry);
            paramBody.put("orderNo", orderNo);
            paramBody.put("taskId", taskId);
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/v2/task/finish"));
            AppLogger.error("hyw", "newTaskFinish " + toMaskedString(signedBody));
            String extHeaders = "";
            // Uses the cache first, then encrypted preferences; with no session, extHeaders stays
            // "" and the request is sent without the header.
            String session = getTaskSession(context, taskId);
            if (session != null && !session.isEmpty()) {
                // The extra headers are passed to HttpsUtils as a JSON object serialised to a
                // string, for example {"X-MD-TASK-SESSION":"<session>"}.
                JSONObject headersObj = new JSONObject();
                headersObj.put("X-MD-TASK-SESSION", session);
                extHeaders = headersObj.toString();
                AppLogger.info("HttpsManager", "newTaskFinish 传回 X-MD-TASK-SESSION, taskId=" + taskId);
            }
            HttpsUtils.postJson(ApiRequestBuilder.getTaskFinishUrl(), signedBody.toString(), extHeaders, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getHost2(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return "";
        }
        try {
            return Uri.parse(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The body comes from ApiRequestBuilder.getRtbAdRequest and is posted without signParams; the
     * raw response is forwarded, and build errors reach onFailure with the exception message.
     */
    public static void fetchRtbAd(Context context, int taskConfigId, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getRtbAdUrl();
        try {
            JSONObject paramBody = ApiRequestBuilder.getRtbAdRequest(context, taskConfigId);
            AppLogger.error("HttpsManager", "getRtbAd: taskConfigId=" + taskConfigId + ", params=" + paramBody);
            HttpsUtils.postJson(url, paramBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        AppLogger.error("HttpsManager", "getRtbAd onSuccess: taskConfigId=" + taskConfigId + ", response=" + response);
                        callBack.onSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.error("HttpsManager", "getRtbAd onFailure: taskConfigId=" + taskConfigId + ", response=" + error);
                    callBack.onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * 通知用户环境接口
     */
    public static void reportUserEnv(Context context, String entry, String posCode, double pr, CommonCallBack callBack) {
        uploaded = false;
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("entry", entry);
            // The same entry value is sent under both entry and ecode.
            paramBody.put("ecode", entry);
            paramBody.put("pos_code", posCode);
            paramBody.put("pr", pr);
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/sdk/doUserEnv"));
            HttpsUtils.postJson(ApiRequestBuilder.getUserEnvUrl(), signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    AppLogger.error("HttpsManager", "doUserEnv onSuccess isUpload: " + uploaded);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // A missing or non-numeric status reads as -1, and only 200 counts as
                            // success; any other value passes the whole response text to
                            // onFailure.
                            int status = responseJson.optInt("status", -1);
                            if (status == 200) {
                                if (callBack != null) {
                                    callBack.onSuccess(response);
                                }
                            } else {
                                AppLogger.error("HttpsManager", "doUserEnv onSuccess: " + response);
                                if (callBack != null) {
                                    callBack.onFailure(response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFailure(e.getMessage());
                            }
                        }
                    } else if (callBack != null) {
                        callBack.onFailure(response);
                    }
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.info("onFailure", "doUserEnv onFailure: " + error);
                    if (callBack != null) {
                        callBack.onFailure(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a form post built on the common parameter map, with no callback; the boolean and the
     * double are turned into text here, for example 1.5 becomes "1.5", 3 becomes "3.0" and true
     * becomes "true".
     */
    public static void postCpaMonitor(Context context, String taskName, String adid, double time, String activitys, String type, String from, String packageName, boolean isFinish) {
        Map<String, String> params = ApiRequestBuilder.buildCommonParamsMap(context);
        params.put("taskName", taskName);
        params.put("adid", adid);
        params.put("time", "" + time);
        params.put("from", from);
        params.put("activitys", activitys);
        params.put("type", type);
        params.put("isFinish", "" + isFinish);
        params.put("packageName", packageName);
        HttpsUtils.httpPost(ApiRequestBuilder.getCpaMonitorUrl(), params, "postCpaMonitor", null);
    }

    /**
     * Checks the status of a started task; sysTime is passed through unchanged, and orderNo must
     * be non-null, because a null one throws inside the try and ends in onFailure.
     */
    public static void fetchTaskStatus(Context context, String orderNo, String taskId, long sysTime, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getTaskStatusUrl();
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("taskId", taskId);
            // An empty order number leaves the key out of the request instead of sending "".
            if (!orderNo.isEmpty()) {
                paramBody.put("orderNo", orderNo);
            }
            paramBody.put("entry", ApiRequestBuilder.entryType);
            paramBody.put("sysTime", sysTime);
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/v2/task/getStatus"));
            AppLogger.error("HttpsManager", "getTaskStatus: " + toMaskedString(signedBody));
            AppLogger.error("HttpsManager", "getTaskStatus param: " + toMaskedString(paramBody));
            HttpsUtils.postJson(url, signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        AppLogger.error("HttpsManager", "getTaskStatus onSuccess:" + response);
                        callBack.onSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Asks the finish-info endpoint whether a task is done and turns the answer into success or
     * failure; both callBack and subType must be non-null, because the catch and the equals call
     * use them without a check.
     */
    public static void checkTaskFinished(Context context, String taskId, String subType, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getTaskFinishInfoUrl();
        try {
            // Type 1 is the default, and type 3 is sent only when subType equals
            // TaskListFetcher.subTypeTaskListKey.
            int type = 1;
            if (subType.equals(TaskListFetcher.subTypeTaskListKey)) {
                type = 3;
            }
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("taskId", taskId);
            paramBody.put("type", type);
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/h5/getTaskFinishInfo"));
            HttpsUtils.postJson(url, signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        JSONObject data = responseJson.optJSONObject("data");
                        AppLogger.info("getTaskFinishInfo", "response==========" + response);
                        if (data != null) {
                            // Only data.status equal to 1 counts as complete; a missing status
                            // reads as 0, and a missing data object is also reported as not
                            // complete, both with a fixed message rather than the response.
                            int status = data.optInt("status");
                            if (status == 1) {
                                callBack.onSuccess("任务完成");
                            } else {
                                callBack.onFailure("任务未完成");
                            }
                        } else {
                            callBack.onFailure("任务未完成");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(e.getMessage());
        }
    }

    /**
     * Re-sends a tracking object supplied as a JSON string under a new event name; an empty string
     * is skipped with a log line, and parse errors are logged and swallowed.
     */
    public static void reportTrackingInfo(String trackingInfo, String eventName) {
        if (TextUtils.isEmpty(trackingInfo)) {
            AppLogger.info("hyw dotbis_new", "dotBisByTrackingInfo skip: trackingInfo empty");
            return;
        }
        try {
            JSONObject tracking = new JSONObject(trackingInfo);
            JSONObject base = tracking.optJSONObject("base");
            if (base != null) {
                // Only action and actionValue are replaced; seq, rid, ts and every other base
                // field keep the values already in the supplied JSON.
                putAction(base, eventName);
            }
            JSONObject bis = tracking.optJSONObject("bis");
            if (bis != null) {
                // "show" sets element to "all" and any other name sets "autojumpsys"; eventName
                // must be non-null whenever a bis object exists, because equals is called on it.
                bis.put("element", eventName.equals("show") ? "all" : "autojumpsys");
            }
            JSONArray arr = new JSONArray();
            arr.put(tracking);
            postDotBis(arr, "dotBisByTrackingInfo");
        } catch (Exception e) {
            AppLogger.error("hyw dotbis_new", "dotBisByTrackingInfo parse error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestTaskList but with a single body and no provider; success also sends a
     * "tkReq" event before the callback runs.
     */
    public static void fetchTypeList(Context context, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getListByTypeUrl();
        try {
            JSONObject paramBody = ApiRequestBuilder.getListByTypeRequest(context);
            AppLogger.error("HttpsManager", "getListByType: object2" + paramBody);
            HttpsUtils.postJson(url, paramBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        AppLogger.error("HttpsManager", "getListByType onSuccess:" + response);
                        TrackingManager.trackEvent(context, "tkReq", new TrackingParams().setZone("all").setElement("all"));
                        callBack.onSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                    AppLogger.error("HttpsManager", "getListByType onFailure:" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Asks the server for a list of package names, checks which of them are installed, and reports
     * those; processing runs on a new thread so the package manager lookups stay off the
     * callback's thread.
     */
    public static void uploadAdPackages(Context context) {
        try {
            JSONObject requestBody = ApiRequestBuilder.buildBaseRequest(context);
            JSONObject signedBody = signParams(requestBody, ApiRequestBuilder.buildHeader("api/sdk/getAdPackages"));
            HttpsUtils.postJson(ApiRequestBuilder.getAdPackagesUrl(), signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    AppLogger.error("HttpsManager", "getAdPackageList response:" + response);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                JSONArray packages = responseJson.optJSONArray("data");
                                // A response without a data array ends processing, and no install
                                // list is sent.
                                if (packages == null) {
                                    return;
                                }
                                StringBuilder appNames = new StringBuilder();
                                StringBuilder lastUpdateTimes = new StringBuilder();
                                StringBuilder versionCodes = new StringBuilder();
                                StringBuilder packageList = new StringBuilder();
                                try {
                                    for (int i = 0; i < packages.length(); ++i) {
                                        // Each element must be a String; any other type throws,
                                        // which ends the loop in the inner catch while the
                                        // packages collected so far are still uploaded.
                                        String packageName = (String) packages.get(i);
                                        if (AppUtil.isAppInstalled(context, packageName)) {
                                            TrackingManager.collectInstalledApp(context, packageName, appNames, lastUpdateTimes, versionCodes, packageList);
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    AppLogger.info("HttpsManager", "getAppInfo Exception:" + e2.getMessage());
                                }
                                // Runs even after a failure in the loop, and even when nothing was
                                // collected, in which case installedlist is "".
                                uploadAppList(context, packageList, appNames, lastUpdateTimes, versionCodes);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.info("HttpsManager", "getAdPackageList onFailure:" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one comma-terminated entry to each of the four builders for an installed package; a
     * package that cannot be found throws inside the try and appends nothing.
     */
    public static void collectInstalledApp(Context context, String packageName, StringBuilder appNames, StringBuilder lastUpdateTimes, StringBuilder versionCodes, StringBuilder packageList) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // The label is loaded before any append, and appends do not throw, so the four
                // builders either all gain an entry or none do, which keeps their positions
                // aligned.
                String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                appNames.append(appName);
                appNames.append(",");
                lastUpdateTimes.append(packageInfo.lastUpdateTime);
                lastUpdateTimes.append(",");
                versionCodes.append(packageInfo.versionCode);
                versionCodes.append(",");
                packageList.append(packageName);
                packageList.append(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadAppList(Context context, StringBuilder packageList, StringBuilder appNames, StringBuilder lastUpdateTimes, StringBuilder versionCodes) {
        try {
            JSONObject requestBody = ApiRequestBuilder.buildBaseRequest(context);
            // The list is sent as built, including its trailing comma, for example "a.b,c.d,".
            requestBody.put("installedlist", packageList.toString());
            JSONObject signedBody = signParams(requestBody, ApiRequestBuilder.buildHeader("api/dot/sdk/doAppInstallList"));
            HttpsUtils.postJson(ApiRequestBuilder.getAppInstallListUrl(), signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    AppLogger.error("HttpsManager", "uploadAppList response:" + response);
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.info("HttpsManager", "getAdPackageList onFailure:" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtains a tracking device id and stores it encrypted as DEVICE_ID for buildBaseInfo; unlike
     * the other requests, the body is not built on the common base request.
     */
    public static void fetchDeviceId(Context context, CommonCallBack callBack) {
        try {
            JSONObject paramBody = new JSONObject();
            paramBody.put("osType", "1");
            paramBody.put("vendor", DeviceInfo.getBrand());
            paramBody.put("imei", DeviceInfo.getDeviceId(context));
            paramBody.put("android", "android");
            paramBody.put("oaid", DeviceInfo.getStoredIdentifier(context));
            paramBody.put("model", android.os.Build.MODEL);
            paramBody.put("osVersion", android.os.Build.VERSION.RELEASE);
            JSONObject signedBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/tracking/getDeviceId"));
            AppLogger.info("getDotBisDeviceId", "object==" + signedBody);
            HttpsUtils.postJson(ApiRequestBuilder.getDeviceIdUrl(), signedBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    AppLogger.info("getDotBisDeviceId", "onSuccess:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // getString throws when deviceId is missing, and that case, like a
                            // parse failure, stores the local DeviceInfo.getDeviceId value
                            // instead; a response without a data object stores nothing.
                            String deviceId = data.getString("deviceId");
                            PrefsStore.getInstance(context).putEncryptedString(PrefKeys.DEVICE_ID, deviceId);
                        }
                    } catch (Exception e) {
                        PrefsStore.getInstance(context).putEncryptedString(PrefKeys.DEVICE_ID, DeviceInfo.getDeviceId(context));
                    }
                    if (callBack != null) {
                        callBack.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.info("getDotBisDeviceId", "onFailure:" + error);
                    // A failed request also stores the local device id, so DEVICE_ID holds a value
                    // after either outcome except the no-data case.
                    PrefsStore.getInstance(context).putEncryptedString(PrefKeys.DEVICE_ID, DeviceInfo.getDeviceId(context));

                    if (callBack != null) {
                        callBack.onFailure(error);
                    }
                }
            });
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Fetches the user config and keeps only data.status in the static userStatus; failures and
     * responses that are not status 200 leave the previous value in place.
     */
    public static void fetchUserConfig(Context context) {
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            paramBody.put("ecode", "1");
            JSONObject requestBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/user/getUserConfig"));
            HttpsUtils.postJson(ApiRequestBuilder.getUserConfigUrl(), requestBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.optInt("status", -1) == 200) {
                            JSONObject data = result.optJSONObject("data");
                            if (data != null) {
                                userStatus = data.optString("status");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a signed base request to the access URL; there is no callback, and the outcome is only
     * logged.
     */
    public static void alipayAccess(Context context) {
        String url = ApiRequestBuilder.getAlipayAccessUrl();
        try {
            JSONObject paramBody = ApiRequestBuilder.buildBaseRequest(context);
            JSONObject requestBody = signParams(paramBody, ApiRequestBuilder.buildHeader("api/h5/doAlipayAccess"));
            HttpsUtils.postJson(url, requestBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    AppLogger.info("HttpsManager", "doAlipayAccess onSuccess；" + response);
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.info("HttpsManager", "doAlipayAccess onFailure；" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body comes from ApiRequestBuilder.getRtbAdListRequest and is not passed through
     * signParams; the callback is optional and receives the raw response or error text.
     */
    public static void fetchRtbAdList(Context context, int type, List<Integer> taskConfigIds, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getRtbAdListUrl();
        try {
            JSONObject paramBody = ApiRequestBuilder.getRtbAdListRequest(context, type, taskConfigIds);
            AppLogger.error("HttpsManager", "getRtbAdList: rtbConfigId=" + type + ", taskConfigIds=" + taskConfigIds + ", params=" + paramBody.toString());
            HttpsUtils.postJson(url, paramBody.toString(), "", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                    AppLogger.error("HttpsManager", "getRtbAdList onSuccess:" + response);
                    if (callBack != null) {
                        callBack.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(String error) {
                    AppLogger.error("HttpsManager", "getRtbAdList onFailure:" + error);
                    if (callBack != null) {
                        callBack.onFailure(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Formats a primitive array for the signature text without brackets, for example int[]{1, 2}
     * becomes "1, 2", which signParams wraps back as "[1, 2]"; any non-primitive array gives "".
     */
    private static String arrayToString(Object array) {
        if (array instanceof int[]) return Arrays.toString((int[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof byte[]) return Arrays.toString((byte[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof short[]) return Arrays.toString((short[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof long[]) return Arrays.toString((long[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof float[]) return Arrays.toString((float[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof double[]) return Arrays.toString((double[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof char[]) return Arrays.toString((char[]) array).replaceAll("[\\[\\]]", "");
        if (array instanceof boolean[]) return Arrays.toString((boolean[]) array).replaceAll("[\\[\\]]", "");
        return "";
    }

    /**
     * Public access to buildTaskStartParams, used by the start-task body provider.
     */
    public static JSONObject getTaskStartParams(Context context, String entry, String taskId) throws JSONException {
        return buildTaskStartParams(context, entry, taskId);
    }

    /**
     * Builds the body with ApiRequestBuilder and posts it without try or signParams here; the
     * callback is optional, and responses are only logged and forwarded.
     */
    public static void clearTaskStep(Context context, int taskConfigId, String adType, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getClearStepUrl();
        JSONObject requestBody = ApiRequestBuilder.buildClearStepRequest(context, taskConfigId, adType);
        AppLogger.info("taskClearStep", "object==" + requestBody);
        HttpsUtils.postJson(url, requestBody.toString(), "", new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                AppLogger.info("taskClearStep", "onSuccess===" + response);
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
                AppLogger.info("taskClearStep", "onFailure===" + error);
            }
        });
    }

    /**
     * Unlike startTask, no response headers are read here, so no task session is saved for
     * finishTask to send back.
     */
    public static void startUnifiedTask(Context context, String entry, String taskId, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getUnifiedStartUrl();
        JSONObject requestBody = ApiRequestBuilder.buildUnifiedStartRequest(context, taskId, entry);
        AppLogger.info("unifiedTaskStart", "object==" + requestBody);
        HttpsUtils.postJson(url, requestBody.toString(), "", new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                AppLogger.info("unifiedTaskStart", "onSuccess===" + response);
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
                AppLogger.info("unifiedTaskStart", "onFailure===" + error);
            }
        });
    }

    /**
     * On success a "tkReq" event is sent before the optional callback runs; a failure is only
     * forwarded and logged.
     */
    public static void finishUnifiedTask(Context context, String entry, String orderNo, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getUnifiedFinishUrl();
        JSONObject requestBody = ApiRequestBuilder.buildUnifiedFinishRequest(context, orderNo, entry);
        AppLogger.info("unifiedTaskFinish", "object==" + requestBody);
        HttpsUtils.postJson(url, requestBody.toString(), "", new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                AppLogger.info("unifiedTaskFinish", "onSuccess===" + response);
                TrackingManager.trackEvent(context, "tkReq", new TrackingParams().setZone("all").setElement("all"));
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
                AppLogger.info("unifiedTaskFinish", "onFailure===" + error);
            }
        });
    }

    /**
     * Returns the current value and then advances it, so the first call after class load returns
     * 1.
     */
    public static int nextSeq() {
        return seqCounter.getAndIncrement();
    }

    /**
     * Reserves a block and returns its first number, with counts below 1 treated as 1; for example
     * with the counter at 5, reserveSeq(3) returns 5 and the next nextSeq call returns 8.
     */
    public static int reserveSeq(int count) {
        int n = count > 0 ? count : 1;
        return seqCounter.getAndAdd(n);
    }

    /**
     * Posts the given map as a form to the crash URL with no callback.
     */
    public static void reportCrash(HashMap<String, String> params) {
        HttpsUtils.httpPost(ApiRequestBuilder.getCrashUrl(), params, "postCrash", null);
    }

    public static void onEvent(Context context, String action) {
    }

    /**
     * Event format used by trackEvent and sendTaskEvent: taskName and taskSourceTb appear only
     * when set, page, zone and element come from params, and ext is added when given.
     */
    private static JSONObject buildTaskEventJson(Context context, String action, TrackingParams params, JSONObject extra) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("base", buildBaseInfo(context, action));
        root.put("lib", buildLibInfo());
        JSONObject bis = new JSONObject();
        bis.put("taskId", stringOrEmpty(params.taskId));
        bis.put("taskSubType", stringOrEmpty(params.taskSubType));
        bis.put("taskYyzPos", stringOrEmpty(params.taskYyzPos));
        putIfSet(bis, "taskName", params.taskName);
        bis.put("cuid", PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID));
        bis.put("adSource", stringOrEmpty(params.adSource));
        putIfSet(bis, "taskSourceTb", params.taskSourceTb);
        bis.put("orderNumber", stringOrEmpty(params.orderNumber));
        // The cast holds because page is either the sentinel or a String from setPage; unset and
        // "" both become "indexData".
        String pageVal = params.page == TrackingParams.getUnset() ? "" : (String) params.page;
        bis.put("page", pageVal.isEmpty() ? "indexData" : pageVal);
        bis.put("zone", stringOrEmpty(params.zone));
        bis.put("element", stringOrEmpty(params.element));
        root.put("bis", bis);
        root.put("device", buildDeviceInfo(context));
        root.put("promotion", buildPromotion(context));
        // Without extra the root has no ext key at all, rather than an empty object.
        if (extra != null) {
            root.put("ext", extra);
        }
        return root;
    }

    /**
     * Signs data together with the header fields and returns the header object itself, now holding
     * "param" (the original data) and "sign"; the params argument is changed in place.
     */
    public static JSONObject signParams(JSONObject data, JSONObject params) {
        try {
            JSONObject paramObj = new JSONObject();
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Body fields are copied first, so when a key exists in both objects the body's
                // value is the one that gets signed.
                paramObj.put(key, data.get(key));
            }
            it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!paramObj.has(key)) {
                    paramObj.put(key, params.get(key));
                }
            }
            List<String> keys = new ArrayList<>();
            it = paramObj.keys();
            while (it.hasNext()) keys.add(it.next());
            // Keys are sorted by String order, so the text does not depend on JSON insertion
            // order; for example body {taskId:"7", entry:"a"} with header {k:1} gives
            // "entry=a&k=1&taskId=7".
            Collections.sort(keys);
            String signSource = "";
            for (String key : keys) {
                // Only Java arrays use the bracket form; JSONObject and JSONArray values are not
                // Java arrays and are written with their own toString.
                if (paramObj.get(key).getClass().isArray()) {
                    signSource += key + "=[" + arrayToString(paramObj.get(key)) + "]&";
                } else {
                    signSource += key + "=" + paramObj.get(key) + "&";
                }
            }
            // Removes the trailing "&" left by the loop before the secret suffix is added.
            signSource = signSource.substring(0, signSource.length() - 1);
            // The secret suffix is chosen by AdManager.useTestKey, so signatures made with and
            // without the test setting differ for the same fields.
            signSource += AdManager.useTestKey ? "&secretKey=YOUR_TEST_SECRET_KEY" : "&secretKey=YOUR_SECRET_KEY";
            String md5 = Md5Util.md5(signSource);
            // The body is stored as given, not the merged object, so header fields stay at the top
            // level beside "param" and "sign".
            params.put("param", data);
            params.put("sign", md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Every tracking upload goes through here with an empty header object; outcomes are only
     * logged under the given label, and nothing is retried or reported to callers.
     */
    private static void postDotBis(JSONArray jsonArray, String logLabel) {
        AppLogger.info("hyw dotbis_new", logLabel + " params: " + jsonArray.toString());
        HttpsUtils.postJsonWithHeaders(ApiRequestBuilder.getBisUrl(), jsonArray.toString(), new JSONObject(), new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                AppLogger.info("hyw dotbis_new", logLabel + " onSuccess: " + response);
            }

            @Override
            public void onFailure(String error) {
                AppLogger.info("hyw dotbis_new", logLabel + " onFailure: " + error);
            }
        });
    }

    /**
     * Public access to postDotBis for callers that have already built the event array.
     */
    public static void postTrackingArray(JSONArray jsonArray, String logLabel) {
        postDotBis(jsonArray, logLabel);
    }

    /**
     * actionValue is looked up from EventNames for every action; a name that EventNames does not
     * know is still sent and only produces an error log.
     */
    private static void putAction(JSONObject baseObj, String action) throws JSONException {
        baseObj.put("action", action);
        baseObj.put("actionValue", EventNames.getEventType(action));
        if (!EventNames.isKnownEvent(action)) {
            AppLogger.error("HttpsManager", "Unknown tracking action, actionValue defaults to 1: " + action);
        }
    }

    /**
     * Compares against the sentinel by identity, so a value set to "" is still written while a
     * field never set is left out.
     */
    private static void putIfSet(JSONObject obj, String key, Object value) throws JSONException {
        if (value != TrackingParams.getUnset()) {
            obj.put(key, value);
        }
    }

    /**
     * Both the sentinel and null turn into ""; the cast relies on setters storing Strings only.
     */
    private static String stringOrEmpty(Object value) {
        return value == TrackingParams.getUnset() || value == null ? "" : (String) value;
    }

    /**
     * Produces log text with identifying fields removed, leaving the original object unchanged;
     * null gives "null", and any failure gives "[masked]" instead of the raw content.
     */
    public static String toMaskedString(JSONObject obj) {
        if (obj == null) {
            return "null";
        }
        try {
            // Copying by reparsing the string means the removals below cannot affect the JSON
            // actually sent.
            JSONObject copy = new JSONObject(obj.toString());
            removeSensitiveFields(copy);
            JSONObject param = copy.optJSONObject("param");
            if (param != null) {
                // Only the top level and the "param" object are cleaned, so the same keys nested
                // any deeper remain in the log text.
                removeSensitiveFields(param);
            }
            return copy.toString();
        } catch (Exception e) {
            return "[masked]";
        }
    }

    /**
     * Removes keys only at this one level; a key that is not present is simply skipped.
     */
    private static void removeSensitiveFields(JSONObject obj) {
        obj.remove("sign");
        obj.remove("imei");
        obj.remove("cuid");
        obj.remove("oaid");
        obj.remove("deviceId");
        obj.remove("visitorId");
        obj.remove("refreshToken");
    }

    /**
     * Same pattern as clearTaskStep but with ApiRequestBuilder's finish-step URL and body; the
     * callback is optional.
     */
    public static void finishTaskStep(Context context, int taskConfigId, String adType, CommonCallBack callBack) {
        String url = ApiRequestBuilder.getFinishStepUrl();
        JSONObject requestBody = ApiRequestBuilder.buildFinishStepRequest(context, taskConfigId, adType);
        AppLogger.info("taskFinishStep", "object==" + requestBody);
        HttpsUtils.postJson(url, requestBody.toString(), "", new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                AppLogger.info("taskFinishStep", "onSuccess===" + response);
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
                AppLogger.info("taskFinishStep", "onFailure===" + error);
            }
        });
    }
}
