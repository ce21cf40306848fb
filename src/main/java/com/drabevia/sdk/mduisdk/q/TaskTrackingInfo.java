package com.drabevia.sdk.mduisdk.q;

import org.json.JSONObject;

/** The tracking part of a task page's task detail. */
public class TaskTrackingInfo {
    public String adSource = "";
    public String taskId = "";

    /** Empty fields when the detail has no tracking (null). */
    public static TaskTrackingInfo fromJson(JSONObject json) {
        TaskTrackingInfo info = new TaskTrackingInfo();
        if (json != null) {
            info.adSource = json.optString("adSource");
            info.taskId = json.optString("taskId");
        }
        return info;
    }
}
