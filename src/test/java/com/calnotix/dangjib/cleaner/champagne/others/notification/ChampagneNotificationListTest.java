package com.calnotix.dangjib.cleaner.champagne.others.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.booking.BookingInfo;

@RunWith(RobolectricTestRunner.class)
public class ChampagneNotificationListTest {
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void listsTheAlarmsAndOpensTheReservationOfOne() throws Exception {
        String token = TestBackend.loginAs("MO");
        JsonArray alarms = ChampagneData.call("provider.getAlarm", token, "{\"serviceId\":\"MO\",\"versionCode\":\"20171212\"}").getAsJsonArray();
        List<String> titles = new ArrayList<>();
        int reservationRow = -1;
        for (int i = 0; i < alarms.size(); i++) {
            titles.add(alarms.get(i).getAsJsonObject().get("alertTitle").getAsString());
            if (alarms.get(i).getAsJsonObject().get("noticeType").getAsInt() == 12) reservationRow = i;
        }
        // reached by class name (a web page's djweb://intent/in?class=...)
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_list);
        TestBackend.waitFor(() -> ChampagneData.texts(list, R.id.reservationName).equals(titles), 10000);
        assertTrue(reservationRow >= 0);

        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(reservationRow).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_reservation).getVisibility());
        row.findViewById(R.id.content_layout).performClick();
        assertFalse(row.findViewById(R.id.content_layout).isEnabled());
        ShadowActivity shadow = shadowOf(screen);
        TestBackend.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult detail = shadow.getNextStartedActivityForResult();
        assertEquals(ReservationDetail.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(alarms.get(reservationRow).getAsJsonObject().get("reservationId").getAsString(),
                ((BookingInfo) detail.intent.getParcelableExtra("intentItem")).getPhone());

        shadow.receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertTrue(row.findViewById(R.id.content_layout).isEnabled());
    }
}
