/*
 * Holds a cached task record of cuid, task id, duration and activity names, and converts it to and
 * from a JSON object string using the same four keys.
 */
package com.drabevia.sdk.mduisdk.web;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCache {
    /**
     * Only written by setCuid and serialized by toJson; no getter reads it.
     */
    private String cuid;
    private String taskId;
    private long duration;
    private ArrayList<String> activities;

    /**
     * Missing keys give "" for strings and 0 for duration; invalid JSON is printed and leaves
     * every field unset, including a null activities list, while a non-string array element throws
     * ClassCastException, which is not caught.
     */
    public static TaskCache fromJson(String json) {
        TaskCache bean = new TaskCache();
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.setCuid(jsonObject.optString("cuid"));
            bean.setTaskId(jsonObject.optString("taskId"));
            bean.setDuration(jsonObject.optLong("duration"));
            ArrayList<String> tmpActivities = new ArrayList<>();
            JSONArray act = jsonObject.optJSONArray("activities");
            if (act != null) {
                for (int i = 0; i < act.length(); i++) {
                    tmpActivities.add((String) act.get(i));
                }
            }
            bean.setActivities(tmpActivities);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public long getDuration() {
        return duration;
    }

    public String getTaskId() {
        return taskId;
    }

    public ArrayList<String> getActivities() {
        return activities;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setActivities(ArrayList<String> activities) {
        this.activities = activities;
    }

    /**
     * Writes duration, activities, task id and cuid; a JSONException is printed and the keys
     * already put are still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("duration", duration);
            JSONArray act = new JSONArray(activities);
            json.put("activities", act);
            json.put("taskId", taskId);
            json.put("cuid", cuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Leaves out cuid, so log lines show only duration, activities and task id.
        return "TaskCacheBean{" + "duration=" + duration + ", activities=" + activities + ", taskId='" + taskId + '\'' + '}';
    }
}
