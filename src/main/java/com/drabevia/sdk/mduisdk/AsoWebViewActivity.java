package com.drabevia.sdk.mduisdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevia.sdk.mduisdk.ad.LandingPageTracker;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.q.OutsideLinkInfo;
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder;
import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface;
import com.drabevia.sdk.mduisdk.util.TrackingManager;
import com.drabevia.sdk.mduisdk.web.CpaWebHandler;

import org.json.JSONObject;

/**
 * The task web page: the page (web_view) with its ad area (web_view2) and the outside-task page (web_view3), all
 * three with the myzdJsBridge bridge, the title bar and the guiding fingers. Links of other schemes go to the
 * system; the jumps from the page's landing page are counted (LandingPageTracker) and reported as task events; an
 * ad page loaded in the ad area that doesn't report its ad shown (onBdjsAdShow) in time is told adImpFail.
 */
public class AsoWebViewActivity extends BaseActivity {
    /** Hand links to other sites to the system browser. */
    public static boolean needCheckUrlOut;
    /** Hand plain-http links to the system browser. */
    public static boolean needCheckHttp;
    /** A reward video plays in the page: back does nothing until it ends. */
    public static boolean isRewardVideo;

    private WebView webView;
    private WebView outsideWebView;
    private MdJavaScriptInterface jsInterface;
    private LandingPageTracker landingTracker;
    private CpaWebHandler cpaWebHandler;

    public static void launch(Activity activity, String url, String title) {
        activity.startActivity(new Intent(activity, AsoWebViewActivity.class)
                .putExtra(PrefKeys.EXTRA_URL, url).putExtra(PrefKeys.EXTRA_TITLE, title));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdtec_activity_aso_web);
        TitleBar titleBar = findViewById(R.id.titlebar);
        webView = findViewById(R.id.web_view);
        WebView adWebView = findViewById(R.id.web_view2);
        outsideWebView = findViewById(R.id.web_view3);
        String title = getIntent().getStringExtra(PrefKeys.EXTRA_TITLE);
        titleBar.setTitleText(title == null || title.isEmpty() ? "推荐任务" : title);
        titleBar.setBackPressListener(v -> onBackPressed());
        jsInterface = new MdJavaScriptInterface(this, webView, adWebView, outsideWebView, findViewById(R.id.iv_finger),
                findViewById(R.id.iv_finger2), titleBar, new PageEvents());
        for (WebView view : new WebView[]{webView, adWebView, outsideWebView}) {
            initWebView(view, null);
            view.addJavascriptInterface(jsInterface, "myzdJsBridge");
        }
        cpaWebHandler = new CpaWebHandler(this);
        landingTracker = new LandingPageTracker(new Handler(Looper.getMainLooper()), new LandingEvents());
        webView.setWebViewClient(new PageClient());
        adWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                jsInterface.startBdjsAdTimeout();
            }
        });
        webView.setOnTouchListener((v, event) -> {
            landingTracker.markUserTouched(webView);
            return false;
        });
        boolean newsTask = getIntent().getBooleanExtra("isNewsTask", false);
        String url = newsTask
                ? HostConfig.API_HOST + "/h5/newsEarn.html?position=" + AdManager.newsEarnPosition
                + "&pos_code=" + MdJavaScriptInterface.from_pos_code
                : getIntent().getStringExtra(PrefKeys.EXTRA_URL);
        if (newsTask) {
            TrackingManager.reportUserEnv(this, ApiRequestBuilder.entryType, MdJavaScriptInterface.from_pos_code,
                    AdManager.newsEarnPosition, null);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (isRewardVideo) {
            return;
        }
        landingTracker.markBackPressed();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        landingTracker.stop();
        super.onDestroy();
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            landingTracker.onShouldOverrideUrl(view, url);
            Uri uri = Uri.parse(url);
            boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
            boolean outside = needCheckUrlOut && web && view.getUrl() != null
                    && !String.valueOf(uri.getHost()).equals(Uri.parse(view.getUrl()).getHost());
            if (web && !outside && !(needCheckHttp && "http".equals(uri.getScheme()))) {
                return false;
            }
            cpaWebHandler.openExternalUrl(url, view);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            landingTracker.onPageNavigated(view, url);
        }
    }

    private class PageEvents implements MdJavaScriptInterface.JsEvent {
        @Override
        public void onReInit() {
            webView.post(() -> webView.reload());
        }

        @Override
        public void onOutlinkPage(boolean outlinkPage) {
            needCheckUrlOut = outlinkPage;
        }

        @Override
        public void onOpenOutsideTask(OutsideLinkInfo info, String json) {
            outsideWebView.post(() -> {
                outsideWebView.setVisibility(View.VISIBLE);
                outsideWebView.loadUrl(info.url);
            });
        }

        @Override
        public void onOutsideTaskClose() {
            outsideWebView.post(() -> outsideWebView.setVisibility(View.GONE));
        }
    }

    /** Reports the page's jumps as task events of the page's task. */
    private class LandingEvents implements LandingPageTracker.LandingListener {
        @Override
        public void onNavigationEvent(String finalUrl, int round, String reason) {
            report(reason, finalUrl, round);
        }

        @Override
        public void onLandingReached(String finalUrl, int round) {
            report("urlChange", finalUrl, round);
        }

        @Override
        public void onReturnToLanding(int round) {
            report("jump", webView.getUrl(), round);
        }

        private void report(String action, String url, int round) {
            try {
                TrackingManager.sendTaskEvent(AsoWebViewActivity.this, action, new TrackingManager.TrackingParams()
                                .setTaskId(jsInterface.taskTrackingInfo.taskId).setAdSource(jsInterface.taskTrackingInfo.adSource)
                                .setPage("landing").setZone("all").setElement("all"),
                        new JSONObject().put("url", url).put("round", round));
            } catch (Exception ignored) {
            }
        }
    }
}
