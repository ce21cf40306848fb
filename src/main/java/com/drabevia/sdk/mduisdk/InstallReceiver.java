package com.drabevia.sdk.mduisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears apps being installed (ACTION_PACKAGE_ADDED) and hands them to AdManager. */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            AdManager.getInstance(context).onPackageAdded(intent.getData().getSchemeSpecificPart());
        }
    }
}
