/*
 * Holds one ad's display and tracking fields as a serializable value with plain getters and
 * setters, a field-by-field copy, and a debug string. The extras JSONObject is left out of default
 * serialization and written after the default fields as its JSON text. readObject restores it from
 * that text, so writeObject and readObject must keep the same order. The nested rtbInfo serializes
 * through the default mechanism as a Serializable RtbAdInfo.
 */
package com.drabevia.sdk.mduisdk.ad;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAdData implements Serializable {
    private String adId;
    private String name;
    private String logoUrl;
    private String message;
    private String price;
    private String badge;
    private String deeplink;
    private int duration;
    private String description;
    private String hint;
    private String title;
    private String actionText;
    private String placement;
    private String label;
    private String imageUrl;
    private String bannerUrl;
    private String sourceCode;
    private String extraTitle;
    private String subtitle;
    private String actionUrl;
    private long timeMillis;
    /**
     * Kept out of default serialization by writeObject and carried as a JSON string instead.
     */
    private JSONObject extras;
    private String tag;
    private int priorityLevel;
    private String summary;
    private int retryCount;
    private int width;
    private int height;
    private int sortOrder;
    private int showCount;
    private int rank;
    /**
     * Serialized with the default fields. Its nested types are Serializable too.
     */
    private RtbAdInfo rtbInfo;
    private String tagline;

    public String getPlacement() {
        return this.placement;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getDeeplink() {
        return this.deeplink;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getActionText() {
        return this.actionText;
    }

    public String getAdId() {
        return this.adId;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public String getName() {
        return this.name;
    }

    public String getTagline() {
        return this.tagline;
    }

    public String getPrice() {
        return this.price;
    }

    public RtbAdInfo getRtbInfo() { return rtbInfo; }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public long getTimeMillis() {
        return this.timeMillis;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getHint() {
        return this.hint;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTag() {
        return this.tag;
    }

    public String getBadge() {
        return this.badge;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the held object itself, which copy() also shares.
     */
    public JSONObject getExtras() {
        return this.extras;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * The field is nulled only for the duration of defaultWriteObject. The finally block restores
     * it even when writing throws, so a failed write does not lose the object's extras.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject held = this.extras;
        this.extras = null;
        try {
            out.defaultWriteObject();
        } finally {
            this.extras = held;
        }
        // Written after the default fields as a String, or as null. readObject reads it back in
        // the same position.
        out.writeObject(held != null ? held.toString() : null);
    }

    /**
     * Reads the default fields first, with extras arriving as null, and then reads the trailing
     * JSON string.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json;
        try {
            json = (String) in.readObject();
        } catch (OptionalDataException e) {
            json = null;
        }
        // A null string leaves extras as null.
        if (json != null) {
            try {
                this.extras = new JSONObject(json);
            } catch (JSONException e) {
                // Malformed JSON fails the whole deserialization, with the parser's message.
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

    public void setRtbInfo(RtbAdInfo rtbInfo) {
        this.rtbInfo = rtbInfo;
    }
    
    /**
     * Assigns every field, but copies shallowly. The extras JSONObject and rtbInfo are shared with
     * the source, so changing either one shows through both copies.
     */
    public OpenAdData copy() {
        OpenAdData copy = new OpenAdData();
        copy.adId = this.adId;
        copy.name = this.name;
        copy.logoUrl = this.logoUrl;
        copy.price = this.price;
        copy.duration = this.duration;
        copy.rank = this.rank;
        copy.description = this.description;
        copy.deeplink = this.deeplink;
        copy.imageUrl = this.imageUrl;
        copy.extras = this.extras;
        copy.sourceCode = this.sourceCode;
        copy.actionText = this.actionText;
        copy.priorityLevel = this.priorityLevel;
        copy.retryCount = this.retryCount;
        copy.bannerUrl = this.bannerUrl;
        copy.placement = this.placement;
        copy.label = this.label;
        copy.hint = this.hint;
        copy.message = this.message;
        copy.title = this.title;
        copy.actionUrl = this.actionUrl;
        copy.badge = this.badge;
        copy.tag = this.tag;
        copy.summary = this.summary;
        copy.width = this.width;
        copy.height = this.height;
        copy.timeMillis = this.timeMillis;
        copy.sortOrder = this.sortOrder;
        copy.showCount = this.showCount;
        copy.subtitle = this.subtitle;
        copy.extraTitle = this.extraTitle;
        copy.rtbInfo = this.rtbInfo;
        copy.tagline = this.tagline;
        return copy;
    }

    @Override
    public String toString() {
        // Includes only seven fields, and the extras and rtbInfo are not shown.
        return "OpenAdData{" +
                "id='" + adId + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logoUrl + '\'' +
                ", price='" + price + '\'' +
                ", duration=" + duration +
                ", description='" + description + '\'' +
                ", deeplink='" + deeplink + '\'' +
                '}';
    }
}
