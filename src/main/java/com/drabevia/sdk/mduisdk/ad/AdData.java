package com.drabevia.sdk.mduisdk.ad;

import org.json.JSONObject;

/**
 * One task of the task wall, as the list endpoints send it. orderNo is set once the task is started.
 */
public class AdData {
    private String taskId;
    private String name;
    private String description;
    private String logo;
    private String taskTab;
    private String taskTypeLabel;
    private double priceNumber;
    private int duration;
    private int ifFinish;
    private String deeplink;
    private volatile String orderNo = "";

    public static AdData fromJson(JSONObject json) {
        AdData ad = new AdData();
        ad.taskId = json.optString("taskId");
        ad.name = json.optString("name", null);
        ad.description = json.optString("description", null);
        ad.logo = json.optString("logo", null);
        ad.taskTab = json.optString("taskTab", null);
        ad.taskTypeLabel = json.optString("taskTypeLabel", null);
        ad.priceNumber = json.optDouble("priceNumber", 0);
        ad.duration = json.optInt("duration");
        ad.ifFinish = json.optInt("ifFinish");
        ad.deeplink = json.optString("deeplink", null);
        return ad;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getTaskTab() {
        return taskTab;
    }

    public String getTaskTypeLabel() {
        return taskTypeLabel;
    }

    public double getPriceNumber() {
        return priceNumber;
    }

    public int getDuration() {
        return duration;
    }

    public int getIfFinish() {
        return ifFinish;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
