/*
 * Reports ad impressions and clicks for real-time-bid ads and caches ad info for later lookup.
 * reportImpressions and reportClicks send one TrackingManager event for each non-empty tracking
 * URL. They then send one summary event that carries all of those URLs. Every event shares the
 * same task parameters and a JSON extra built from the ad's bid price, app download info and
 * install flag. sendRtbEvent and reportClick instead request tracker URLs directly over HTTP GET.
 * A static cache, guarded by the class lock, maps package names and download URLs to entries that
 * expire after 24 hours.
 */
package com.drabevia.sdk.mduisdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.util.AppLogger;
import com.drabevia.sdk.mduisdk.util.HttpsUtils;
import com.drabevia.sdk.mduisdk.util.TrackingManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RtbTrackHelper {

    private static final String TAG = "RtbTrackHelper";

    /** 触发全部展示上报链。 */
    public static void reportImpressions(Context ctx, RtbAdInfo rtb, boolean isInstall,
                                         String taskId, String taskSubType,
                                         String tname, String taskOrder, String taskSourceTb) {
        // A null context or ad sends nothing, not even the summary event. When the URL list is
        // null, the per-URL loop is skipped but the summary is still sent with an empty reportUrl
        // array.
        if (ctx == null || rtb == null) {
            return;
        }
        List<String> urls = rtb.getImpressionUrls();
        String interactionType = emptyIfNull(rtb.getInteractionType());
        if (urls != null) {
            // urlIndex is the position in the original list, so empty entries leave gaps: for
            // ["a", "", "b"], two events go out with urlIndex 0 and 2, and adIndex is always 0.
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                TrackingManager.sendTaskEvent(ctx, "apiAdImpReportArr",
                        buildReportParams(taskId, taskSubType, tname, taskOrder, taskSourceTb),
                        buildUrlReportExt(rtb, isInstall, url, 0, i, interactionType));
            }
        }
        // Sent after the per-URL events; its reportUrl array holds only the non-empty URLs, ["a",
        // "b"] in the example above.
        TrackingManager.sendTaskEvent(ctx, "apiAdImpReport",
                buildReportParams(taskId, taskSubType, tname, taskOrder, taskSourceTb),
                buildReportExt(rtb, isInstall, urls, interactionType));
    }

    /** 触发全部点击上报链。 */
    public static void reportClicks(Context ctx, RtbAdInfo rtb, boolean isInstall,
                                    String taskId, String taskSubType,
                                    String tname, String taskOrder, String taskSourceTb) {
        // Mirrors reportImpressions, using the click URLs and the click event names; nothing is
        // sent for a null context or ad.
        if (ctx == null || rtb == null) {
            return;
        }
        List<String> urls = rtb.getClickUrls();
        String interactionType = emptyIfNull(rtb.getInteractionType());
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                TrackingManager.sendTaskEvent(ctx, "apiAdClickReportArr",
                        buildReportParams(taskId, taskSubType, tname, taskOrder, taskSourceTb),
                        buildUrlReportExt(rtb, isInstall, url, 0, i, interactionType));
            }
        }
        TrackingManager.sendTaskEvent(ctx, "apiAdClickReport",
                buildReportParams(taskId, taskSubType, tname, taskOrder, taskSourceTb),
                buildReportExt(rtb, isInstall, urls, interactionType));
    }

    private static TrackingManager.TrackingParams buildReportParams(String taskId,
                                                                    String taskSubType,
                                                                    String tname,
                                                                    String taskOrder,
                                                                    String taskSourceTb) {
        // A fresh parameter object is built for each event, with fixed zone, element and ad source
        // values, an empty position and the caller's task fields.
        return new TrackingManager.TrackingParams()
                .setZone("adv")
                .setElement("all")
                .setAdSource("cpa-api")
                .setTaskYyzPos("")
                .setTaskId(taskId)
                .setTaskSubType(taskSubType)
                .setTaskName(tname)
                .setOrderNumber(taskOrder)
                .setTaskSourceTb(taskSourceTb);
    }

    private static JSONObject buildReportExt(RtbAdInfo rtb, boolean isInstall, List<String> urls, String interactionType) {
        JSONObject extra = new JSONObject();
        try {
            JSONArray reportUrls = new JSONArray();
            if (urls != null) {
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url)) {
                        reportUrls.put(url);
                    }
                }
            }
            extra.put("reportUrl", reportUrls);
            extra.put("apiAdInteractionType", interactionType == null ? "" : interactionType);
            fillReportFields(extra, rtb, isInstall);
        } catch (JSONException e) {
            AppLogger.error(TAG, "buildReportExt error: " + e.getMessage());
        }
        return extra;
    }

    private static JSONObject buildUrlReportExt(RtbAdInfo rtb, boolean isInstall, String url, int adIndex, int urlIndex, String interactionType) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("reportUrl", url == null ? "" : url);
            extra.put("apiAdInteractionType", interactionType == null ? "" : interactionType);
            extra.put("adIndex", adIndex);
            extra.put("urlIndex", urlIndex);
            fillReportFields(extra, rtb, isInstall);
        } catch (JSONException e) {
            AppLogger.error(TAG, "buildReportExtArr error: " + e.getMessage());
        }
        return extra;
    }

    /**
     * Shared tail of both extras: the bid price as adPositionEcpm, then a package name and size
     * that default to "" and 0 when the ad has no download info, then the install flag.
     */
    private static void fillReportFields(JSONObject extra, RtbAdInfo rtb, boolean isInstall) throws JSONException {
        extra.put("adPositionEcpm", rtb.getBidPrice());
        RtbAdInfo.AppDownloadInfo appInfo = rtb.getAppDownloadInfo();
        String packageName = "";
        long packageSize = 0L;
        if (appInfo != null) {
            packageName = appInfo.getPackageName() != null ? appInfo.getPackageName() : "";
            packageSize = appInfo.getPackageSize();
        }
        extra.put("packageName", packageName);
        extra.put("packageSize", packageSize);
        extra.put("isInstall", isInstall);
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Unlike the TrackingManager reports, this fetches the URLs itself. Every non-empty URL of
     * every tracker whose event type equals eventType exactly is requested, so two trackers with
     * the same type both fire. A null ad, an empty type or a missing tracker list does nothing.
     */
    public static void sendRtbEvent(RtbAdInfo rtb, String eventType) {
        if (rtb == null || TextUtils.isEmpty(eventType)) {
            return;
        }
        List<RtbAdInfo.EventTracker> eventTrackers = rtb.getEventTrackers();
        if (eventTrackers == null || eventTrackers.isEmpty()) {
            return;
        }
        String tagPrefix = "rtbEvent_" + eventType;
        for (RtbAdInfo.EventTracker tracker : eventTrackers) {
            if (tracker == null || !eventType.equals(tracker.getEventType())) {
                continue;
            }
            List<String> urls = tracker.getUrls();
            if (urls == null) {
                continue;
            }
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    HttpsUtils.httpGet(url, tagPrefix, null);
                }
            }
        }
    }

    // 分别按 packageName 和 downloadUrl 缓存广告信息，超过 24 小时的条目被清除
    private static final long CACHE_TTL_MS = 24L * 60L * 60L * 1000L;
    /**
     * Both maps may hold the same entry object, so an ad cached under both a package name and a
     * download URL is found by either key.
     */
    private static final Map<String, CacheEntry> packageCache = new HashMap<>();
    private static final Map<String, CacheEntry> downloadUrlCache = new HashMap<>();

    /**
     * cachedAt is set when the entry is constructed, not when it is stored, so the 24-hour age
     * counts from construction. Of the constructor arguments, only the ad is kept.
     */
    public static final class CacheEntry {
        public final RtbAdInfo rtbAd;
        public final long cachedAt;

        public CacheEntry(RtbAdInfo rtbAd, boolean forceRefresh, String taskSourceTb, String taskOrder, String taskSubType) {
            this.rtbAd = rtbAd;
            this.cachedAt = System.currentTimeMillis();
        }
    }

    /**
     * Expired entries are dropped first. The entry is then stored under each non-empty key,
     * replacing any entry already there. A null entry is ignored, and when both keys are empty
     * nothing is stored and a warning is logged.
     */
    public static synchronized void putCached(String packageName, String downloadUrl, CacheEntry entry) {
        if (entry == null) return;
        evictExpired();
        boolean cached = false;
        if (!TextUtils.isEmpty(packageName)) {
            packageCache.put(packageName, entry);
            cached = true;
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            downloadUrlCache.put(downloadUrl, entry);
            cached = true;
        }
        if (!cached) {
            AppLogger.warn(TAG, "bindDownload skip: both packageName & downloadUrl empty");
        }
    }

    /**
     * The package-name lookup wins; the download URL is tried only when that finds nothing or the
     * name is empty. Returns null when neither key matches or both are empty.
     */
    public static synchronized CacheEntry getCached(String packageName, String downloadUrl) {
        evictExpired();
        CacheEntry entry = null;
        if (!TextUtils.isEmpty(packageName)) {
            entry = packageCache.get(packageName);
        }
        if (entry == null && !TextUtils.isEmpty(downloadUrl)) {
            entry = downloadUrlCache.get(downloadUrl);
        }
        return entry;
    }

    /**
     * Removes only the given keys, so an entry cached under both keys stays reachable through the
     * key not passed. Unlike the other two methods, this does not evict expired entries.
     */
    public static synchronized void removeCached(String packageName, String downloadUrl) {
        if (!TextUtils.isEmpty(packageName)) {
            packageCache.remove(packageName);
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            downloadUrlCache.remove(downloadUrl);
        }
    }

    /**
     * Runs under the class lock because its only callers, putCached and getCached, are
     * synchronized, and HashMap is not thread-safe. An entry is dropped only when its age strictly
     * exceeds 86,400,000 ms, so one exactly 24 hours old survives.
     */
    private static void evictExpired() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, CacheEntry>> it = packageCache.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().cachedAt > CACHE_TTL_MS) {
                it.remove();
            }
        }
        Iterator<Map.Entry<String, CacheEntry>> cacheEntries = downloadUrlCache.entrySet().iterator();
        while (cacheEntries.hasNext()) {
            if (now - cacheEntries.next().getValue().cachedAt > CACHE_TTL_MS) {
                cacheEntries.remove();
            }
        }
    }

    // 直接请求广告的点击监测链接
    public static void reportClick(RtbAdInfo rtb) {
        // Fires each non-empty click URL as a direct GET tagged "rtbClick", without the
        // TrackingManager events that reportClicks sends.
        if (rtb == null) return;
        List<String> urls = rtb.getClickUrls();
        if (urls == null || urls.isEmpty()) return;
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                HttpsUtils.httpGet(url, "rtbClick", null);
            }
        }
    }
}
