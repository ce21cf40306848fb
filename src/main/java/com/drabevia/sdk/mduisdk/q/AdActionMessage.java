package com.drabevia.sdk.mduisdk.q;

import org.json.JSONObject;

/** A message to a task page's window.userAction: {type, action, element}. */
public class AdActionMessage {
    private final String type;
    private final String action;
    private final String element;

    public AdActionMessage(String type, String action, String element) {
        this.type = type;
        this.action = action;
        this.element = element;
    }

    public String toJson() {
        try {
            return new JSONObject().put("type", type).put("action", action).put("element", element).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
