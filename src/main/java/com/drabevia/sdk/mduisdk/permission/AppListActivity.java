/*
 * Shows the app-list web page from the configured host in a WebView and exposes this activity to
 * its scripts as "myzdJsBridge". Through it the page can close the screen and read the app's name,
 * its version name and its icon as Base64 PNG.
 */
package com.drabevia.sdk.mduisdk.permission;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drabevia.sdk.mduisdk.BaseActivity;
import com.drabevia.sdk.mduisdk.HostConfig;
import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.util.MediaUtils;

import java.io.ByteArrayOutputStream;

public class AppListActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdtec_activity_app_list);
        webView = findViewById(R.id.webview);

        // No progress bar is passed, so the base WebView setup runs without one.
        initWebView(webView, (ProgressBar) null);
        webView.loadUrl(HostConfig.host("https://webapp.example") + "/#/appList?");
        webView.addJavascriptInterface(this, "myzdJsBridge");
    }

    @JavascriptInterface
    public void finishPage() {
        finish();
    }

    @JavascriptInterface
    public String getAppName() {
        return AppUtil.getAppName(getApplicationContext());
    }

    //获取应用版本名
    @JavascriptInterface
    public String getAppVersionName() {
        return AppUtil.getAppVersionName(getApplicationContext(), getPackageName());
    }

    //获取应用图标的 Base64 编码
    @JavascriptInterface
    public String getAppIcon() {
        // The icon is PNG-encoded, where the quality value of 100 has no effect, and
        // Base64.DEFAULT inserts line breaks into the returned string.
        Bitmap defaultBitmap = MediaUtils.getAppIconBitmap(getApplicationContext());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        defaultBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        String value = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

        return value;
    }
}
