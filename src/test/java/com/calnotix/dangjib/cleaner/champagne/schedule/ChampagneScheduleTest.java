/*
 * Drives the MO provider's schedule tab against the test backend, hosting ScheduleMainFragment in
 * a bare activity and checking its behaviour. It covers closing and reopening today, the popup
 * that closing asks for when a reservation sits on today, the reservation list of a booked day,
 * the load-failure toast and the month range. Each test logs in as MO in setUp, calls show(), then
 * polls views with TestBackend.waitFor because the fragment fills itself from server replies after
 * it is shown. tearDown undoes any reservation a test moved onto today and resets today's state,
 * so tests do not leak into each other.
 */
package com.calnotix.dangjib.cleaner.champagne.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.google.gson.JsonObject;
import com.parse.DParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChampagneScheduleTest {
    /**
     * Computed once per test instance; the same string serves as scheduleDate, bookedDate and the
     * expected curDate extra, so server records and the calendar cell refer to one day.
     */
    private final String today = ChampagneData.day(0);
    private String token;
    /**
     * Snapshot returned by updateReservation, kept so tearDown can put the reservation back; it
     * stays null in tests that change no reservation, and then the restore is skipped.
     */
    private JsonObject saved;
    private AppCompatActivity host;

    @Before
    public void setUp() {
        token = TestBackend.loginAs("MO");
    }

    @After
    public void tearDown() throws Exception {
        // The reservation is restored before today's availableState is posted back to 0, so every
        // test starts from the same day state even if it failed halfway through a close and
        // reopen.
        if (saved != null) ChampagneData.restore(saved);
        ChampagneData.call("provider.postProviderSchedule", token, "{\"scheduleDate\":\"" + today + "\",\"availableState\":0}");
        TestBackend.logOutLocally();
    }

    /** The schedule tab as MainActivity adds it; it opens on today. */
    private void show() {
        // setup() runs the activity through create, start and resume, so commitNow can attach the
        // fragment at once and its views can be found as soon as show returns.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScheduleMainFragment()).commitNow();
    }

    private void waitShown(int id) {
        // The view is looked up once, before polling, so the id must already be in the fragment's
        // layout; otherwise view is null and the lambda throws on the first poll.
        View view = host.findViewById(id);
        TestBackend.waitFor(() -> view.isShown(), 10000);
    }

    /** The day-off label of today's calendar cell (its day reads "오늘"), null while it is hidden. */
    private String todaysLabel() {
        ViewGroup grid = host.findViewById(R.id.calendar_grid);
        // Scans the cells in grid order and stops at the first whose tv_day reads exactly "오늘";
        // every child is assumed to carry tv_day as a TextView.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if ("오늘".contentEquals(((TextView) cell.findViewById(R.id.tv_day)).getText())) {
                TextView label = cell.findViewById(R.id.tv_holiday);
                return label.isShown() ? label.getText().toString() : null;
            }
        }
        // Also null when no cell reads "오늘", so callers cannot tell a missing cell from a hidden
        // label.
        return null;
    }

    @Test
    public void closesAndOpensToday() {
        show();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1: a month index of 2 is expected as "3월".
        assertEquals(now.get(Calendar.YEAR) + "년 " + (now.get(Calendar.MONTH) + 1) + "월",
                ((TextView) host.findViewById(R.id.month_label)).getText().toString());
        waitShown(R.id.btn_close_day);

        host.findViewById(R.id.btn_close_day).performClick();
        waitShown(R.id.btn_open_day);
        // Only the newest toast is read, so this check has to come after the wait for the button
        // swap, not right after the click.
        assertEquals(host.getString(R.string.schedule_closed), ShadowToast.getTextOfLatestToast());
        // The label changes separately from the buttons, so it is polled on its own rather than
        // assumed to be ready once the buttons swap.
        TestBackend.waitFor(() -> todaysLabel() != null, 10000);
        assertEquals("휴무", todaysLabel());

        host.findViewById(R.id.btn_open_day).performClick();
        waitShown(R.id.btn_close_day);
        assertEquals(host.getString(R.string.schedule_opened), ShadowToast.getTextOfLatestToast());
        TestBackend.waitFor(() -> todaysLabel() == null, 10000);
    }

    @Test
    public void closingADayWithWaitingEstimatesAsksForAHoliday() throws Exception {
        // Reservation MO-E1 is put on today, not canceled, before show(), so the fragment already
        // knows about it when the close button is clicked.
        saved = ChampagneData.updateReservation("MO-E1", "{\"bookedDate\":\"" + today + "\",\"isCanceled\":false}");
        show();
        waitShown(R.id.btn_close_day);

        host.findViewById(R.id.btn_close_day).performClick();
        ShadowActivity shadow = shadowOf(host);
        // peek leaves the intent queued; the get on the next line then consumes it.
        TestBackend.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult popup = shadow.getNextStartedActivityForResult();
        assertEquals(PopupEstimate.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(today, popup.intent.getStringExtra("curDate"));
    }

    @Test
    public void aBookedDayListsItsReservationsInsteadOfTheButtons() throws Exception {
        saved = ChampagneData.updateReservation("MO-R1", "{\"bookedDate\":\"" + today + "\",\"isCanceled\":false}");
        show();
        RecyclerView list = host.findViewById(R.id.reservation_time);
        // Both conditions are needed, because the list can be visible before its adapter has any
        // rows.
        TestBackend.waitFor(() -> list.isShown() && !ChampagneData.rows(list).isEmpty(), 10000);

        assertEquals(Collections.singletonList("정하늘 고객님"), ChampagneData.texts(list, R.id.text_name));
        // GONE rather than INVISIBLE: the buttons take no space while the list is shown.
        assertEquals(View.GONE, host.findViewById(R.id.action_layout).getVisibility());
    }

    @Test
    public void aDayWhoseReservationsFailToLoadSaysSo() throws Exception {
        // a session of its own, then expired on the server
        JsonObject login = TestBackend.parse("POST", "/login", null, "{\"username\":\"mo_provider\",\"password\":\"mo-pass-1234\"}");
        // The client adopts this session and the server then logs it out, so the app holds a token
        // the server rejects and the fragment's reservation request fails; setUp's MO login is
        // replaced as current user for this test.
        String expired = login.get("sessionToken").getAsString();
        DParse.ParseUser.becomeFromSessionToken(expired);
        TestBackend.parse("POST", "/logout", expired, "{}");
        show();
        TestBackend.waitFor(() -> ShadowToast.showedToast(host.getString(R.string.failed_loading_reservation)), 10000);
    }

    @Test
    public void theMonthMovesFromThisMonthUpToThreeAhead() {
        show();
        TextView label = host.findViewById(R.id.month_label);
        Calendar month = Calendar.getInstance();
        String thisMonth = label.getText().toString();
        // Clicking left at the current month leaves the label unchanged, so this month is the
        // lower bound.
        host.findViewById(R.id.btn_left).performClick();
        assertEquals(thisMonth, label.getText().toString());

        // Four clicks but only three months ahead: the fourth is ignored at the upper bound, so
        // starting from January the label ends at April.
        for (int i = 0; i < 4; i++) host.findViewById(R.id.btn_right).performClick();
        month.add(Calendar.MONTH, 3);
        assertEquals(month.get(Calendar.YEAR) + "년 " + (month.get(Calendar.MONTH) + 1) + "월", label.getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.first_right_arrow).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.second_left_arrow).getVisibility());
    }
}
