// Stand-in for Firebase Cloud Messaging's message (needs Google's servers): data map plus optional notification.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase has no such public constructor; its messages are built with RemoteMessage.Builder.
 */
public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message when title and body are both null. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = new HashMap<>(data);
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) { this.title = title; this.body = body; }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
