package com.drabevia.sdk.mduisdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.drabevia.sdk.mduisdk.download.InstallTracker;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facts about installed apps, and the acts on them that the SDK's tasks need.
 */
public class AppUtil {

    /** The name under which requests send DeviceInfo.getDeviceId. */
    public static String getDeviceIdKey() {
        return "imei";
    }

    public static String getDeviceIdParamPrefix() {
        return "&" + getDeviceIdKey() + "=";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The app's version name, "" when it is not installed. */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        try {
            return context.getPackageManager().getInstalledPackages(flags);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** SHA-1 of the host app's first signing certificate, as hex; "" when unsigned. */
    @SuppressWarnings("deprecation")
    public static String getSignatureSha(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return Crypto.toHex(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 0 when the app is not installed. */
    public static long getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /** {packageName, appName, versionName, versionCode, firstInstallTime, lastUpdateTime}; {} when not installed. */
    public static String getAppInfoJson(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return new JSONObject().put("packageName", packageName)
                    .put("appName", info.applicationInfo.loadLabel(pm).toString())
                    .put("versionName", info.versionName).put("versionCode", info.getLongVersionCode())
                    .put("firstInstallTime", info.firstInstallTime).put("lastUpdateTime", info.lastUpdateTime).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** The packages of the apps the user installed, as a JSON array. */
    public static String getInstalledApps(Context context) {
        JSONArray apps = new JSONArray();
        for (PackageInfo info : getInstalledPackages(context, 0)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.put(info.packageName);
            }
        }
        return apps.toString();
    }

    /** The package of the app that installed it, "" when unknown. */
    public static String getInstallSource(Context context, String packageName) {
        try {
            String installer = Build.VERSION.SDK_INT >= 30
                    ? context.getPackageManager().getInstallSourceInfo(packageName).getInstallingPackageName()
                    : context.getPackageManager().getInstallerPackageName(packageName);
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether an app store (not the system's package installer or a file manager) installed it. */
    public static boolean isFromMarket(Context context, String packageName) {
        String installer = getInstallSource(context, packageName);
        return !installer.isEmpty() && !installer.contains("packageinstaller") && !installer.equals(context.getPackageName());
    }

    public static boolean isApkValid(String path, Context context) {
        return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /** Hands the APK to the system's installer. */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".mduisdk.fileprovider", apk);
        } catch (Exception e) {
            uri = Uri.fromFile(apk);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** Installs the APK of the package, whose install InstallTracker then follows. */
    public static void installApk(Activity activity, String path, String packageName) {
        InstallTracker.begin(packageName);
        InstallTracker.reportStart(packageName);
        installApk(activity, path);
    }

    /** Whether the device is online. */
    public static boolean getNetworkState(Context context) {
        return DeviceInfo.isNetworkAvailable(context);
    }

    /** {package, activity} of the task in front; this app's when others are hidden from it. */
    @SuppressWarnings("deprecation")
    public static String[] getTopTaskInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName top = am.getRunningTasks(1).get(0).topActivity;
            return new String[]{top.getPackageName(), top.getClassName()};
        } catch (Exception e) {
            return new String[]{context.getPackageName(), ""};
        }
    }

    /** An app about to be opened or installed for a task: its install is followed when it isn't there yet. */
    public static void beforeOpenApp(Activity activity, String packageName) {
        if (!isAppInstalled(activity, packageName)) {
            InstallTracker.begin(packageName);
        }
    }

    private static long lastClick;

    /** Whether this is a second tap within a second of the last one. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        return fast;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isUsageAccessSupported(Context context) {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsageAccess(Activity activity) {
        start(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static void openApp(Context context, String packageName) {
        start(context, context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    public static void openDeeplink(Context context, String deeplink) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
    }

    /** The app's page in the store app marketPackage (any store when it is empty). */
    public static void openInMarket(Context context, String packageName, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (marketPackage != null && !marketPackage.isEmpty()) {
            intent.setPackage(marketPackage);
        }
        start(context, intent);
    }

    /** The app's activity of that class name. */
    public static void openAppPage(Context context, String packageName, String activityClass) {
        start(context, new Intent().setComponent(new ComponentName(packageName, activityClass)));
    }

    public static void openInBrowser(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    public static void uninstallApp(Activity activity, String packageName) {
        start(activity, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    private static void start(Context context, Intent intent) {
        if (intent == null) {
            ToastUtil.showShort(context, "未安装相关应用");
            return;
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ToastUtil.showShort(context, "未安装相关应用");
        }
    }
}
