/*
 * Delivers one Parse push Intent straight to DangjibPushBroadcastReceiver.onReceive, then inspects
 * the notification that Robolectric's NotificationManager recorded. The push JSON's alert becomes
 * the content text. The tap action is an activity PendingIntent that opens InitialActivity and
 * carries the whole raw JSON under "data", deep link included.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calnotix.dangjib.cleaner.common.InitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonPushReceiverTest {

    @Test
    public void aDeepLinkPushOpensTheLauncherWithItsData() {
        Application app = RuntimeEnvironment.getApplication();
        String data = "{\"title\":\"예약\",\"alert\":\"새 예약이 들어왔습니다.\",\"dl\":\"http://localhost:1337/web/HC/reservation\"}";

        new DangjibPushBroadcastReceiver().onReceive(app,
                new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification manager starts empty in each Robolectric test, so the first recorded
        // notification is the one this push posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("새 예약이 들어왔습니다.", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitialActivity.class.getName(), open.getComponent().getClassName());
        // The extra must equal the original JSON string exactly, not a parsed or rebuilt copy.
        assertEquals(data, open.getStringExtra("data"));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }
}
