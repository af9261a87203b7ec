// Stand-in for Firebase Cloud Messaging's RemoteMessage (the real client takes pushes only from Google's
// servers, out of reach here): a push message read from its extras as FCM delivers them, the notification part under
// "gcm.n.*" keys and the data part under every other key.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload: every string extra that is not an FCM field. */
    @NonNull
    public Map<String, String> getData() {
        // Keeps "from", "message_type" and "collapse_key" in the data, which FCM's RemoteMessage
        // drops.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload, or null when the message carries none. */
    @Nullable
    public Notification getNotification() {
        return "1".equals(bundle.getString("gcm.n.e")) ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        @Nullable
        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        @Nullable
        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        @Nullable
        public String getChannelId() {
            return bundle.getString("gcm.n.android_channel_id");
        }

        @Nullable
        public Integer getNotificationPriority() {
            String priority = bundle.getString("gcm.n.notification_priority");
            // A non-numeric priority throws NumberFormatException here; FCM returns null.
            return priority == null ? null : Integer.valueOf(priority);
        }
    }
}
