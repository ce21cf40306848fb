package com.drabevia.sdk.mduisdk;

/** Hears that an app was installed on the device. */
public interface AppInstalledListener {
    void onInstalled(String pkg);
}
