/*
 * Exercises NotificationList and its ReservationListAdapter against the test backend. The first
 * test takes the expected titles and the reservation row from a direct provider.getAlarm call. It
 * then opens that row's reservation and checks that the row stays disabled until the detail screen
 * reports back. The second test binds one view holder to two items in turn. This shows that
 * rebinding resets the icons and the enabled state, and that a failed load shows a network toast
 * and leaves the row tappable.
 */
package com.calnotix.dangjib.cleaner.champagne.others.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_alarm_cancel_popup;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.booking.BookingInfo;
import app.reservation.list.ReservationItem;
import app.reservation.list.ReservationListAdapter;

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
            // A later match overwrites an earlier one, so reservationRow ends as the last alarm
            // with noticeType 12. It stays -1 if there is none, which the assertion below catches.
            if (alarms.get(i).getAsJsonObject().get("noticeType").getAsInt() == 12) reservationRow = i;
        }
        // reached by class name (a web page's djweb://intent/in?class=...)
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_list);
        TestBackend.waitFor(() -> ChampagneData.texts(list, R.id.reservationName).equals(titles), 10000);
        assertTrue(reservationRow >= 0);

        // Running the main looper lets the list lay out first, since
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(reservationRow).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_reservation).getVisibility());
        row.findViewById(R.id.content_layout).performClick();
        // The row is disabled straight after the click and stays so while the detail opens; the
        // result delivered below enables it again.
        assertFalse(row.findViewById(R.id.content_layout).isEnabled());
        ShadowActivity shadow = shadowOf(screen);
        TestBackend.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult detail = shadow.getNextStartedActivityForResult();
        assertEquals(ReservationDetail.class.getName(), detail.intent.getComponent().getClassName());
        // The alarm's reservationId must arrive as the BookingInfo phone value.
        assertEquals(alarms.get(reservationRow).getAsJsonObject().get("reservationId").getAsString(),
                ((BookingInfo) detail.intent.getParcelableExtra("intentItem")).getPhone());

        // Delivering RESULT_OK back to the list is what re-enables the tapped row.
        shadow.receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertTrue(row.findViewById(R.id.content_layout).isEnabled());
    }

    @Test
    public void aRecycledRowShowsItsOwnIconAndIsTappableAgainAfterAFailedLoad() {
        TestBackend.loginAs("MO");
        // a result delivered to a recreated screen, before its list is laid out
        NotificationList screen = Robolectric.buildActivity(NotificationList.class).create().start().get();
        // create().start() leaves the activity unresumed and not laid out, so this call checks
        // that onActivityResult does not fail on a list with no bound rows.
        screen.onActivityResult(0, Activity.RESULT_OK, null);

        ReservationListAdapter adapter = new ReservationListAdapter(screen, Arrays.asList(
                new ReservationItem("예약 취소", "", "", 13), new ReservationItem("새 예약", "", "", 12, "MO-X")));
        ReservationListAdapter.ReservationViewHolder holder = adapter.createViewHolder(new FrameLayout(screen), 0);
        adapter.bindViewHolder(holder, 0);
        View row = holder.itemView.findViewById(R.id.content_layout);
        row.performClick();
        assertEquals(c_b4_alarm_cancel_popup.class.getName(), TestBackend.nextStarted(screen, 10000).getComponent().getClassName());
        assertFalse(row.isEnabled());

        // the holder is reused for a row whose reservation the server no longer has
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.iv_alarm).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_reservation).getVisibility());
        assertTrue(row.isEnabled());
        row.performClick();
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(screen.getString(R.string.lay_network_not_good), ShadowToast.getTextOfLatestToast());
        // After the failed load the row is enabled again, so a retry works without rebinding.
        assertTrue(row.isEnabled());
    }
}
