package com.drabevia.sdk.mduisdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The CPA tasks of this process: the current one, each by its package, and the extra data of the last CPA page.
 */
public class AppInfoProvider {
    private static volatile AppInfo current = new AppInfo();
    private static final Map<String, AppInfo> byPackage = new ConcurrentHashMap<>();
    private static volatile JSONObject cpaExt = new JSONObject();

    public static void saveAppInfo(Context context, AppInfo info) {
        current = info;
        if (!info.getPackageName().isEmpty()) {
            byPackage.put(info.getPackageName(), info);
        }
    }

    public static AppInfo getCurrent() {
        return current;
    }

    /** null when no task of that package was saved. */
    public static AppInfo getByPackage(String pkg) {
        return pkg == null ? null : byPackage.get(pkg);
    }

    public static void cacheCpaExt(JSONObject ext) {
        cpaExt = ext;
    }

    /** A copy of the last CPA page's data, for the events of its task. */
    public static JSONObject getEvalData() {
        try {
            return new JSONObject(cpaExt.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
