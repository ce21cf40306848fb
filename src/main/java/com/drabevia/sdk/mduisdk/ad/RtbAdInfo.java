/*
 * Holds one real-time-bidding ad parsed from a server JSON object, with nested app-download,
 * event-tracker, image and video data. fromJson reads each key with org.json's opt methods, so
 * missing keys become empty strings, zeros or empty URL lists instead of errors. The ext object is
 * kept as raw JSON text so it can be passed through unchanged. toJson writes the same key names
 * back, so its output can be parsed again by fromJson. Every nested type is Serializable, so an
 * instance can travel inside OpenAdData's default serialization.
 */
package com.drabevia.sdk.mduisdk.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtbAdInfo implements Serializable {

    private String adId;
    private String adLabel;
    private String adType;
    private double bidPrice;
    private String creativeId;
    private String deeplinkUrl;
    private String description;
    private long expireTime;
    private String iconUrl;
    private String interactionType;
    private String landingUrl;
    private String quickAppLink;
    private String title;
    /**
     * An empty string when ext is absent or is not a JSON object.
     */
    private String extJson;        // ext JSON 字符串（从服务端原始 JSON 解析）
    private String detailUrl;       // top-level detailUrl（RTB 响应中与 ext 同级）

    private AppDownloadInfo appDownloadInfo;
    /**
     * After fromJson these three lists are never null, because parseUrls always returns a list.
     * eventTrackers and images stay null when their key is missing or is not an array.
     */
    private List<String> clickUrls;
    private List<String> impressionUrls;
    private List<String> winUrls;
    private List<EventTracker> eventTrackers;
    private List<ImageInfo> images;
    private Video video;

    public static RtbAdInfo fromJson(JSONObject json) {
        // A null input gives a null result, not an empty instance.
        if (json == null) return null;
        RtbAdInfo rtb = new RtbAdInfo();
        // optString yields an empty string for a missing key, so a sparse response still fills
        // every string field.
        rtb.adId = json.optString("adId");
        rtb.adLabel = json.optString("adLabel");
        rtb.adType = json.optString("adType");
        // Falls back to 0 when the key is missing or not numeric. expireTime does the same further
        // down.
        rtb.bidPrice = json.optDouble("bidPrice", 0);
        rtb.creativeId = json.optString("creativeId");
        rtb.deeplinkUrl = json.optString("deeplinkUrl");
        rtb.description = json.optString("description");
        rtb.expireTime = json.optLong("expireTime", 0);
        rtb.iconUrl = json.optString("iconUrl");
        rtb.interactionType = json.optString("interactionType");
        rtb.landingUrl = json.optString("landingUrl");
        rtb.quickAppLink = json.optString("quickAppLink");
        rtb.title = json.optString("title");
        // ext 字段：保存为 JSON 字符串，支持透传
        JSONObject extObj = json.optJSONObject("ext");
        // The object is serialized back to text here and re-parsed in toJson.
        rtb.extJson = extObj != null ? extObj.toString() : "";
        // detailUrl 从 top-level 获取
        rtb.detailUrl = json.optString("detailUrl");
        JSONObject appDownloadInfoJson = json.optJSONObject("appDownloadInfo");
        if (appDownloadInfoJson != null) {
            rtb.appDownloadInfo = AppDownloadInfo.fromJson(appDownloadInfoJson);
        }
        rtb.clickUrls = parseUrls(json.optJSONArray("clickUrls"));
        rtb.impressionUrls = parseUrls(json.optJSONArray("impressionUrls"));
        rtb.winUrls = parseUrls(json.optJSONArray("winUrls"));
        JSONArray eventTrackersArray = json.optJSONArray("eventTrackers");
        if (eventTrackersArray != null) {
            rtb.eventTrackers = new ArrayList<>();
            for (int i = 0; i < eventTrackersArray.length(); i++) {
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array, and the indexes are not kept.
                JSONObject trackerObj = eventTrackersArray.optJSONObject(i);
                if (trackerObj != null) {
                    rtb.eventTrackers.add(EventTracker.fromJson(trackerObj));
                }
            }
        }
        JSONArray imagesArray = json.optJSONArray("images");
        if (imagesArray != null) {
            rtb.images = new ArrayList<>();
            for (int i = 0; i < imagesArray.length(); i++) {
                JSONObject imageObj = imagesArray.optJSONObject(i);
                if (imageObj != null) {
                    rtb.images.add(ImageInfo.fromJson(imageObj));
                }
            }
        }
        JSONObject videoJson = json.optJSONObject("video");
        if (videoJson != null) {
            rtb.video = Video.fromJson(videoJson);
        }
        return rtb;
    }

    /**
     * Empty entries are dropped. For example, ["a", "", "b"] becomes [a, b]. A null array gives an
     * empty list, never null.
     */
    private static List<String> parseUrls(JSONArray arr) {
        List<String> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String url = arr.optString(i);
                if (url != null && !url.isEmpty()) {
                    list.add(url);
                }
            }
        }
        return list;
    }

    public AppDownloadInfo getAppDownloadInfo() {
        return appDownloadInfo;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getClickUrls() {
        return clickUrls;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public List<EventTracker> getEventTrackers() {
        return eventTrackers;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public String getInteractionType() {
        return interactionType;
    }

    /**
     * Null strings are written as "", and bidPrice and expireTime are written as numbers. Lists
     * and nested objects appear only when they are non-null. Any exception returns "{}", and all
     * fields are lost from that output.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("adId", adId != null ? adId : "");
            json.put("adLabel", adLabel != null ? adLabel : "");
            json.put("adType", adType != null ? adType : "");
            json.put("bidPrice", bidPrice);
            json.put("creativeId", creativeId != null ? creativeId : "");
            json.put("deeplinkUrl", deeplinkUrl != null ? deeplinkUrl : "");
            json.put("description", description != null ? description : "");
            json.put("expireTime", expireTime);
            json.put("iconUrl", iconUrl != null ? iconUrl : "");
            json.put("interactionType", interactionType != null ? interactionType : "");
            json.put("landingUrl", landingUrl != null ? landingUrl : "");
            json.put("quickAppLink", quickAppLink != null ? quickAppLink : "");
            json.put("title", title != null ? title : "");
            json.put("detailUrl", detailUrl != null ? detailUrl : "");
            // 解析 extJson 为 JSONObject，透传服务端 ext 原始 JSON
            if (extJson != null && !extJson.isEmpty()) {
                try {
                    // Re-parsing restores ext as a nested object, not a quoted string.
                    json.put("ext", new JSONObject(extJson));
                } catch (Exception e) {
                    // If the text is not a valid object, it is passed through as a plain string
                    // value.
                    json.put("ext", extJson);
                }
            }
            // Built inline with the same key names that AppDownloadInfo.fromJson reads, so a round
            // trip keeps these values.
            if (appDownloadInfo != null) {
                JSONObject appInfoJson = new JSONObject();
                appInfoJson.put("appName", appDownloadInfo.getAppName() != null ? appDownloadInfo.getAppName() : "");
                appInfoJson.put("downloadMidPage", appDownloadInfo.getDownloadMidPage() != null ? appDownloadInfo.getDownloadMidPage() : "");
                appInfoJson.put("downloadUrl", appDownloadInfo.getDownloadUrl() != null ? appDownloadInfo.getDownloadUrl() : "");
                appInfoJson.put("marketUrl", appDownloadInfo.getMarketUrl() != null ? appDownloadInfo.getMarketUrl() : "");
                appInfoJson.put("openUrl", appDownloadInfo.getOpenUrl() != null ? appDownloadInfo.getOpenUrl() : "");
                appInfoJson.put("packageName", appDownloadInfo.getPackageName() != null ? appDownloadInfo.getPackageName() : "");
                appInfoJson.put("packageSize", appDownloadInfo.getPackageSize());
                appInfoJson.put("regNumber", appDownloadInfo.getRegNumber() != null ? appDownloadInfo.getRegNumber() : "");
                json.put("appDownloadInfo", appInfoJson);
            }
            if (clickUrls != null) {
                // Wraps the list's elements in a JSONArray. winUrls and impressionUrls follow the
                // same rule.
                json.put("clickUrls", new JSONArray(clickUrls));
            }
            if (impressionUrls != null) {
                json.put("impressionUrls", new JSONArray(impressionUrls));
            }
            if (winUrls != null) {
                json.put("winUrls", new JSONArray(winUrls));
            }
            // A tracker with null urls is written with eventType only.
            if (eventTrackers != null) {
                JSONArray eventArray = new JSONArray();
                for (EventTracker tracker : eventTrackers) {
                    JSONObject trackerJson = new JSONObject();
                    trackerJson.put("eventType", tracker.getEventType() != null ? tracker.getEventType() : "");
                    if (tracker.getUrls() != null) {
                        trackerJson.put("urls", new JSONArray(tracker.getUrls()));
                    }
                    eventArray.put(trackerJson);
                }
                json.put("eventTrackers", eventArray);
            }
            // Each image gives url, width and height, matching the keys ImageInfo.fromJson reads.
            if (images != null) {
                JSONArray imagesArray = new JSONArray();
                for (ImageInfo img : images) {
                    JSONObject imgJson = new JSONObject();
                    imgJson.put("url", img.getUrl() != null ? img.getUrl() : "");
                    imgJson.put("width", img.getWidth());
                    imgJson.put("height", img.getHeight());
                    imagesArray.put(imgJson);
                }
                json.put("images", imagesArray);
            }
            // Writes all six video keys, with a null url or cover written as "".
            if (video != null) {
                JSONObject videoJson = new JSONObject();
                videoJson.put("coverUrl", video.getCoverUrl() != null ? video.getCoverUrl() : "");
                videoJson.put("duration", video.getDuration());
                videoJson.put("forceDuration", video.getForceDuration());
                videoJson.put("height", video.getHeight());
                videoJson.put("url", video.getUrl() != null ? video.getUrl() : "");
                videoJson.put("width", video.getWidth());
                json.put("video", videoJson);
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // "{}" is still valid JSON, so parsing it back gives an instance with empty defaults.
            return "{}";
        }
    }

    @Override
    public String toString() {
        // The video is shown only by its url.
        return "RtbAdInfo{" +
                "adId='" + adId + '\'' +
                ", adType='" + adType + '\'' +
                ", bidPrice=" + bidPrice +
                ", creativeId='" + creativeId + '\'' +
                ", title='" + title + '\'' +
                ", landingUrl='" + landingUrl + '\'' +
                ", video=" + (video != null ? video.getUrl() : "null") +
                '}';
    }

    /**
     * App download details read from the appDownloadInfo object. Callers in this file pass it only
     * non-null objects.
     */
    public static class AppDownloadInfo implements Serializable {
        private String appName;
        private String downloadMidPage;
        private String downloadUrl;
        private String marketUrl;
        private String openUrl;
        private String packageName;
        private long packageSize;
        private String regNumber;

        public static AppDownloadInfo fromJson(JSONObject json) {
            AppDownloadInfo info = new AppDownloadInfo();
            info.appName = json.optString("appName");
            info.downloadMidPage = json.optString("downloadMidPage");
            info.downloadUrl = json.optString("downloadUrl");
            info.marketUrl = json.optString("marketUrl");
            info.openUrl = json.optString("openUrl");
            info.packageName = json.optString("packageName");
            // Missing or non-numeric sizes become 0.
            info.packageSize = json.optLong("packageSize", 0);
            info.regNumber = json.optString("regNumber");
            return info;
        }

        public String getAppName() { return appName; }
        public String getDownloadMidPage() { return downloadMidPage; }
        public String getDownloadUrl() { return downloadUrl; }
        public String getMarketUrl() { return marketUrl; }
        public String getOpenUrl() { return openUrl; }
        public String getPackageName() { return packageName; }
        public long getPackageSize() { return packageSize; }
        public String getRegNumber() { return regNumber; }
    }

    /**
     * One event type paired with its URLs.
     */
    public static class EventTracker implements Serializable {
        private String eventType;
        private List<String> urls;

        public static EventTracker fromJson(JSONObject json) {
            EventTracker tracker = new EventTracker();
            tracker.eventType = json.optString("eventType");
            // urls is never null after parsing, because parseUrls returns an empty list for a
            // missing array.
            tracker.urls = parseUrls(json.optJSONArray("urls"));
            return tracker;
        }

        public String getEventType() { return eventType; }
        public List<String> getUrls() { return urls; }
    }

    /**
     * One image entry. Missing dimensions read as 0.
     */
    public static class ImageInfo implements Serializable {
        private String url;
        private int width;
        private int height;

        public static ImageInfo fromJson(JSONObject json) {
            ImageInfo info = new ImageInfo();
            info.url = json.optString("url");
            info.width = json.optInt("width", 0);
            info.height = json.optInt("height", 0);
            return info;
        }

        public String getUrl() { return url; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    /**
     * Video creative details. Every int field falls back to 0 when its key is missing.
     */
    public static class Video implements Serializable {
        private String coverUrl;
        private int duration;
        private int forceDuration;
        private int height;
        private String url;
        private int width;

        public static Video fromJson(JSONObject json) {
            Video video = new Video();
            video.coverUrl = json.optString("coverUrl");
            video.duration = json.optInt("duration", 0);
            // Read and written with the same key name, so toJson keeps it across a round trip.
            video.forceDuration = json.optInt("forceDuration", 0);
            video.height = json.optInt("height", 0);
            video.url = json.optString("url");
            video.width = json.optInt("width", 0);
            return video;
        }

        public String getCoverUrl() { return coverUrl; }
        public int getDuration() { return duration; }
        public int getForceDuration() { return forceDuration; }
        public int getHeight() { return height; }
        public String getUrl() { return url; }
        public int getWidth() { return width; }
    }
}
