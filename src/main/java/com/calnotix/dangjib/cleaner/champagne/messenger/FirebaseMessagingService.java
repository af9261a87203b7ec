/*
 * Turns incoming Firebase Cloud Messaging messages into notifications that open InitialActivity
 * with the raw payload attached. onMessageReceived takes title, body, channel and priority from
 * the notification part, then parses the "data" entry as JSON with parseData. A chat payload can
 * stop the message or give it its own tag, and the payload's title and alert stand in when the
 * notification part has no text. All notifications share one id and differ only by tag, which
 * cancelNotification uses to remove one.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ManifestInfo;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import java.util.HashMap;
import java.util.Map;

import app.chat.MessengerManager;

public final class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String EXTRA_DATA_KEY = "data";
    /**
     * Every notification here uses this id, so only the tag tells them apart and a repeated tag
     * replaces the earlier notification.
     */
    private static final int NOTIFICATION_ID = 15449422;

    /**
     * A null context does nothing; the tag must match the one used when posting, e.g. a chat
     * opponent id.
     */
    public static void cancelNotification(Context context, final String tag) {
        if (context != null) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(tag, NOTIFICATION_ID);
        }
    }

    /**
     * A null or empty string gives null, JSON numbers come back as Double, and malformed text
     * throws Gson's JsonSyntaxException, which is not caught here.
     */
    public static HashMap<String, Object> parseData(String data) {
        Gson gson = new Gson();
        return gson.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());
    }

    // MARK Messaging Service.
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        Context context = this;
        String title = null, bodyText = null, channelId = "messenger";
        int notificationPriority = NotificationCompat.PRIORITY_MAX;

        final RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            bodyText = notification.getBody();
            channelId = TextUtils.isEmpty(notification.getChannelId()) ? channelId : notification.getChannelId();
            notificationPriority = notification.getNotificationPriority() != null ? notification.getNotificationPriority() : notificationPriority;
        }

        final Map<String, String> data = message.getData();
        // A missing "data" entry leaves msgData null, so parseData returns null and all payload
        // checks below are skipped.
        final String msgData = data.get("data");
        final HashMap<String, Object> parsedData = parseData(msgData);

        // Non-chat messages keep this tag, so each one replaces the last.
        String popupKey = "messenger";
        if (parsedData != null) {
            Object object;

            Object type = parsedData.get("type");
            if ("chat".equals(type)) {
                object = parsedData.get("opponentId");
                if (object instanceof String) {
                    final String opponentId = (String) object;
                    if (!TextUtils.isEmpty(opponentId)) {
                        // The message goes on only when isUnsubscribed reports true for this
                        // opponent; otherwise nothing is posted.
                        if (! MessengerManager.initialize().isUnsubscribed(opponentId)) {
                            return;
                        }
                        popupKey = opponentId;
                    }
                }
            }

            // Payload text is used only when both notification fields are empty; if either is set,
            // both payload fields are ignored.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(bodyText)) {
                // Fall back to the title and alert carried in the data payload.
                object = parsedData.get("title");
                if (object instanceof String) {
                    title = (String) object;
                }
                object = parsedData.get("alert");
                if (object instanceof String) {
                    bodyText = (String) object;
                }
            }
        }

        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(bodyText)) {
            android.os.Bundle metaData;
            int defaultSmallIcon;

            metaData = ManifestInfo.getApplicationMetadata(context);
            // Uses the manifest meta-data Firebase reads for its default notification icon, or the
            // bundled drawable when there is no meta-data or no such key.
            defaultSmallIcon = (metaData == null) ? R.drawable.ic_check_circle_24dp : metaData.getInt("com.google.firebase.messaging.default_notification_icon", R.drawable.ic_check_circle_24dp);

            int flag;
            // FLAG_IMMUTABLE exists only from API 23, so older versions start from 0.
            flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            flag |= PendingIntent.FLAG_UPDATE_CURRENT;

            // The request code is the popup key's hash, so each notification slot has its own
            // PendingIntent. With FLAG_UPDATE_CURRENT, the latest msgData of that slot replaces its
            // extras, as its notification is replaced too.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(defaultSmallIcon)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setPriority(notificationPriority)
                    .setContentIntent(PendingIntent.getActivity(context, popupKey.hashCode(), new Intent(context, InitialActivity.class).putExtra(EXTRA_DATA_KEY, msgData), flag))
                    .setAutoCancel(true);
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(bodyText)) {
                builder.setContentText(bodyText).setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
            }

            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // When the user has turned off the app's notifications, the built notification is
            // dropped.
            if (notificationManager.areNotificationsEnabled()) {
                notificationManager.notify(popupKey, NOTIFICATION_ID, builder.build());
            }
        }
    }
}
