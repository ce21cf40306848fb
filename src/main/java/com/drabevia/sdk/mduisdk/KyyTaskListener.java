package com.drabevia.sdk.mduisdk;

/** The host app's ear for whether a task page has tasks to show. */
public interface KyyTaskListener {
    void isTaskEmpty(boolean empty);
}
