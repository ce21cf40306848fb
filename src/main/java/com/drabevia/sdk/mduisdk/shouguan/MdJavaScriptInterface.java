package com.drabevia.sdk.mduisdk.shouguan;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.AppInfo;
import com.drabevia.sdk.mduisdk.AppInfoProvider;
import com.drabevia.sdk.mduisdk.AppInstalledListener;
import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.Logger;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.ad.RtbAdInfo;
import com.drabevia.sdk.mduisdk.ad.RtbTrackHelper;
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.download.DownloadState;
import com.drabevia.sdk.mduisdk.download.DownloadStates;
import com.drabevia.sdk.mduisdk.download.InstallTracker;
import com.drabevia.sdk.mduisdk.q.AdActionMessage;
import com.drabevia.sdk.mduisdk.q.OutsideLinkInfo;
import com.drabevia.sdk.mduisdk.q.TaskTrackingInfo;
import com.drabevia.sdk.mduisdk.util.ApkDownloadManager;
import com.drabevia.sdk.mduisdk.util.AppLogger;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.util.AuthTokenManager;
import com.drabevia.sdk.mduisdk.util.DeviceInfo;
import com.drabevia.sdk.mduisdk.util.HttpUtil;
import com.drabevia.sdk.mduisdk.util.HttpsUtils;
import com.drabevia.sdk.mduisdk.util.PrefsStore;
import com.drabevia.sdk.mduisdk.util.ToastUtil;
import com.drabevia.sdk.mduisdk.util.TrackingManager;
import com.drabevia.sdk.mduisdk.util.WxMiniProgramLauncher;
import com.drabevia.sdk.mduisdk.util.os.OsNameUtil;
import com.drabevia.sdk.mduisdk.web.CpaWebHandler;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MdJavaScriptInterface {
    private static final String TAG = "MdJavaScriptInterface";
    public static boolean isNeed = true;
    private String source;
    private String adType;
    private String hotWord;
    private String lastHotWord;
    private String yyParams;
    private Context mContext;
    private Activity mActivity;
    private WebView mWebView;
    private WebView mAdWebView;
    private WebView mOutsideWebView;
    public boolean isClosePage;
    private TitleBar titleBar;
    private JsEvent jsEvent;
    private ImageView iv_finger;
    private ImageView iv_finger2;

    private RtbAdInfo mRtbAdInfo;
    private boolean mRtbIsInstallAtReturn;
    private String mRtbOrderNo;
    private String mRtbTaskId;
    private String mRtbTaskName;
    private String mRtbTaskSourceTb;
    private String mRtbTaskSubType;

    @JavascriptInterface
    public void launchGet(String url, String headerjson, String addParams) {
        AppLogger.info(TAG, "launchGet2 url:" + url + "   headerJson:" + headerjson);
        HttpUtil.httpGetWithParams(url, headerjson, new CommonCallBack() {

            @Override
            public void onFailure(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + "," + addParams + ")");
                callH5Action(mWebView, "launchPost_response(" + msg + "," + addParams + ")");
            }

            @Override
            public void onSuccess(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + "," + addParams + ")");
                callH5Action(mWebView, "launchPost_response(" + msg + "," + addParams + ")");
            }
        });
    }

    @JavascriptInterface
    public void launchGet(String url) {
        AppLogger.info(TAG, "launchGet url:" + url);
        launchGet(url, "", "");
    }


    /**
     * 使用抽象的JsEvent实现回调。
     */
    public interface JsEvent {
        void onReInit();

        void onOutlinkPage(boolean outlinkPage);

        /**
         * 打开外部任务。
         *
         * @param outsideLinkInfo
         * @param json            原始任务JSON。
         */
        void onOpenOutsideTask(OutsideLinkInfo outsideLinkInfo, String json);

        /**
         * 关闭外部任务。
         */
        void onOutsideTaskClose();


    }


    public MdJavaScriptInterface(Activity context, WebView webView, TitleBar titleBar, JsEvent event) {
        jsEvent = event;
        mActivity = context;
        mContext = mActivity.getApplicationContext();
        mWebView = webView;
        this.titleBar = titleBar;
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    // RTB 下载点击监测
                    fireRtbClickTracking(url, null);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    mActivity.startActivity(intent);

                } catch (Exception e) {
                    AppLogger.error("hyw", "aso downloadListener startActivity Exception:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        AdManager.getInstance(mContext).setAppInstalledListener(new AppInstalledListener() {
            @Override
            public void onInstalled(String pkg) {
                callH5Action(mWebView, "appInstall2('" + pkg + "')");
            }
        });

        InstallTracker.setListener(new InstallTracker.InstallListener() {
            @Override
            public void onInstallCancel(String pkg) {
                ApkDownloadManager.getInstance(mContext).setState(pkg, DownloadState.INSTALL_CANCELED);
                reportInstallDot(pkg, "sdkAppInstallCancel", null);
                callH5Action(mWebView, "appInstallCancel('" + pkg + "')");
            }

            @Override
            public void onInstallError(String pkg, String reason) {
                ApkDownloadManager.getInstance(mContext).setState(pkg, DownloadState.INSTALL_FAILED);
                reportInstallDot(pkg, "sdkAppInstallError", reason);
                callH5Action(mWebView, "appInstallError('" + pkg + "','" + reason + "')");
            }

            @Override
            public void onInstallStart(String pkg) {
                callH5Action(mWebView, "appInstall('" + pkg + "')");
            }

            @Override
            public void onInstallSuc(String pkg) {
                ApkDownloadManager.getInstance(mContext).setState(pkg, DownloadState.INSTALLED);
                callH5Action(mWebView, "appInstallSuc('" + pkg + "')");
            }
        });

    }

    public MdJavaScriptInterface(Activity activity, WebView view, WebView adWebView, WebView outsideWebView,
                                 ImageView iv_finger, ImageView iv_finger2, TitleBar bar, JsEvent event) {
        this(activity, view, bar, event);
        this.mAdWebView = adWebView;
        this.mOutsideWebView = outsideWebView;
        this.iv_finger = iv_finger;
        this.iv_finger2 = iv_finger2;
        if (mOutsideWebView != null) {
            mOutsideWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    try {
                        fireRtbClickTracking(url, null);
                        String time = "" + System.currentTimeMillis();
                        ApkDownloadManager.getInstance(mContext).download(url, time, time);
                    } catch (Exception e) {
                        AppLogger.error("hyw", "aso downloadListener startActivity Exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public void antiNewsPageClose() {
        AppLogger.info(TAG, "antiNewsPageClose");
        TrackingManager.reportTrackingInfo(sLastTaskInfoTracking, "jump");
        if (null != jsEvent) {
            jsEvent.onReInit();
        }
    }

    @JavascriptInterface
    public String apkInstalledFrom(String pkg) {
        AppLogger.info(TAG, "apkInstalledFrom:" + pkg);
        return AppUtil.getInstallSource(mContext, pkg);
    }

    @JavascriptInterface
    public void appDownCancel(String pkg) {
        AppLogger.info(TAG, "appDownCancel pkg:" + pkg);
        ApkDownloadManager mgr = ApkDownloadManager.getInstance(mContext);
        mgr.cancel(pkg);
    }

    @JavascriptInterface
    public void appDownContinue(String pkg) {
        AppLogger.info(TAG, "appDownContinue pkg:" + pkg);
        ApkDownloadManager mgr = ApkDownloadManager.getInstance(mContext);
        mgr.resume(pkg);
    }

    @JavascriptInterface
    public void appDownPause(String pkg) {
        AppLogger.info(TAG, "appDownPause pkg:" + pkg);
        ApkDownloadManager mgr = ApkDownloadManager.getInstance(mContext);
        mgr.pause(pkg);
    }

    @JavascriptInterface
    public void appInstall(final String pkg) {
        AppLogger.info(TAG, "appInstall pkg:" + pkg);
        final ApkDownloadManager mgr = ApkDownloadManager.getInstance(mContext);
        // 去重：当前状态不允许安装时忽略。
        if (!DownloadStates.isDone(mgr.getState(pkg))) {
            AppLogger.info(TAG, "appInstall 去重忽略, state=" + mgr.getState(pkg));
            return;
        }
        mgr.setState(pkg, DownloadState.INSTALLING);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.installApk(mActivity, mgr.getFilePath(pkg), pkg);
            }
        });
    }


    /**
     * 拼接用户action动作方法。
     *
     * @param webView  WebView
     * @param userAction 用户行为，可能为多种。
     */
    public void callH5Action(final WebView webView, final String userAction) {
        if (webView == null || TextUtils.isEmpty(userAction)) {
            return;
        }
        AppLogger.error("hyw", "callH5Action action:" + userAction);
        try {
            if (AppUtil.isOnMainThread()) {
                webView.evaluateJavascript("javascript:" + userAction, null);
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:" + userAction, null);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.error("hyw", "callH5Action Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cancelCpaMonitor() {
        AppLogger.info(TAG, "cancelCpaMonitor");
        Logger.cpaMonitorEnabled = false;
        // 重置信息
        AppInfoProvider.saveAppInfo(mContext, new AppInfo());
        AdManager.getInstance(mContext).cancelDownload();
    }

    @JavascriptInterface
    public void cancelMonitorCpa() {
        AppLogger.info(TAG, "cancelMonitorCpa");
        Logger.cpaMonitorEnabled = false;
    }

    @JavascriptInterface
    public void clickTaskItem(String url, int flag) {
        AppLogger.info(TAG, "clickTaskItem2:" + url);
        AsoWebViewActivity.launch(mActivity, url, "");
    }

    @JavascriptInterface
    public void closeOutsideTask() {
        if (null != jsEvent) {
            jsEvent.onOutsideTaskClose();
        }
    }

    private int counter = 0;

    public int countStr(String sStr, String sub) {
        if (sStr.indexOf(sub) == -1) {
            return 0;
        } else if (sStr.indexOf(sub) != -1) {
            counter++;
            countStr(sStr.substring(sStr.indexOf(sub) + sub.length()), sub);
        }
        return counter;
    }

    @JavascriptInterface
    @Deprecated
    public void downloadApkByUrl(String url, String guide, String fromGroup) {
        AppLogger.error("MdJavaScriptInterface", "downloadApkByUrl(deprecated) url:" + url + " pkg:" + fromGroup);
        doStartDownload(url, guide, fromGroup);
    }

    @JavascriptInterface
    @Deprecated
    public void downloadApkByUrl2(String url, String guide, String pkg) {
        AppLogger.error("MdJavaScriptInterface", "downloadApkByUrl2(deprecated) url:" + url + " pkg:" + pkg);
        doStartDownload(url, guide, pkg);
    }

    @JavascriptInterface
    public void enableLog(boolean enable) {
        AdManager.getInstance(mContext).enableLog(enable);
    }

    @JavascriptInterface
    public void feedback() {
        AppLogger.info(TAG, "feedback:");
    }

    @JavascriptInterface
    public void finishPage() {
        AppLogger.info("收到执行命令", "finishPage");
        mActivity.finish();
    }

    @JavascriptInterface
    public String getAndroidVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        AppLogger.info(TAG, "getAndroidVersion:" + osVersion);
        return osVersion;
    }

    @JavascriptInterface
    public int getApilevel() {
        String brand = android.os.Build.BRAND;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        AppLogger.info(TAG, "getApilevel:" + sdkVersion);
        return sdkVersion;
    }

    @JavascriptInterface
    /** 供H5获取应用相关的信息. */
    public String getAppCommandInfo() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("appVersion", AdManager.sdkVersion);
            jsonObject.put("appId", "ux_ui_sdk");
            jsonObject.put("hostAppVersion", AppUtil.getAppVersionName(mContext, mContext.getPackageName()));
            jsonObject.put("appPackageName", mContext.getPackageName());

            jsonObject.put("sourceAppVersion", AdManager.sdkVersion);
            jsonObject.put("sourceAppPackageName", "com.drabevia.sdk.mduisdk");
            jsonObject.put("osVersion", android.os.Build.VERSION.RELEASE);
            jsonObject.put("sid", TrackingManager.sessionId);
            jsonObject.put("eid", TrackingManager.eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String appCommandInfo = jsonObject.toString();
        AppLogger.info(TAG, "getAppCommandInfo:" + appCommandInfo);

        return appCommandInfo;
    }

    @JavascriptInterface
    public String getAppInfo(String pkg) {
        String appInfo = AppUtil.getAppInfoJson(mContext, pkg);
        AppLogger.info(TAG, "getAppInfo:" + appInfo);
        return appInfo;
    }

    @JavascriptInterface
    public String getAppKey() {
        String cid = PrefsStore.getInstance(mContext).getDecryptedString(PrefKeys.APP_KEY);
        AppLogger.info(TAG, "getAppKey:" + cid);
        return cid;
    }

    @JavascriptInterface
    public String getAppList() {
        return AppUtil.getInstalledApps(mContext);
    }

    @JavascriptInterface
    public String getAppName() {
        String appName = AppUtil.getAppName(mContext);
        AppLogger.info(TAG, "getAppName:" + appName);
        return appName;
    }

    @JavascriptInterface
    public long getAppVersionCode(String packName) {
        long code = AppUtil.getAppVersionCode(mContext, packName);
        AppLogger.info(TAG, "getAppVersionCode:" + code);
        return code;
    }

    @JavascriptInterface
    public String getAppVersionName(String packName) {
        String name = AppUtil.getAppVersionName(mContext, packName);
        AppLogger.info(TAG, "getAppVersionName:" + name);
        return name;
    }

    @JavascriptInterface
    public String getBrand() {
        AppLogger.info(TAG, "getBrand:");
        return DeviceInfo.getBrand();
    }

    @JavascriptInterface
    public String getCid() {
        String cid = PrefsStore.getInstance(mContext).getDecryptedString(PrefKeys.CID);
        AppLogger.info(TAG, "getCid:" + cid);
        return cid;
    }

    @JavascriptInterface
    public String getCookie(String url) {
        AppLogger.info(TAG, "getCookie:" + url);
        String cookieStr = CookieManager.getInstance().getCookie(url);
        AppLogger.info(TAG, "cookie1:" + (TextUtils.isEmpty(cookieStr) ? "" : "***"));
        return cookieStr;
    }

    @JavascriptInterface
    public String getCuid() {
        String cuidValue = PrefsStore.getInstance(mContext).getDecryptedString(PrefKeys.CUID);
        AppLogger.info(TAG, "getCuid:" + cuidValue);
        return cuidValue;
    }

    @JavascriptInterface
    public String getCurrentPackageName() {
        return mContext.getPackageName();
    }

    @JavascriptInterface
    public String getDensity() {
        String density = DeviceInfo.getDensityString(mContext);
        AppLogger.info(TAG, "getDensity:" + density);
        return density;
    }

    @JavascriptInterface
    public String getDeviceBrand() {
        String brand = android.os.Build.BRAND;
        AppLogger.info(TAG, "getDeviceBrand:" + brand);
        return brand;
    }

    @JavascriptInterface
    public String getDeviceMake() {
        String make = android.os.Build.BRAND;
        AppLogger.info(TAG, "DeviceMake:" + make);
        return make;
    }

    @JavascriptInterface
    public String getDeviceModel() {
        String model = android.os.Build.MODEL;
        AppLogger.info(TAG, "getDeviceModel:" + model);
        return model;
    }

    @JavascriptInterface
    public String getDownloadState(String taskId) {
        ApkDownloadManager mgr = ApkDownloadManager.getInstance(mContext);
        JSONObject obj = new JSONObject();
        try {
            obj.put("state", mgr.getState(taskId).getLabel());
            obj.put("progress", mgr.getProgress(taskId));
            obj.put("supportPause", true);
            obj.put("isOutsideJump", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String res = obj.toString();
        AppLogger.info(TAG, "getDownloadState:" + res);
        return res;
    }

    @JavascriptInterface
    public String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        AppLogger.info(TAG, "getLanguage:" + language);
        return language;
    }

    @JavascriptInterface
    public String getMid() {
        String mid = DeviceInfo.getDeviceId(mContext);
        AppLogger.info(TAG, "getMid:" + mid);
        return mid;
    }

    @JavascriptInterface
    public int getNetWorkTypeInteger() {
        int netType = DeviceInfo.getConnectionType(mContext);
        AppLogger.info(TAG, "getNetWorkTypeInteger:" + netType);
        return netType;
    }

    @JavascriptInterface
    public int getNextSeq() {
        int seq = TrackingManager.nextSeq();
        AppLogger.info(TAG, "getNextSeq:" + seq);
        return seq;
    }

    @JavascriptInterface
    /** 批量分配序列号，返回首号. */
    public int getNextSeqBatch(int count) {
        int first = TrackingManager.reserveSeq(count);
        AppLogger.info(TAG, "getNextSeqBatch count:" + count + " start:" + first);
        return first;
    }

    @JavascriptInterface
    public String getOaid() {
        Log.i(TAG, "getOaid:" + DeviceInfo.getStoredIdentifier(mContext));
        return DeviceInfo.getStoredIdentifier(mContext);
    }

    @JavascriptInterface
    public String getOsName() {
        String os = OsNameUtil.getOsName(Build.BRAND);
        AppLogger.info(TAG, "getOsName:" + os);
        return os;
    }

    @JavascriptInterface
    public String getOsVerison() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        AppLogger.info(TAG, "getOsVerison:" + osVersion);
        return osVersion;
    }

    @JavascriptInterface
    public String getPhoneIMSI() {
        String imsi = DeviceInfo.getSubscriberId(mContext);
        AppLogger.info(TAG, "getPhoneIMSI:" + imsi);
        return imsi;
    }

    @JavascriptInterface
    public int getScreenHeight() {
        int screenHeight = DeviceInfo.getScreenHeight(mContext);
        AppLogger.info(TAG, "screenHeight:" + screenHeight);
        return screenHeight;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        int screenWidth = DeviceInfo.getScreenWidth(mContext);
        AppLogger.info(TAG, "screenWidth:" + screenWidth);
        return screenWidth;
    }

    @JavascriptInterface
    public String getSdkVersion() {
        AppLogger.info(TAG, "getSdkVersion:" + AdManager.sdkVersion);
        return AdManager.sdkVersion;
    }

    @JavascriptInterface
    public String getSimOperator() {
        String simOperator = DeviceInfo.getSimOperator2(mContext);
        AppLogger.info(TAG, "getSimOperator:" + simOperator);
        return simOperator;
    }

    @JavascriptInterface
    public String getSsid() {
        return DeviceInfo.getWifiName(mContext);
    }

    @JavascriptInterface
    public int getSystemBattery() {
        int battery = DeviceInfo.getBatteryLevel(mContext);
        AppLogger.info(TAG, "getSystemBattery:" + battery);
        return battery;
    }

    @JavascriptInterface
    public int getSystemBrightness() {
        int brightness = DeviceInfo.getBrightnessPercent(mContext);
        AppLogger.info(TAG, "getSystemBrightness:" + brightness);
        return brightness;
    }

    @JavascriptInterface
    public int getTbsSdkVersion() {
        return 0;
    }

    @JavascriptInterface
    public int getTbsVersion() {
        return 0;
    }

    @JavascriptInterface
    public String getTimeZone() {
        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        AppLogger.info(TAG, "TimeZone:" + timezone);
        return timezone;
    }

    @JavascriptInterface
    public String getToken() {
        String token = AuthTokenManager.getInstance().getValidToken();
        AppLogger.info(TAG, "getToken:" + (TextUtils.isEmpty(token) ? "" : "***"));
        return token == null ? "" : token;
    }

    @JavascriptInterface
    public String getTopActivity() {
        String[] ts = AppUtil.getTopTaskInfo(mContext);
        AppLogger.info(TAG, "getTopActivity:" + ts[1]);
        return ts[1];
    }

    @JavascriptInterface
    public String getTopInfo() {
        String[] ts = AppUtil.getTopTaskInfo(mContext);
        AppLogger.info(TAG, "getTopInfo:" + ts);
        return ts[0] + ',' + ts[1];
    }

    @JavascriptInterface
    public String getTopPackage() {

        String[] ts = AppUtil.getTopTaskInfo(mContext);
        AppLogger.info(TAG, "getTopPackage:" + ts[0]);
        return ts[0];

    }

    @JavascriptInterface
    public String getUserAgent() {
        String userAgent = mWebView.getSettings().getUserAgentString();
        AppLogger.info(TAG, "getUserAgent:" + userAgent);
        return userAgent;
    }

    @JavascriptInterface
    public String getVMid() {
        String vmid = DeviceInfo.getAndroidId(mContext);
        AppLogger.info(TAG, "getVmid:" + vmid);
        return vmid;
    }

    @JavascriptInterface
    public String getWebview3Url() {
        AppLogger.info(TAG, "getWebview3Url:");
        return mOutsideWebView != null ? mOutsideWebView.getUrl() : "";
    }

    @JavascriptInterface
    public String getWebviewUrl() {
        AppLogger.info(TAG, "getWebviewUrl:");
        return mWebView.getUrl();
    }

    @JavascriptInterface
    public void gotoWxApp(String sAppId, String userName, String path, String extraData) {
        AppLogger.info(TAG, "gotoWxApp:" + sAppId + "userName:" + userName + "  path:" + path + "  extraData:" + extraData);
        WxMiniProgramLauncher.launchMiniProgramDirect(mContext, sAppId, userName, path, extraData);
    }

    @JavascriptInterface
    public void hideFinger() {
        AppLogger.info(TAG, "hideFinger:");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != iv_finger) {
                    iv_finger.setVisibility(View.GONE);
                }
                if (iv_finger2 != null) {
                    iv_finger2.setVisibility(View.GONE);
                }
            }
        });

    }

    @JavascriptInterface
    public void hotWord(String msg) {
        AppLogger.info(TAG, "hotWord:" + msg);
        try {
            JSONObject json = new JSONObject(msg);
            this.hotWord = json.optString("name");
            this.source = json.optString("source");
            if (!TextUtils.isEmpty(json.optString("adType"))) {
                this.adType = json.optString("adType");
            } else if ("sm".equals(this.source)) {
                this.adType = "cpc-adtext";
            } else if ("tt".equals(this.source)) {
                this.adType = "data-dsl-type=\"ad_tag\">广告<";
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean isApkFromMarket(String pkg) {
        AppLogger.info(TAG, "isApkFromMarket:" + pkg);
        return AppUtil.isFromMarket(mContext, pkg);
    }

    @JavascriptInterface
    public boolean isAppInstalled(String pkg) {
        boolean isInstalled = AppUtil.isAppInstalled(mContext, pkg);
        AppLogger.info(TAG, pkg + "  isAppInstalled:" + isInstalled);
        return isInstalled;
    }

    @JavascriptInterface
    /** 判断类是否存在(用于判断第三方组件是否存在). */
    public boolean isClassExistence(String className) {
        AppLogger.info(TAG, "isClassExistence");
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }

    @JavascriptInterface
    public boolean isFullScreen() {
        AppLogger.info(TAG, "isFullScreen");
        return PrefsStore.getInstance(mContext).getBoolean(PrefKeys.FULL_SCREEN);
    }

    @JavascriptInterface
    public void isHasData(boolean isHas) {
        ToastUtil.showShort(mContext, isHas ? "有任务填充" : "无任务填充");
        AppLogger.info(TAG, "isHasData:" + isHas);
    }

    @JavascriptInterface
    public boolean isNetworkConnected() {
        boolean isConnected = DeviceInfo.isNetworkAvailable(mContext);
        AppLogger.info(TAG, "isNetworkConnected:" + isConnected);
        return isConnected;
    }

    @JavascriptInterface
    public boolean isPhonePermission() {
        boolean isEnable = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        AppLogger.info(TAG, "isPhonePermission:" + isEnable);
        return isEnable;
    }

    @JavascriptInterface
    public boolean isRoot() {
        AppLogger.info(TAG, "isRoot:" + DeviceInfo.isRooted());
        return DeviceInfo.isRooted();
    }

    @JavascriptInterface
    public boolean isSdkInited() {
        AppLogger.info(TAG, "isSdkInited:" + AdManager.getInstance(mContext).sdkInited);
        return AdManager.getInstance(mContext).sdkInited;
    }

    @JavascriptInterface
    public boolean isTitlebarVisible() {
        AppLogger.info(TAG, "isTitlebarVisible:");
        return (null != titleBar && titleBar.getVisibility() == View.VISIBLE);
    }

    @JavascriptInterface
    /**  判断是否有 应用使用权 + 使用统计权限. */
    public boolean isUsageAccessPermission() {
        boolean enabled = !AppUtil.isUsageAccessSupported(mContext) || AppUtil.isUsageAccessGranted(mContext);
        AppLogger.info(TAG, "isUsageAccessPermission:" + enabled);
        return enabled;
    }

    @JavascriptInterface
    /**  手机是否开启网络代理. */
    public boolean isWifiProxy() {
        boolean isProxy = DeviceInfo.isProxyEnabled(mContext);
        AppLogger.info(TAG, "isWifiProxy:" + isProxy);
        return isProxy;

    }

    @JavascriptInterface
    public boolean isWritePermission() {
        boolean enabled = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        AppLogger.info(TAG, "isWritePermission:" + enabled);
        return enabled;
    }

    @JavascriptInterface
    public boolean isX5Core() {
        AppLogger.info(TAG, "isX5Core: false (X5 removed)");
        return false;
    }

    @JavascriptInterface
    public void launchPost(String url, String json) {
        AppLogger.info(TAG, "launchPost url:" + url + "   json:" + json);
        HttpsUtils.postJson(url, json, "", new CommonCallBack() {
            @Override
            public void onFailure(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + ",)");
                callH5Action(mWebView, "launchPost_response(" + msg + ",)");
            }

            @Override
            public void onSuccess(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + ",)");
                callH5Action(mWebView, "launchPost_response(" + msg + ",)");
            }
        });
    }

    @JavascriptInterface
    public void launchPostJson(String url, String json, String headerjson, String addParams) {
        AppLogger.info(TAG, "launchPost url:" + url + "   json:" + json + "   headerjson:" + headerjson + "   addParams:" + addParams);
        HttpsUtils.postJson(url, json, headerjson, new CommonCallBack() {
            @Override
            public void onFailure(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + "," + addParams + ")");
                callH5Action(mWebView, "launchPost_response(" + msg + "," + addParams + ")");
            }

            @Override
            public void onSuccess(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + "," + addParams + ")");
                callH5Action(mWebView, "launchPost_response(" + msg + "," + addParams + ")");
            }
        });
    }

    @JavascriptInterface
    public void launchPostMap(String url, String json, String headerjson, String addParams) {
        AppLogger.info(TAG, "launchPostMap url:" + url + "   json:" + json + "   headerjson:" + headerjson + "   addParams:" + addParams);
        HttpsUtils.postFormMap(url, json, headerjson, new CommonCallBack() {
            @Override
            public void onFailure(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + "," + addParams + ")");
                callH5Action(mWebView, "launchPost_response(" + msg + "," + addParams + ")");
            }

            @Override
            public void onSuccess(String msg) {
                AppLogger.info(TAG, "launchPost_response(" + msg + "," + addParams + ")");
                callH5Action(mWebView, "launchPost_response(" + msg + "," + addParams + ")");
            }
        });
    }

    AnimatorSet animatorSet;

    @JavascriptInterface
    public void needCheckUrlOut(boolean needCheck) {
        AppLogger.info(TAG, "needCheckUrlOut:" + needCheck);
        AsoWebViewActivity.needCheckUrlOut = needCheck;
    }

    @JavascriptInterface
    public void newsTaskFinish(String sTaskId) {
        AppLogger.info(TAG, "newsTaskFinish taskId=" + sTaskId);
        if (mActivity != null && sTaskId != null && !sTaskId.isEmpty()) {
            AdManager.getInstance(mActivity).handleOutsideTaskFinish(mActivity, sTaskId, true);
        }
    }

    @JavascriptInterface
    public void onAdClose() {
        AppLogger.info(TAG, "onAdClose");
    }


    @JavascriptInterface
    public void onBdjsAdShow(String info) {
        AppLogger.info("bdad", "广告展示检测: " + info);
        mBdjsAdShown = true;
        if (mBdjsTimeoutRunnable != null) {
            mBdjsHandler.removeCallbacks(mBdjsTimeoutRunnable);
        }
        if (info != null && !info.isEmpty()) {
            callUserActionGuarded(mAdWebView, new AdActionMessage("adAction", "adImpSuc", "all").toJson());
        } else {
            callUserActionGuarded(mAdWebView, new AdActionMessage("adAction", "adImpFail", "all").toJson());
        }
    }

    private static final String TAG_H5DROP = "bdad";
    private static final long BDJS_AD_TIMEOUT_MS = 8000;

    private Runnable mBdjsTimeoutRunnable;
    private boolean mBdjsAdShown;
    private final android.os.Handler mBdjsHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** 开始展示倒计时：超时未收到 onBdjsAdShow 则补报 adImpFail. */
    public void startBdjsAdTimeout() {
        mBdjsAdShown = false;
        if (mBdjsTimeoutRunnable != null) {
            mBdjsHandler.removeCallbacks(mBdjsTimeoutRunnable);
        }
        mBdjsTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mBdjsAdShown) {
                    AppLogger.info(TAG_H5DROP, "广告加载超时(" + BDJS_AD_TIMEOUT_MS + "ms)，上报adImpFail");
                    callUserActionGuarded(mAdWebView, new AdActionMessage("adAction", "adImpFail", "all").toJson());
                }
            }
        };
        mBdjsHandler.postDelayed(mBdjsTimeoutRunnable, BDJS_AD_TIMEOUT_MS);
    }

    @JavascriptInterface
    public void onConsoleLog(String msg) {
        AppLogger.info("H5Console", msg);
    }

    @JavascriptInterface
    public void onNetLog(String msg) {
        AppLogger.info("H5NetLog", msg);
    }

    @JavascriptInterface
    public void onH5ActionDrop(String userAction) {
        AppLogger.error(TAG_H5DROP, "H5事件投递超时丢弃: " + userAction);
    }

    private void callUserActionGuarded(WebView webView, String actionJson) {
        if (webView == null || TextUtils.isEmpty(actionJson)) {
            return;
        }
        String js = actionJson.replace("\\", "\\\\").replace("'", "\\'");
        // 轮询等待 window.userAction 就绪 (最多 ~5s)，避免页面未加载完时事件丢失
        callH5Action(webView,
                "(function(){"
                + "var arg='" + js + "';"
                + "var n=25;"
                + "function tryCall(){"
                + "  if(typeof window.userAction==='function'){ try{ window.userAction(arg); }catch(e){} return; }"
                + "  if(n-->0){ setTimeout(tryCall,200); }"
                + "  else{ try{ if(window.myzdJsBridge&&window.myzdJsBridge.onH5ActionDrop){ window.myzdJsBridge.onH5ActionDrop(arg); } }catch(e){} }"
                + "}"
                + "tryCall();"
                + "})()");
    }

    @JavascriptInterface
    public void onHtml(final String html) {

        if (TextUtils.isEmpty(this.adType)) {
            AppLogger.info(TAG, "广告判断标识为空 return");
            return;
        }
        if ("dd".equals(this.source)) {
            AppLogger.info(TAG, "打底页不判断 return");
            return;
        }
        if (TextUtils.isEmpty(hotWord)) {
            AppLogger.info(TAG, "关键词为空 return");
            return;
        }

        if (hotWord.equals(lastHotWord)) {
            AppLogger.info(TAG, "已上报过，不重复上报:");
            return;
        }
        lastHotWord = hotWord;
        int adcount = 0;
        this.counter = 0;
        String[] adTypeLocalArr = adType.split("hyw");
        for (int h = 0; h < adTypeLocalArr.length; h++) {
            AppLogger.info(TAG, "adtype:" + adTypeLocalArr[h]);
            adcount = countStr(html, adTypeLocalArr[h]);
            if (adcount > 0) {
                break;
            }
        }
        callH5Action(mWebView, "hotwordReport2('" + adcount + "')");
    }

    @JavascriptInterface
    public void onRewardArrived() {
        AppLogger.info(TAG, "onRewardArrived");
    }

    @JavascriptInterface
    public void onSkippedVideo() {
        AppLogger.info(TAG, "onSkippedVideo");
    }

    @JavascriptInterface
    public void onVideoComplete() {
        AppLogger.info(TAG, "onVideoComplete");
    }

    @JavascriptInterface
    public void onVideoLoadFail(String msg) {
        AppLogger.info(TAG, "onVideoLoadFail:" + msg);
    }

    @JavascriptInterface
    public void onVideoLoadSuccess() {
        AppLogger.info(TAG, "onVideoLoadSuccess");
    }

    @JavascriptInterface
    public void openAndMonitorCpa(String appId) {
        AppLogger.info(TAG, "openAndMonitorCpa:" + appId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(appId);
                new CpaWebHandler(mActivity).handleCpaRequest(uri, appId, mWebView);
            }
        });
    }

    @JavascriptInterface
    public void openApp(String pkg) {
        AppLogger.info(TAG, "openApp:" + pkg);
        AppUtil.openApp(mContext, pkg);
    }

    /**
     * 通过深度链接打开APP。
     *
     * @param queryPath 深度链接地址
     */
    @JavascriptInterface
    public void openAppByDeeplink(String queryPath) {
        AppLogger.info(TAG, "openAppByDeeplink:" + queryPath);
        AppUtil.openDeeplink(mContext, queryPath);
    }

    public static String from_pos_code = "";

    @JavascriptInterface
    public void openAppByMarket(String pkg, String flag) {
        AppUtil.openInMarket(mContext, pkg, flag);

    }

    @JavascriptInterface
    public void openAppTargetPage(String pkg, String flag) {
        AppUtil.openAppPage(mContext, pkg, flag);
    }

    @JavascriptInterface
    public void openH5Task(String taskName, int taskId) {
        AppLogger.info(TAG, "openH5Task title:" + taskName + "   position:" + taskId);
        String pro = ApiRequestBuilder.getAppInstallListUrl(mActivity, taskId);
        AsoWebViewActivity.launch(mActivity, pro, taskName);
    }

    @JavascriptInterface
    public void openNewActivity(String url, String title) {
        AppLogger.info(TAG, "openNewActivity:" + url + "  title:" + title);
        AsoWebViewActivity.launch(mActivity, url, title);
    }

    @JavascriptInterface
    public void openNewsEarnTask(int position, String posCode) {
        AppLogger.info(TAG, "openNewsEarnTask position：" + position + "   pos_code:" + posCode);
        Intent intent = new Intent(mActivity, AsoWebViewActivity.class);
        intent.putExtra("isNewsTask", true);
        AdManager.newsEarnPosition = position;
        MdJavaScriptInterface.from_pos_code = posCode;
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void openUrlBySystemBrowser(String url) {
        AppUtil.openInBrowser(mActivity, url);
    }

    @JavascriptInterface
    public void openUrlInCurrentPage(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = mOutsideWebView != null ? mOutsideWebView : mWebView;
                webView.loadUrl(url);
            }
        });
    }


    @JavascriptInterface
    public void openUrlInCurrentPage2(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    @JavascriptInterface
    public void openYyzOutsideTask(String url4json) {
        AppLogger.info(TAG, "openYyzOopenYyzutsideTask json:" + url4json);
        try {
            JSONObject jsonObject = new JSONObject(url4json);
            OutsideLinkInfo outsideLinkInfo = new OutsideLinkInfo();
            outsideLinkInfo.url = jsonObject.optString("url");
            AppLogger.info(TAG, "object.optString:" + jsonObject.optString("url"));
            outsideLinkInfo.taskId = jsonObject.optString("taskId");
            outsideLinkInfo.pageNum = jsonObject.optInt("readtimes");
            outsideLinkInfo.needScroll = jsonObject.optInt("sliding_event") == 1;
            outsideLinkInfo.time = jsonObject.optInt("duration");
            outsideLinkInfo.price = jsonObject.optString("price");
            outsideLinkInfo.urlMonitor = jsonObject.optInt("url_monitor");
            outsideLinkInfo.desc = jsonObject.optString("guide");
            outsideLinkInfo.taskType = jsonObject.optString("taskType");
            outsideLinkInfo.dialogSwitch = jsonObject.optInt("dialog_switch");
            outsideLinkInfo.dialogMsg = jsonObject.optString("dialog_msg");
            outsideLinkInfo.bottomTipSwitch = jsonObject.optInt("bottom_tip_switch");
            outsideLinkInfo.bottomTipMsg = jsonObject.optString("bottom_tip_msg");
            outsideLinkInfo.title = jsonObject.optString("name");
            outsideLinkInfo.checkDomain = jsonObject.optInt("is_check_domain") == 1;
            outsideLinkInfo.domainNumber = jsonObject.optInt("domain_number");
            outsideLinkInfo.domainToast = jsonObject.optString("domain_toast");
            outsideLinkInfo.domainBottomTip = jsonObject.optString("domain_bottom_tip");
            outsideLinkInfo.domainDuration = jsonObject.optInt("domain_duration");
            outsideLinkInfo.filterDomain = jsonObject.optString("filer");
            outsideLinkInfo.adSence = jsonObject.optString("ad_sence");
            outsideLinkInfo.adSource = jsonObject.optString("ad_source");
            outsideLinkInfo.needClickTimes = jsonObject.optInt("need_click_times");
            outsideLinkInfo.needClickTimes = jsonObject.optInt("need_click_times");
            outsideLinkInfo.hideTip = jsonObject.optInt("isHideTip") == 1;
            outsideLinkInfo.monitorUrl = jsonObject.optString("monitorUrl");
            outsideLinkInfo.needFinish = jsonObject.optBoolean("isNeedFinish");

            AppLogger.info(TAG, "outsideLinkInfo" + outsideLinkInfo.toString());

            if (null != jsEvent) {
                jsEvent.onOpenOutsideTask(outsideLinkInfo, url4json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void removeApp(String pkg) {
        AppLogger.info(TAG, "removeApp:" + pkg);
        AppUtil.uninstallApp(mActivity, pkg);
    }

    @JavascriptInterface
    public void removeCookie() {
        AppLogger.info(TAG, "removeCookie:");
        try {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            mWebView.clearCache(true);
            mAdWebView.clearCache(true);
            mOutsideWebView.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void rewardVideoClick() {
        AppLogger.info(TAG, "rewardVideoClick");
        if (AdManager.getInstance(mContext).getRewardVideoListener() != null) {
            AdManager.getInstance(mContext).getRewardVideoListener().videoClick();
        }
    }

    @JavascriptInterface
    public void rewardVideoClose() {
        AppLogger.info(TAG, "rewardVideoClose");
        if (AdManager.getInstance(mContext).getRewardVideoListener() != null) {
            AdManager.getInstance(mContext).getRewardVideoListener().videoClose();
        }
    }

    @JavascriptInterface
    public void rewardVideoFail(String msg) {
        AppLogger.info(TAG, "rewardVideoFail:" + msg);
        if (AdManager.getInstance(mContext).getRewardVideoListener() != null) {
            AdManager.getInstance(mContext).getRewardVideoListener().videoFail(msg);
        }
    }

    @JavascriptInterface
    public void rewardVideoFinish() {
        AppLogger.info(TAG, "rewardVideoFinish:");
        if (AdManager.getInstance(mContext).getRewardVideoListener() != null) {
            AdManager.getInstance(mContext).getRewardVideoListener().videoFinish();
        }
    }

    @JavascriptInterface
    public void rewardVideoStart() {
        AppLogger.info(TAG, "rewardVideoStart:");
        if (AdManager.getInstance(mContext).getRewardVideoListener() != null) {
            AdManager.getInstance(mContext).getRewardVideoListener().videoStart();
        }
    }

    @JavascriptInterface
    public void setIsNeedCheckHttp(boolean isNeed) {
        AppLogger.info(TAG, "setIsNeedCheckHttp:" + isNeed);
        AsoWebViewActivity.needCheckHttp = isNeed;
    }

    @JavascriptInterface
    public void setIsRewardVideo(boolean isRewardVideo) {
        AppLogger.info(TAG, "setIsRewardVideo:" + isRewardVideo);
        AsoWebViewActivity.isRewardVideo = isRewardVideo;
    }

    @JavascriptInterface
    public void setKyyTaskEmpty(boolean isHave) {
        AppLogger.info(TAG, "setKyyTaskEmpty:" + isHave);
        if (AdManager.getInstance(mContext).getKyyTaskListener() != null) {
            AdManager.getInstance(mContext).getKyyTaskListener().isTaskEmpty(isHave);
        }
    }

    @JavascriptInterface
    public void setOutlinkPage(boolean isOutlink) {
        AppLogger.info(TAG, "setOutlinkPage :" + isOutlink);
        jsEvent.onOutlinkPage(isOutlink);
    }

    @JavascriptInterface
    public void setPageTitle(String name) {
        AppLogger.info(TAG, "setPageTitle:" + name);
        if (titleBar != null) {
            // 标题固定为推荐任务
            titleBar.setTitleText("推荐任务");
        }
    }

    public void setRtbContext(RtbAdInfo mRtbAdInfo, boolean mRtbIsInstallAtReturn, String mRtbTaskId, String mRtbTaskSubType,
                              String mRtbTaskName, String mRtbOrderNo, String mRtbTaskSourceTb) {
        this.mRtbAdInfo = mRtbAdInfo;
        this.mRtbIsInstallAtReturn = mRtbIsInstallAtReturn;
        this.mRtbTaskId = mRtbTaskId;
        this.mRtbTaskSubType = mRtbTaskSubType;
        this.mRtbTaskName = mRtbTaskName;
        this.mRtbOrderNo = mRtbOrderNo;
        this.mRtbTaskSourceTb = mRtbTaskSourceTb;
    }

    @JavascriptInterface
    public void setTitlebarBgColor(String color) {
        AppLogger.info(TAG, "setTitlebaBgColor:" + color);
        if (titleBar != null && !TextUtils.isEmpty(color)) {
            titleBar.setBgColor(color);
            if (!TextUtils.isEmpty(color)) {
                mActivity.getWindow().setStatusBarColor(Color.parseColor(color));
            }
        }
    }

    @JavascriptInterface
    public void setTitlebarPaintColor(String color) {
        AppLogger.info(TAG, "setTitlebarPaintColor:" + color);
        if (titleBar != null && !TextUtils.isEmpty(color)) {
            titleBar.setTextColor(color);
        }
    }

    @JavascriptInterface
    public void setTitlebarVisible(boolean isVisiable) {
        AppLogger.info(TAG, "setTitlebarVisible:" + isVisiable);
        if (titleBar != null) {
            titleBar.setVisible(isVisiable ? View.VISIBLE : View.GONE);
        }
    }

    @JavascriptInterface
    public void setWebViewHeight(final int height) {
        AppLogger.info(TAG, "setWebViewHeight:" + height);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdWebView != null) {
                    mAdWebView.getLayoutParams().height = DeviceInfo.dpToPx(mContext, height);
                    mAdWebView.setLayoutParams(mAdWebView.getLayoutParams());
                } else {
                    AppLogger.info(TAG, "mWebView2:" + mAdWebView);
                }
            }
        });
    }

    @JavascriptInterface
    public void setWebViewTextZoom(int zoom) {
        AppLogger.info(TAG, "setWebViewTextZoom:" + zoom);
        mWebView.getSettings().setTextZoom(zoom);
    }


    /**
     * 显示引导手势
     *
     * @param marginTop
     */
    @JavascriptInterface
    public void showClickFinger(final int marginTop) {
        AppLogger.info(TAG, "showClickFinger:" + marginTop);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFingerVisible(marginTop);
            }
        });
    }

    @JavascriptInterface
    public void showFeedbackEntrance(boolean visible) {
        AppLogger.error(TAG, "showFeedbackEntrance:" + visible);
        if (null != titleBar) {
            titleBar.setKKZFeedbackVisible(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示滑动手势
     */
    @JavascriptInterface
    public void showScrollFinger() {
        AppLogger.info(TAG, "showScrollFinger:");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fingerScroll();
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String str, final boolean isLong) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, str, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void showToastCenter(final String content) {
        AppLogger.info(TAG, "showToastCenter:" + content);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showCenter(mContext, content);
            }
        });
    }

    @JavascriptInterface
    public void showWithAppName(final String content) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showWithAppName(mContext, content);
            }
        });
    }

    @JavascriptInterface
    public void simulateClick(final float x, final float y) {
        // 触发点击事件
        AppLogger.info(TAG, "simulateClick x:" + x + "   y:" + y);
        simulateTouchEvent(mWebView, x, y);
    }

    @JavascriptInterface
    public void simulateClick3(final float x, final float y) {
        // 触发点击事件
        AppLogger.info(TAG, "simulateClick3 x:" + x + "   y:" + y);
        if (mOutsideWebView != null) {
            simulateTouchEvent(mOutsideWebView, x, y);
        }
    }

    @JavascriptInterface
    public void talkWords(final String words) {
        AppLogger.info(TAG, "talkWords:" + words);
        if (speech == null) {
            speech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int initStatus) {
                    if (initStatus == TextToSpeech.SUCCESS) {
                        speech.setLanguage(Locale.CHINA);
                        speech.setPitch(0.8f);
                        speech.setSpeechRate(1.0f);
                        speech.speak(words, TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                }
            });
        } else {
            speech.speak(words, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    TextToSpeech speech = null;

    @JavascriptInterface
    /**
     * 任务执行监控信息回传: 解析 task.tracking.
     */
    public void taskDetail(String detailJson) {
        AppLogger.info(TAG, "taskDetail json:" + detailJson);
        setRtbContext(null, false, null, null, null, null, null);
        try {
            JSONObject root = new JSONObject(detailJson);
            JSONObject task = root.optJSONObject("task");
            JSONObject tracking = task != null ? task.optJSONObject("tracking") : null;
            taskTrackingInfo = TaskTrackingInfo.fromJson(tracking);
            AppLogger.info(TAG, "taskDetail tracking parsed: adSource="
                    + taskTrackingInfo.adSource + " taskId=" + taskTrackingInfo.taskId);
            if ("cpa-api".equals(taskTrackingInfo.adSource)) {
                fetchRtbAd(taskTrackingInfo.taskId);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "taskDetail parse error: " + e.getMessage());
        }
    }

    /** 取 API 广告任务的 RTB 广告：有且本页仍在该任务时上报展示，并交给本页做点击、下载监测. */
    private void fetchRtbAd(String taskId) {
        TrackingManager.fetchRtbAd(mContext, Integer.parseInt(taskId), new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    RtbAdInfo rtb = reply.optInt("status") == 200 ? RtbAdInfo.fromJson(reply.optJSONObject("data")) : null;
                    if (rtb != null && taskId.equals(taskTrackingInfo.taskId)) {
                        setRtbContext(rtb, false, taskId, "", "", "", "");
                        RtbTrackHelper.reportImpressions(mContext, rtb, false, taskId, "", "", "", "");
                    }
                } catch (JSONException e) {
                    AppLogger.error(TAG, "getRtbAd parse error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                AppLogger.error(TAG, "getRtbAd failed: " + error);
            }
        });
    }

    private static volatile String sLastTaskInfoTracking;

    public static String getLastTaskInfoTracking() {
        return sLastTaskInfoTracking;
    }

    @JavascriptInterface
    public void taskInfoTracking(String paramsJson) {
        AppLogger.info(TAG, "taskInfoTracking:" + paramsJson);
        sLastTaskInfoTracking = paramsJson;
    }

    /** 将当前任务的状态码回传给H5. */
    @JavascriptInterface
    public void tb618Status() {
        AppInfo info = AppInfoProvider.getCurrent();
        callH5Action(mWebView, "tb618Result(" + info.getStatusCode() + ")");
    }

    public TaskTrackingInfo taskTrackingInfo = new TaskTrackingInfo();

    @JavascriptInterface
    /*网页向上滑向下滑*/
    public void webScroll(int y) {
        mWebView.scrollBy(0, y);
    }

    @JavascriptInterface
    /*网页向上滑向下滑*/
    public void webScroll3(int y) {
        if (mOutsideWebView != null) {
            mOutsideWebView.scrollBy(0, y);
        }
    }

    ObjectAnimator animator;

    private void fingerScroll() {
        if (iv_finger2 == null || iv_finger2.getVisibility() == View.VISIBLE) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        iv_finger.setVisibility(View.GONE);
        iv_finger2.setVisibility(View.VISIBLE);

        animator = ObjectAnimator.ofFloat(iv_finger2, "translationY", DeviceInfo.getScreenHeight(mActivity) / 4, -DeviceInfo.getScreenHeight(mActivity) / 4);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);    // 可传入int类型值,动画结束后重复此动画
        animator.start();
    }

    private void setFingerVisible(int marginTop) {
        if (null == iv_finger || iv_finger.getVisibility() == View.VISIBLE) {
            return;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        iv_finger2.setVisibility(View.GONE);
        iv_finger.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_finger.getLayoutParams();
        layoutParams.topMargin = DeviceInfo.dpToPx(mContext, marginTop);
        iv_finger.setLayoutParams(layoutParams);

        ValueAnimator animator1 = ObjectAnimator.ofFloat(iv_finger, "scaleX", 1.5f, 1f, 1.5f);
        animator1.setRepeatCount(ValueAnimator.INFINITE);    // 可传入int类型值,动画结束后重复此动画
        ValueAnimator animator2 = ObjectAnimator.ofFloat(iv_finger, "scaleY", 1.5f, 1f, 1.5f);
        animator2.setRepeatCount(ValueAnimator.INFINITE);    // 可传入int类型值,动画结束后重复此动画

        animatorSet = new AnimatorSet();        // 创建组合动画对象
        animatorSet.play(animator1).with(animator2);    // 两个动画的播放规则：同时开始
        animatorSet.setDuration(1500);    // 动画播放时长
        animatorSet.start();
    }

    private void simulateTouchEvent(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;

        // 创建MotionEvent对象，模拟ACTION_DOWN事件
        MotionEvent downEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x, y,
                0
        );
        view.dispatchTouchEvent(downEvent);

        // 创建MotionEvent对象，模拟ACTION_UP事件
        MotionEvent upEvent = MotionEvent.obtain(
                downTime + 1000,
                eventTime + 1000,
                MotionEvent.ACTION_UP,
                x, y,
                0
        );
        view.dispatchTouchEvent(upEvent);
    }

    private Handler cplHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            callH5Action(mWebView, "refreshProgress(" + message.what + ")");
            if (message.what == -1) {
                String reason = message.obj != null ? message.obj.toString() : "";
                callH5Action(mWebView, "appDownError('" + reason + "','unknown')");
            }
        }
    };

    /**  RTB 点击监测，未设置 mRtbAdInfo 时跳过. */
    private void fireRtbClickTracking(String url, @Nullable String pkg) {
        if (mRtbAdInfo == null) {
            return;
        }
        try {
            RtbTrackHelper.reportClick(mRtbAdInfo);
            RtbTrackHelper.reportClicks(mContext, mRtbAdInfo,
                    mRtbIsInstallAtReturn, mRtbTaskId, mRtbTaskSubType, mRtbTaskName, mRtbOrderNo, mRtbTaskSourceTb);
            RtbTrackHelper.sendRtbEvent(mRtbAdInfo, "DOWNLOAD_START");

            RtbTrackHelper.putCached(pkg, url,
                    new RtbTrackHelper.CacheEntry(mRtbAdInfo, mRtbIsInstallAtReturn,
                            mRtbTaskId, mRtbTaskSubType, mRtbOrderNo));

        } catch (Exception e) {
            AppLogger.error(TAG, "fireRtbClickTracking error: " + e.getMessage());
        }
    }

    private void doStartDownload(String url, String guide, String fromGroup) {
        AppLogger.info(TAG, "doStartDownload url:" + url + " pkg:" + fromGroup);

        fireRtbClickTracking(url, fromGroup);

        ApkDownloadManager.getInstance(mContext).setCallbackHandler(cplHandler);
        ApkDownloadManager.getInstance(mContext).download(url, guide, fromGroup);
    }

    private void reportInstallDot(String pkg, String event, @Nullable String failReason) {
        try {
            AppInfo ai = AppInfoProvider.getByPackage(pkg);
            String taskId = ai != null ? ai.getTaskId() : "";
            String taskName = ai != null ? ai.getTaskName() : "";
            String taskSourceTb = ai != null ? ai.getTaskSourceTb() : "";
            org.json.JSONObject extra = AppInfoProvider.getEvalData();
            if (!TextUtils.isEmpty(failReason) && extra != null) {
                extra.put("failReason", failReason);
            }
            TrackingManager.sendTaskEvent(mContext, event,
                    new TrackingManager.TrackingParams()
                            .setZone("all").setElement("all").setPage("appDet").setAdSource("cpa-api")
                            .setTaskId(taskId).setTaskName(taskName).setTaskSourceTb(taskSourceTb), extra);
        } catch (Exception e) {
            AppLogger.error(TAG, event + " dotBis Exception:" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void applyPhonePermission() {
        String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(mActivity, permission, 98);
    }

    @JavascriptInterface
    public void applyUsagePermission() {
        AppUtil.requestUsageAccess(mActivity);
    }

    @JavascriptInterface
    public void applyWritePermission() {
        String[] permission = new String[]{Manifest.permission.WRITE_SETTINGS};
        ActivityCompat.requestPermissions(mActivity, permission, 98);
    }
}
