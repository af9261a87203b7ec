/*
 * Checks how the app's FirebaseMessagingService turns chat pushes into notifications while one
 * room is open. Pushes for the subscribed room are dropped, and each other room keeps a single
 * notification that is replaced by its latest push. Tapping a notification starts InitialActivity
 * carrying that push's data JSON.
 */
package com.calnotix.dangjib.cleaner.champagne.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.chat.MessengerManager;

@RunWith(RobolectricTestRunner.class)
public class MessengerPushTest {

    /** A chat push as FCM delivers it: the data payload only. */
    private static RemoteMessage chatPush(String opponent, String alert) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("data", new JSONObject().put("type", "chat").put("opponentId", opponent)
                .put("title", "새 메시지").put("alert", alert).toString());
        return new RemoteMessage(extras);
    }

    @Test
    public void onePerRoomNoneForTheOpenRoomAndATapOpensTheStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // Subscribing to e2 is what marks that room as open for the service.
        MessengerManager.initialize().subscribe("consumer-mo-e2", context); // that room is open

        // The two r1 pushes must leave a single notification, the one with the second text.
        service.onMessageReceived(chatPush("consumer-mo-r1", "도착했습니다."));
        service.onMessageReceived(chatPush("consumer-mo-r1", "문 열어 주세요."));
        service.onMessageReceived(chatPush("Operator", "공지가 있습니다."));
        service.onMessageReceived(chatPush("consumer-mo-e2", "감사합니다."));
        // Unsubscribing keeps e2 from counting as open in later tests, since the manager is
        // shared.
        MessengerManager.initialize().unsubscribe("consumer-mo-e2");

        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // Two notifications: one for r1 and one for the operator; the push for the open e2 room
        // shows none.
        assertEquals(2, shown.size());
        Notification latest = shown.stream()
                .filter(n -> "문 열어 주세요.".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        // The saved intent is the one the PendingIntent would send when the notification is
        // tapped.
        Intent tapped = shadowOf(latest.contentIntent).getSavedIntent();
        assertEquals(InitialActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("chat", new JSONObject(tapped.getStringExtra("data")).getString("type"));
        // the operator's later push leaves this room's notification its own data
        assertEquals("consumer-mo-r1", new JSONObject(tapped.getStringExtra("data")).getString("opponentId"));
    }
}
