/*
 * Follows one app install at a time through static volatile fields and forwards its events to a
 * single listener. begin records the package and clears the finished flag, and cancel and
 * reportSuccess are then guarded by that state. reportStart and reportError forward whenever a
 * listener is set.
 */
package com.drabevia.sdk.mduisdk.download;

import android.text.TextUtils;

public final class InstallTracker {

    public interface InstallListener {
        void onInstallStart(String packageName);

        void onInstallSuc(String packageName);

        void onInstallError(String packageName, String message);

        void onInstallCancel(String packageName);
    }

    private static volatile String currentPackage;
    private static volatile InstallListener listener;
    /**
     * Set by reportSuccess so later success and cancel reports are ignored; begin and reportError
     * reset it.
     */
    private static volatile boolean finished;

    /** 注册安装事件监听。 */
    public static void setListener(InstallListener listener) {
        InstallTracker.listener = listener;
    }

    public static String getCurrentPackage() {
        return currentPackage;
    }

    /** packageName 是否就是当前正在跟踪安装的包。 */
    public static boolean isCurrent(String packageName) {
        return packageName != null && packageName.equals(currentPackage);
    }

    public static void begin(String packageName) {
        currentPackage = packageName;
        finished = false;
    }

    /**
     * Fires only for the tracked, unfinished package: after begin("a"), cancel("b") does nothing,
     * and cancel("a") clears the package and notifies once.
     */
    public static void cancel(String packageName) {
        if (finished || TextUtils.isEmpty(currentPackage) || !currentPackage.equals(packageName)) {
            return;
        }
        currentPackage = null;
        if (listener != null) {
            listener.onInstallCancel(packageName);
        }
    }

    public static void reportStart(String packageName) {
        if (listener != null) {
            listener.onInstallStart(packageName);
        }
    }

    public static void reportSuccess(String packageName) {
        if (finished) {
            return;
        }
        finished = true;
        currentPackage = null;
        if (listener != null) {
            listener.onInstallSuc(packageName);
        }
    }

    /**
     * Notifies even after a finished install and resets finished, so a later reportSuccess would
     * be delivered again.
     */
    public static void reportError(Object source, String packageName, String message) {
        currentPackage = null;
        finished = false;
        if (listener != null) {
            listener.onInstallError(packageName, message);
        }
    }
}
