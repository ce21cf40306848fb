/*
 * Bridges a CPA task web page and native code: query parameters from the page's URIs become an
 * AdInfo that AdManager opens or downloads, and download events are written back to the page as
 * JavaScript calls. handleCpaRequest caches the parameters, installs a listener that targets the
 * given WebView, then calls handleAppInfo. Every script call goes through callH5Action, which runs
 * it on the UI thread, with string arguments escaped by escapeJs. The constructor resets a stored
 * daily counter when the stored date differs from today.
 */
package com.drabevia.sdk.mduisdk.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.AppDownloadListener;
import com.drabevia.sdk.mduisdk.AppInfoProvider;
import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.q.AdInfo;
import com.drabevia.sdk.mduisdk.util.AppLogger;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.util.PrefsStore;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.json.JSONObject;

/**
 * CPA 任务页 H5 与原生交互：解析应用信息、驱动 AdManager 下载、回写 H5 进度，
 * 以及打开外链/内置网页。
 */
public class CpaWebHandler {
    private Activity activity;
    /**
     * The pattern ends in a hyphen and uses the default locale and time zone; only its equality
     * with the stored date matters.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-");

    /**
     * An absent or different stored date counts as a new day, so the date is rewritten and the
     * daily count set to 0.
     */
    public CpaWebHandler(Activity activity) {
        this.activity = activity;
        String today = dateFormat.format(new Date());
        if (!today.equals(PrefsStore.getInstance(activity).getDecryptedString(PrefKeys.KEY_LAST_DATE))) {
            PrefsStore.getInstance(activity).putEncryptedString(PrefKeys.KEY_LAST_DATE, today);
            PrefsStore.getInstance(activity).putInt(PrefKeys.KEY_DAILY_COUNT, 0);
        }
    }

    /**
     * 处理 CPA 任务页返回的应用信息：构造 [com.drabevia.sdk.mduisdk.q.AdInfo]，
     * 交给 AdManager 打开或下载。
     */
    public void handleAppInfo(Uri uri) {
        // Missing numeric parameters become 0.
        AdInfo adInfo = new AdInfo();
        Log.i("dealAppInfo", "uri:" + uri.toString());
        // isSignType "1" selects sign_activities and sign_duration; any other value, or none,
        // selects activities and duration.
        adInfo.setUrl(
                "1".equals(getStringParam(uri, "isSignType")) ? getStringParam(uri, "sign_activities") : getStringParam(uri, "activities"));
        adInfo.setExtra(getStringParam(uri, "taskSourceTb"));
        adInfo.setName(getStringParam(uri, "name"));
        adInfo.setRank(getIntParam(uri, "is_update_install"));
        adInfo.setDuration(getIntParam(uri, "1".equals(getStringParam(uri, "isSignType")) ? "sign_duration" : "duration"));
        adInfo.setPrice(getStringParam(uri, "price"));
        adInfo.setRatio(getDoubleParam(uri, "uprice"));
        adInfo.setFinishTip(getStringParam(uri, "time"));
        adInfo.setDetailUrl(getStringParam(uri, "exdw"));
        adInfo.setStatus(getStringParam(uri, "downloadType"));
        adInfo.setDiscount(getDoubleParam(uri, "usign_price_total"));
        adInfo.setNote(getStringParam(uri, "sign_price_total_exdw"));
        adInfo.setScore(getDoubleParam(uri, "uprice_all"));
        adInfo.setSort(getIntParam(uri, "downloaded"));
        adInfo.setWeight(getDoubleParam(uri, "exchange"));
        adInfo.setShareText(getStringParam(uri, "price_all_exdw"));
        adInfo.setTip(getStringParam(uri, "from"));
        adInfo.setId(getStringParam(uri, "id"));
        adInfo.setDesc(getStringParam(uri, "description"));
        adInfo.setIcon(getStringParam(uri, "logo"));
        adInfo.setDownloadLink(getStringParam(uri, "download_link"));
        adInfo.setHint(getStringParam(uri, "size"));
        adInfo.setPackageName(getStringParam(uri, "package_name"));
        adInfo.setType(getStringParam(uri, "type"));
        adInfo.setRemark(getStringParam(uri, "price_deep"));
        // Tags are set only when guide_img_enable parses to exactly 1; otherwise setTags is not
        // called.
        if (1 == getIntParam(uri, "guide_img_enable")) {
            adInfo.setTags(getStringParam(uri, "guide_img"));
        }
        adInfo.setCategory(getStringParam(uri, "buttonName"));
        adInfo.setLevel(getIntParam(uri, "isAutoDownload"));
        // Only the literal string "1" enables this flag; "true" or "01" do not.
        adInfo.setEnabled("1".equals(getStringParam(uri, "isPointDownload")));
        AppLogger.info("CpaWebModel", "data:" + adInfo.toString());
        // Type "http" always passes mode 0 with no beforeOpenApp call; other types call
        // beforeOpenApp first and pass 1 for sign tasks, else 0.
        if ("http".equals(adInfo.getType())) {
            AdManager.getInstance(activity).openOrDownLoadApps(activity, adInfo, 0);
        } else {
            AppUtil.beforeOpenApp(activity, adInfo.getPackageName());
            AdManager openOrDownLoadApps = AdManager.getInstance(activity);
            Activity activity = this.activity;
            int i = 1;
            if (!"1".equals(getStringParam(uri, "isSignType"))) {
                i = 0;
            }
            openOrDownLoadApps.openOrDownLoadApps(activity, adInfo, i);
        }
    }

    /**
     * Missing or empty values give 0.0; text Double.valueOf cannot parse throws
     * NumberFormatException, which nothing in handleAppInfo catches.
     */
    private double getDoubleParam(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return 0.0d;
        }
        return Double.valueOf(value);
    }

    /**
     * 处理 CPA 页面请求：缓存 CPA 扩展参数，注册下载监听把进度/完成/失败回写给 H5，再处理应用信息。
     */
    public void handleCpaRequest(Uri cpa_info, String src, final WebView view) {
        // Requests that AppUtil.isFastClick flags are dropped whole: no caching, no listener
        // change, no AdInfo.
        if (!AppUtil.isFastClick()) {
            try {
                // Copies every query parameter into a JSON object, null values as empty strings,
                // for AppInfoProvider; a failure here is logged and the request still proceeds.
                JSONObject cpaEvent = new JSONObject();
                Set<String> names = cpa_info.getQueryParameterNames();
                if (names != null) {
                    for (String key : names) {
                        String value = cpa_info.getQueryParameter(key);
                        if (value == null) value = "";
                        cpaEvent.put(key, value);
                    }
                }
                AppInfoProvider.cacheCpaExt(cpaEvent);
                AppLogger.info("CpaWebModel", "CPA ext cached: " + cpaEvent.toString());
            } catch (Exception e) {
                AppLogger.error("CpaWebModel", "build CPA ext Exception:" + e.getMessage());
            }
            // 设置下载监听
            AdManager.getInstance(activity).setDownloadListener(new AppDownloadListener() {
                @Override
                public void onDownloadSuccess(String target) {
                    callH5Action(view, "appDownSuc('" + escapeJs(target) + "')");
                }

                @Override
                public void onDownloadFail(String target, String errorMsg) {
                    callH5Action(view, "appDownError('" + escapeJs(target) + "','" + escapeJs(errorMsg) + "')");
                }

                @Override
                public void onDownloadFail(String target) {
                }

                @Override
                public void onDownloadStart(String target) {
                    // appDown takes no arguments, so the page is not told which target started.
                    callH5Action(view, "appDown" + "()");
                }

                @Override
                public void onDownloadStateChange(String target, String state, int downloadId) {
                    // downloadId is an int and is concatenated unquoted; target and state go in as
                    // quoted strings.
                    callH5Action(view, "appDownProgress('" + escapeJs(target) + "'," + downloadId + ",'" + escapeJs(state) + "')");
                }

                @Override
                public void onProgressUpdate(String target, int progress) {
                    callH5Action(view, "refreshCpaProgress('" + escapeJs(target) + "'," + progress + ")");
                    AppLogger.error("CpaWebModel", "refreshCpaProgress pkg:" + target + "   progress:" + progress);
                }
            });
            // Runs after the listener is set, so events raised during handleAppInfo already have a
            // listener.
            handleAppInfo(cpa_info);
        }
    }


    /**
     * Does nothing for a null view or empty action; otherwise posts the call to the UI thread,
     * since WebView methods must run there, and logs rather than throws on failure.
     */
    public void callH5Action(WebView webView, String action) {
        if (webView != null && !TextUtils.isEmpty(action)) {
            try {
                activity.runOnUiThread(new JsRunnable(this, webView, action));
            } catch (Exception e) {
                AppLogger.error("hyw", "callH5Action Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefixes the action with "javascript:" and evaluates it; the result callback only logs the
     * page's return value alongside the action.
     */
    class JsRunnable implements Runnable {

        final WebView webView;
        final String action;

        public JsRunnable(CpaWebHandler cpaWebModel, WebView view, String action) {
            this.webView = view;
            this.action = action;
        }

        @Override
        public void run() {
            this.webView.evaluateJavascript("javascript:" + this.action, new JsResultCallback(this));
        }

        class JsResultCallback implements ValueCallback<String> {

            final JsRunnable runnable;

            public JsResultCallback(JsRunnable jsRunnable) {
                this.runnable = jsRunnable;
            }

            @Override
            public void onReceiveValue(String value) {
                AppLogger.info("CpaWebModel", "callH5Action " + this.runnable.action + " response:" + value);
            }
        }
    }

    /** 打开应用内置网页，标题取自 uri 的 title 参数。 */
    public void openWebPage(String rawUrl, Uri uri) {
        // Uses the text after the first pageUrl= marker, up to any second one, without decoding;
        // with no marker the whole rawUrl is used, e.g. "x?pageUrl=page.html" gives "page.html".
        String pageUrl = rawUrl.split("pageUrl=").length > 1 ? rawUrl.split("pageUrl=")[1] : rawUrl;
        Intent intent = new Intent(this.activity, AsoWebViewActivity.class);
        intent.putExtra(PrefKeys.EXTRA_URL, pageUrl);
        if (!TextUtils.isEmpty(uri.getQueryParameter("title"))) {
            intent.putExtra(PrefKeys.EXTRA_TITLE, "" + uri.getQueryParameter("title"));
        }
        this.activity.startActivity(intent);
    }

    /**
     * Hands the URL to the system with a new-task flag; if starting fails, for example when no app
     * handles it, the exception message is sent to the page through receiveQuickappJumpResult.
     */
    public void openExternalUrl(String url, WebView webView) {
        //走系统跳转
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callH5Action(webView, "receiveQuickappJumpResult('" + escapeJs(e.getMessage()) + "')");
            AppLogger.error("AsoW", "shouldOverrideUrlLoadingImpl22 Exception:" + e.getMessage());
        }
    }

    // 转义后再拼进 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; e.g. it's becomes it\'s, and null becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Missing or empty values give 0; non-integer text such as "1.5" throws NumberFormatException
     * to the caller.
     */
    public int getIntParam(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Integer.valueOf(value);
    }

    /**
     * Returns "" instead of null for missing or empty values; download_link is read from the raw
     * URI string rather than through getQueryParameter.
     */
    public String getStringParam(Uri uri, String key) {
        String value = "";
        try {
            if ("download_link".equals(key)) {
                String uriString = uri.toString();
                int offset = uriString.indexOf("download_link=");
                if (-1 != offset) {
                    String remain = uriString.substring(offset + "download_link=".length());
                    String paramType[] = {"&id=", "&name=", "&package_name=", "&size=", "&type=", "&activities=", "&sign_activities=",
                            "&isSignType=", "&is_update_install=", "&duration=", "&sign_duration=", "&price=", "&uprice=", "&exdw=",
                            "&downloadType=", "&time=", "&usign_price_total=", "&sign_price_total_exdw=", "&uprice_all=", "&downloaded="
                            , "&exchange=", "&price_all_exdw=", "&from=", "&description=", "&logo=", "&price_deep="
                            , "&guide_img=", "&guide_img_enable=", "&buttonName=", "&isAutoDownload=", "&isPointDownload="};

                    // download_link 的值可能带未编码的 &，截到下一个已知参数为止
                    int lastIndex[] = new int[paramType.length];
                    // Starts at the end of the remaining text and shrinks to the earliest known
                    // marker; e.g. remain "a&b=1&id=7" finds "&id=" at 5, giving "a&b=1".
                    int minLastIndex = remain.length();
                    for (int i = 0; i < lastIndex.length; i++) {
                        lastIndex[i] = remain.indexOf(paramType[i]);
                        if ((-1 != lastIndex[i]) && (lastIndex[i] < minLastIndex)) {
                            minLastIndex = lastIndex[i];
                        }
                    }
                    // With no marker found, the rest of the URI is taken whole.
                    String downloadLink = remain.substring(0, minLastIndex);
                    if (!TextUtils.isEmpty(downloadLink)) {
                        // URLDecoder turns + into a space and %XX sequences into characters, using
                        // the platform default charset for this overload.
                        return URLDecoder.decode(downloadLink);
                    }
                }
                // An absent or empty download_link returns "".
                return value;
            }

            value = uri.getQueryParameter(key);

            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        } catch (Exception e) {
            // A failure such as a malformed % sequence in URLDecoder is printed, and the method
            // returns "" since value is not yet reassigned.
            e.printStackTrace();
        }
        return value;
    }
}
