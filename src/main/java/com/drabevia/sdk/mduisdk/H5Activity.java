/*
 * Hosts a full-screen WebView page whose address and title arrive as the "url" and "name" intent
 * extras. onCreate wires up the title bar, web settings, a progress listener, the JavaScript
 * bridge, a timed loading-bar animation and a navigation client, then loads the address. The
 * bridge object is created once. exposeBridgeFor then attaches or detaches it as navigation moves
 * between the opened origin and other origins, both on forward loads and on back presses. Links
 * with other schemes go to the system as view intents, and the activity then closes itself.
 * Lifecycle callbacks pause, resume and tear down the WebView and cancel pending handler work.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.q.OutsideLinkInfo;
import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface;
import com.drabevia.sdk.mduisdk.util.AppLogger;

import java.lang.reflect.Method;

import unnamed.AssertionHelper;

public class H5Activity extends Activity{
    private WebView webView;
    private ProgressBar progressBar,loadingBar;
    /**
     * Counter for the timed loading bar, not the real page progress; it grows by 30 per tick and
     * is read back through the static accessors.
     */
    private int progress = 0; // 当前进度值
    /**
     * True when assertions are disabled for this class, which turns off the connectivity-manager
     * check in configureWebSettings.
     */
    private static final boolean assertionsOff = !H5Activity.class.desiredAssertionStatus();
    /**
     * Main-looper handler that drives progressTask; onDestroy removes that task from it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable progressTask;
    /**
     * Delay in milliseconds between progress ticks, also used before the first tick.
     */
    private Long progressDelay = 100L;
    /**
     * Handler on the thread that constructs the activity; it only carries the delayed finish after
     * a custom-scheme link, and onDestroy clears all its messages.
     */
    private Handler cleanupHandler = new Handler();
    /**
     * Created once by initJsInterface and reused for every attach under the name myzdJsBridge.
     */
    private MdJavaScriptInterface jsInterface;
    private TextView titleView;
    private TitleBar titleBar;

    /**
     * Must run after webView is found and before any URL is loaded, because the cache mode chosen
     * here depends on connectivity at creation time.
     */
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setDefaultTextEncodingName("UTF-8");
        
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        
        ConnectivityManager connectivityManager =  
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With assertions enabled, a missing connectivity service reports through AssertionHelper
        // and skips the remaining settings.
        if (!assertionsOff && connectivityManager == null) {
            AssertionHelper.fail();
            return;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();   
        // No active network, or one that is not available, counts as offline and switches the
        // cache to LOAD_CACHE_ONLY.
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();  
        
        // 允许通过 JavaScript 打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置缓存模式
        webSettings.setCacheMode(isConnected ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        // Compatibility mode lets an HTTPS page load some insecure subresources, following the
        // WebView's own rules for that mode.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        
        // Both file-URL access options are looked up reflectively and turned off; any failure in
        // lookup or call is swallowed, and the settings already applied above stay in effect.
        try {
            Method m = webView.getSettings().getClass().getMethod(
                    "setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
            if (m != null) {
                m.invoke(webView.getSettings(), false);
            }
            Method f = webView.getSettings().getClass().getMethod(
                    "setAllowFileAccessFromFileURLs", new Class[] { boolean.class });
            if (f != null) {
                f.invoke(webView.getSettings(), false);
            }
        } catch (Exception e) {
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.debug("H5Activity", "Loading URL: " + url);
                // Returning false lets the WebView load http and https pages itself; before that,
                // the bridge is attached or removed for the target origin.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // 正常网页加载
                    exposeBridgeFor(url);
                    return false;
                } else {
                    // 处理自定义scheme
                    try {
                        // Any other scheme becomes an ACTION_VIEW intent, and the NEW_TASK flag
                        // starts it outside this activity's task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // 设置flag，确保在新任务中启动
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 检查是否有应用可以处理该URL
                        ComponentName componentName = intent.resolveActivity(getPackageManager());
                        Activity act = H5Activity.this;
                        // resolveActivity returns null when no installed app handles the URI; in
                        // that case only a toast is shown.
                        if (componentName != null) {
                            act.startActivity(intent);
                        } else {
                            Toast.makeText(act, "未安装相关应用", Toast.LENGTH_SHORT).show();
                        }
                        // 延迟关闭H5页面
                        cleanupHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page closes two seconds after a custom-scheme link whether
                                // or not an app handled it; onDestroy cancels this if the activity
                                // is destroyed first.
                                finish();
                            }
                        }, 2000); // 2秒后关闭
                    } catch (Exception e) {
                        // A malformed URI or a failed start closes the page at once instead of
                        // after the delay.
                        AppLogger.error("H5Activity", "Failed to handle deep link: " + url);
                        finish();
                    }
                    // true keeps the WebView from trying to load the non-web URL itself.
                    return true; // 返回true表示我们已经处理了这个URL
                }
            }
        });
    }

    /**
     * Animates loadingBar on a fixed clock, independent of real page progress. Every 100 ms it
     * adds 30, so the value goes 30, 60, 90, 120. The run after it reaches 120 sees it at or above
     * 100 and removes the task instead of reposting.
     */
    private void startProgressTimer() {
        progressTask = new Runnable() {
            @Override
            public void run() {
                if (getProgress(H5Activity.this) < 100) {
                    addProgress(H5Activity.this, 30);
                    getLoadingBar(H5Activity.this).setProgress(getProgress(H5Activity.this));
                    getLoadingBar(H5Activity.this).invalidate();
                    // Reposting from inside the run is what keeps the animation going; each tick
                    // schedules exactly one more.
                    getMainHandler(H5Activity.this).postDelayed(getProgressTask(H5Activity.this), getProgressDelay(H5Activity.this));
                } else if (getProgress(H5Activity.this) >= 100) {
                    getMainHandler(H5Activity.this).removeCallbacks(getProgressTask(H5Activity.this));
                }
            }
        };
        mainHandler.postDelayed(progressTask, progressDelay);
    }

    /**
     * These static accessors let the anonymous callbacks reach the fields through an explicit
     * activity reference.
     */
    public static ProgressBar getProgressBar(H5Activity activity) {
        return activity.progressBar;
    }

    public static WebView getWebView(H5Activity activity) {
        return activity.webView;
    }

    public static int getProgress(H5Activity activity) {
        return activity.progress;
    }

    /**
     * Adds to the counter in place and returns the new value; there is no upper bound here, and
     * only the timer's check stops it past 100.
     */
    public static int addProgress(H5Activity activity, int progress) {
        return activity.progress += progress;
    }

    /**
     * Builds the bridge only on the first call. titleBar must already be set, so this runs after
     * initTitleBar; the bridge's onReInit callback closes the activity.
     */
    private void initJsInterface(WebView view) {
        if (jsInterface == null) {
            jsInterface = new MdJavaScriptInterface(this, view, titleBar, new MdJavaScriptInterface.JsEvent() {
                @Override
                public void onReInit() {
                    finish();
                }
                @Override
                public void onOutlinkPage(boolean open) {}

                @Override
                public void onOpenOutsideTask(OutsideLinkInfo info, String taskId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onOutsideTaskClose() {

                }
            });
        }
    }

    /**
     * The bridge is on pages of the origin (scheme, host and port) that the activity was opened
     * with; a page elsewhere loads without it.
     */
    private void exposeBridgeFor(String pageUrl) {
        Uri page = Uri.parse(pageUrl);
        // The opened origin is re-read from the intent on each call rather than stored.
        Uri opened = Uri.parse(String.valueOf(getIntent().getStringExtra("url")));
        if (String.valueOf(page.getScheme()).equals(opened.getScheme())
                && String.valueOf(page.getHost()).equals(opened.getHost()) && page.getPort() == opened.getPort()) {
            webView.addJavascriptInterface(jsInterface, "myzdJsBridge");
        } else {
            webView.removeJavascriptInterface("myzdJsBridge");
        }
    }

    private void initTitleBar(String name) {
       // Must run before initJsInterface, which passes titleBar to the bridge.
       titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow follows the same path as the hardware back key, so history
                // navigation and bridge updates apply to it too.
                onBackPressed();
            }
        });
        titleBar.setTitleText(name);
        titleBar.setDebugACtion(new TitleBar.DebugActionListener() {
            @Override
            public void onDebugAction() {
                // The debug action replaces the current page with sdkProtocolCheck.html under the
                // base that HostConfig.host returns for the given default.
                getWebView(H5Activity.this)
                        .loadUrl(HostConfig.host("http://protocolcheck.example") + "/sdkProtocolCheck.html");
            }
        });
    }

    public static ProgressBar getLoadingBar(H5Activity activity) {
        return activity.loadingBar;
    }

    public static Runnable getProgressTask(H5Activity activity) {
        return activity.progressTask;
    }

    public static Long getProgressDelay(H5Activity activity) {
        return activity.progressDelay;
    }

    public static Handler getMainHandler(H5Activity activity) {
        return activity.mainHandler;
    }

    @Override
    public void onBackPressed() {
        // canGoBack ensures there is an entry before the current one, so currentIndex - 1 is a
        // valid history position.
        if (webView != null && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // The bridge is set for the page being returned to before goBack, because back
            // navigation does not pass through shouldOverrideUrlLoading.
            exposeBridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            webView.goBack(); // 执行浏览器的后退操作
        } else {
            super.onBackPressed(); // 执行默认的返回操作
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must supply web_view, progressBar, titlebar, tv_title and progressbar.
        // progressBar follows real load progress, and progressbar (loadingBar) follows the timer.
        setContentView(R.layout.mdtec_activity_pay);
        
        // 初始化WebView和进度条
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        // initTitleBar comes before initJsInterface below because the bridge is built with
        // titleBar.
        initTitleBar(name);
        titleView = (TextView) findViewById(R.id.tv_title);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        configureWebSettings();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // 设置进度条监听
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 如果有页面进度条，也同时更新进度条
                if (getProgressBar(H5Activity.this) != null) {
                    // The page progress bar hides itself at 100 and shows again for any later load
                    // below 100.
                    getProgressBar(H5Activity.this).setVisibility(
                            newProgress == 100 ? View.GONE : View.VISIBLE);
                    getProgressBar(H5Activity.this).setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        
        // 初始化JS接口
        initJsInterface(webView);
        
        // 添加JavaScript接口
        webView.addJavascriptInterface(jsInterface, "myzdJsBridge");
        
        // 设置进度条计时器
        startProgressTimer();
        
        // 设置WebView客户端
        setupWebViewClient();
        
        // 加载URL
        if (url != null) {
            // The bridge was attached unconditionally above for this first page, which is the
            // opened origin itself; later loads go through exposeBridgeFor. With no url extra,
            // nothing is loaded and only the title is set.
            webView.loadUrl(url);
        }
        
        titleView.setText(name);
    }

    @Override
    public void onDestroy() {
        // Clearing both handlers keeps the delayed finish and the progress tick from running
        // against a destroyed activity or WebView.
        cleanupHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        mainHandler.removeCallbacks(progressTask);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses JavaScript timers, layout and parsing for every WebView in the
            // process, so it must be paired with resumeTimers in onResume.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }
}
