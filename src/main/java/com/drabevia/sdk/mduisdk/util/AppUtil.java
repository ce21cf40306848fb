package com.drabevia.sdk.mduisdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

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
}
