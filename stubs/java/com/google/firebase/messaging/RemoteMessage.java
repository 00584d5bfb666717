// Stand-in for Firebase Cloud Messaging (not served here): a push message carrying a data payload.
// A caller playing the push service builds one from its data map and hands it to onMessageReceived.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /** Messages delivered here come from no FCM sender id or topic. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Messages delivered here carry data only, never a notification payload. */
    public Notification getNotification() {
        return null;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }

    /** The notification payload type; this stand-in never builds one. */
    public static class Notification {
        private Notification() {
        }
    }
}
