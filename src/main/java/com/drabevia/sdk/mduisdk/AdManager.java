package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.drabevia.sdk.mduisdk.ad.AdData;
import com.drabevia.sdk.mduisdk.download.InstallTracker;
import com.drabevia.sdk.mduisdk.q.AdInfo;
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder;
import com.drabevia.sdk.mduisdk.util.ApkDownloadManager;
import com.drabevia.sdk.mduisdk.util.AppLogger;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.util.AuthTokenManager;
import com.drabevia.sdk.mduisdk.util.PrefsStore;
import com.drabevia.sdk.mduisdk.util.TaskListFetcher;
import com.drabevia.sdk.mduisdk.util.ToastUtil;
import com.drabevia.sdk.mduisdk.util.TrackingManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task-wall SDK's entry: sign-in of the host app and its user (init), the task list, starting a deep-link task
 * and claiming its reward, the CPA tasks of the task pages (open or download their app) and the host app's
 * listeners. Every call goes to the task-wall servers through TrackingManager.
 */
public class AdManager {
    private static final String TAG = "AdManager";

    public static String sdkVersion = "3.2.0";
    public static boolean debugMode;
    public static boolean testMode;
    public static boolean stagingMode;
    /** Signs requests with the test secret (the test servers' key). */
    public static boolean useTestKey;
    public static boolean x5Success;
    public static boolean singleLandingPath;
    public static String clientId;
    public static String clientVersion;
    public static int newsEarnPosition;

    private static volatile AdManager instance;
    private static final String CRASH_KEY = "sdk_crash";
    private static boolean crashHandlerSet;

    public boolean sdkInited;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppDownloadListener downloadListener;
    private AppInstalledListener appInstalledListener;
    private RewardVideoListener rewardVideoListener;
    private KyyTaskListener kyyTaskListener;

    private Context receiverContext;
    private final InstallReceiver installReceiver = new InstallReceiver();

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return sdkInited;
    }

    /**
     * Registers the host app (appKey) and its user with the servers (doAppInit), then gets the access token; the
     * device id, the user's config and which of the servers' ad apps are installed are sent along.
     * The callback hears success once the server has accepted the app, else the server's text.
     */
    public void init(Context context, String appKey, String userId, String unionId, String cextra, String cmid,
                     CommonCallBack callBack) {
        AppLogger.context = this.context;
        listenForInstalls(context.getApplicationContext());
        reportCrashes();
        clientId = appKey;
        clientVersion = sdkVersion;
        PrefsStore prefs = PrefsStore.getInstance(context);
        prefs.putEncryptedString(PrefKeys.APP_KEY, appKey);
        prefs.putEncryptedString(PrefKeys.CID, appKey);
        prefs.putEncryptedString(PrefKeys.CUID, userId);
        prefs.putEncryptedString(PrefKeys.APP_IDS, unionId);
        prefs.putEncryptedString(PrefKeys.CEXTRA, cextra);
        prefs.putEncryptedString(PrefKeys.CMID, cmid);
        sdkInited = false;
        TrackingManager.doAppInit(this.context, new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                String error = serverError(response);
                if (error != null) {
                    callBack.onFailure(error);
                    return;
                }
                sdkInited = true;
                savePageUrls(data(response).optJSONArray("pageUrls"));
                TrackingManager.fetchDeviceId(AdManager.this.context, null);
                TrackingManager.fetchUserConfig(AdManager.this.context);
                TrackingManager.uploadAdPackages(AdManager.this.context);
                TrackingManager.trackEvent(AdManager.this.context, "open", new TrackingManager.TrackingParams());
                AuthTokenManager.getInstance().fetchToken(AdManager.this.context, new CommonCallBack() {
                    @Override
                    public void onSuccess(String token) {
                        callBack.onSuccess(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        callBack.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
    }

    /** Enters the task wall through the given entry: later requests are made for it, and the act is tracked. */
    public void doAppEnt(String action, String entry) {
        ApiRequestBuilder.entryType = entry;
        TrackingManager.trackEvent(context, action, new TrackingManager.TrackingParams().setEntry(entry).setPage("indexData"));
    }

    /** The entry's tasks, on the main thread. */
    public void getAdListAsync(Context context, String entry, GetAdListListener listener) {
        ApiRequestBuilder.entryType = entry;
        new TaskListFetcher().fetchAllDefault(this.context, entry, new DotReporter() {
            @Override
            public void onSuccess(List results) {
                List<AdData> ads = new ArrayList<>();
                for (Object result : results) {
                    String body = String.valueOf(result).substring(TaskListFetcher.taskListKey.length());
                    String error = serverError(body);
                    if (error != null) {
                        listener.onLoadAdFailure(error);
                        return;
                    }
                    JSONArray list = data(body).optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        ads.add(AdData.fromJson(list.optJSONObject(i)));
                    }
                }
                listener.onLoadAdSuccess(ads);
            }

            @Override
            public void onFailure(String error) {
                listener.onLoadAdFailure(error);
            }
        });
    }

    /**
     * Starts the task on the server (which begins timing it and hands out the order and the session that finishing
     * needs) and then opens its deep link.
     */
    public void startDpTask(Activity activity, AdData ad) {
        TrackingManager.startTaskWithToken(context, ApiRequestBuilder.entryType, ad.getTaskId(), new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                String error = serverError(response);
                if (error != null) {
                    onFailure(error);
                    return;
                }
                ad.setOrderNo(data(response).optString("orderNo"));
                TrackingManager.trackEvent(context, "click", new TrackingManager.TrackingParams()
                        .setTaskId(ad.getTaskId()).setTaskName(ad.getName()).setOrderNumber(ad.getOrderNo()));
                mainHandler.post(() -> AppUtil.openDeeplink(activity, ad.getDeeplink()));
            }

            @Override
            public void onFailure(String error) {
                AppLogger.error(TAG, "task " + ad.getTaskId() + " not started: " + error);
            }
        });
    }

    /**
     * Asks the server whether the started task is done; if so, finishes it (the server credits the reward) and
     * reports success, else reports the server's text.
     */
    public void checkTaskStatus(AdData ad, RewardListener listener) {
        String orderNo = ad.getOrderNo();
        if (orderNo.isEmpty()) {
            listener.doTaskFail("任务未开始");
            return;
        }
        TrackingManager.fetchTaskStatus(context, orderNo, ad.getTaskId(), System.currentTimeMillis(), new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                String error = serverError(response);
                if (error != null || data(response).optInt("status") != 1) {
                    listener.doTaskFail(error != null ? error : messageOf(response, "任务未完成"));
                    return;
                }
                TrackingManager.finishTask(context, ApiRequestBuilder.entryType, orderNo, ad.getTaskId(), new CommonCallBack() {
                    @Override
                    public void onSuccess(String finished) {
                        String error = serverError(finished);
                        if (error != null) {
                            listener.doTaskFail(error);
                            return;
                        }
                        TrackingManager.clearTaskSession(context, ad.getTaskId());
                        listener.doTaskSuccess(ad.getName());
                    }

                    @Override
                    public void onFailure(String error) {
                        listener.doTaskFail(messageOf(error));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                listener.doTaskFail(messageOf(error));
            }
        });
    }

    /** The task pages the server names, kept for ApiRequestBuilder.getAppInstallListUrl (the page's openH5Task). */
    private void savePageUrls(JSONArray urls) {
        for (int i = 0; urls != null && i < urls.length(); i++) {
            PrefsStore.getInstance(context).putEncryptedString(PrefKeys.URL_KEY_PREFIX + i, urls.optString(i));
        }
    }

    /**
     * A CPA task of a task page (CpaWebHandler.handleAppInfo; url holds the activities to watch, extra the task's
     * source): a web task opens its link; an installed app is opened and watched; else its APK is downloaded (and
     * installed when done). mode 1 is a sign-in task.
     */
    public void openOrDownLoadApps(Activity activity, AdInfo adInfo, int mode) {
        AppInfo info = new AppInfo(adInfo.getId(), adInfo.getName(), adInfo.getPackageName(), adInfo.getExtra(), adInfo.getUrl());
        info.setStatusCode(1);
        AppInfoProvider.saveAppInfo(activity, info);
        Logger.cpaMonitorEnabled = true;
        if ("http".equals(adInfo.getType())) {
            AppUtil.openInBrowser(activity, adInfo.getDownloadLink());
        } else if (AppUtil.isAppInstalled(activity, info.getPackageName())) {
            AppUtil.openApp(activity, info.getPackageName());
            TrackingManager.postCpaMonitor(context, info.getTaskName(), info.getTaskId(), adInfo.getDuration(), adInfo.getUrl(),
                    mode == 1 ? "sign" : "open", adInfo.getTip(), info.getPackageName(), false);
        } else {
            ApkDownloadManager.getInstance(context).download(adInfo.getDownloadLink(), info.getTaskName(), info.getPackageName());
        }
    }

    /** Stops the download of the current CPA task. */
    public void cancelDownload() {
        ApkDownloadManager.getInstance(context).cancel(AppInfoProvider.getCurrent().getPackageName());
    }

    /** Task pages report an outside (news) task as done: the server is asked, and the page closed when it agrees. */
    public void handleOutsideTaskFinish(Activity activity, String taskId, boolean closePage) {
        TrackingManager.checkTaskFinished(context, taskId, "", new CommonCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort(activity, result);
                if (closePage) {
                    activity.runOnUiThread(activity::finish);
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(activity, error);
            }
        });
    }

    public void enableLog(boolean enable) {
        debugMode = enable;
    }

    public AppDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(AppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setAppInstalledListener(AppInstalledListener listener) {
        appInstalledListener = listener;
    }

    public RewardVideoListener getRewardVideoListener() {
        return rewardVideoListener;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    public KyyTaskListener getKyyTaskListener() {
        return kyyTaskListener;
    }

    public void setKyyTaskListener(KyyTaskListener listener) {
        kyyTaskListener = listener;
    }

    /**
     * Sends the SDK crash kept from the last run, and keeps the next one: a crash whose trace passes through the
     * SDK is saved before the host app's own handler runs (the process is ending, so it is sent at the next init).
     */
    private void reportCrashes() {
        PrefsStore prefs = PrefsStore.getInstance(context);
        String kept = prefs.getDecryptedString(CRASH_KEY);
        if (!kept.isEmpty()) {
            prefs.remove(CRASH_KEY);
            HashMap<String, String> report = new HashMap<>();
            report.put("cid", prefs.getDecryptedString(PrefKeys.CID));
            report.put("cuid", prefs.getDecryptedString(PrefKeys.CUID));
            report.put("sdkversion", sdkVersion);
            report.put("crash", kept);
            TrackingManager.reportCrash(report);
        }
        if (crashHandlerSet) {
            return;
        }
        crashHandlerSet = true;
        Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            if (trace.toString().contains(AdManager.class.getPackage().getName())) {
                prefs.putEncryptedString(CRASH_KEY, trace.toString());
            }
            if (hostHandler != null) {
                hostHandler.uncaughtException(thread, error);
            } else {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                error.printStackTrace();
            }
        });
    }

    /** Hears installs (ACTION_PACKAGE_ADDED) through the context of the latest init. */
    private synchronized void listenForInstalls(Context appContext) {
        try {
            if (receiverContext != null) {
                receiverContext.unregisterReceiver(installReceiver);
            }
        } catch (IllegalArgumentException ignored) {
            // the old context no longer holds it
        }
        IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        added.addDataScheme("package");
        ContextCompat.registerReceiver(appContext, installReceiver, added, ContextCompat.RECEIVER_EXPORTED);
        receiverContext = appContext;
    }

    /** An app was installed: the install that InstallTracker follows ends, and the task pages hear of it. */
    void onPackageAdded(String pkg) {
        if (pkg.equals(AppInfoProvider.getCurrent().getPackageName())) {
            AppInfoProvider.getCurrent().setStatusCode(2);
        }
        if (InstallTracker.isCurrent(pkg)) {
            InstallTracker.reportSuccess(pkg);
        }
        if (appInstalledListener != null) {
            appInstalledListener.onInstalled(pkg);
        }
    }

    /** null when the reply says status 200, else the reply's message (or the text itself when it isn't JSON). */
    static String serverError(String response) {
        return json(response).optInt("status") == 200 ? null : messageOf(response, response);
    }

    /** The reply's msg, else the fallback. */
    private static String messageOf(String response, String fallback) {
        String message = json(response).optString("msg");
        return message.isEmpty() ? fallback : message;
    }

    private static String messageOf(String error) {
        String message = serverError(error);
        return message == null || message.isEmpty() ? "网络异常，请稍后再试" : message;
    }

    /** The reply's data object, empty when it has none. */
    private static JSONObject data(String response) {
        JSONObject data = json(response).optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
