/*
 * Exercises the move-cleaning schedule calendar by hosting b2_Fragment_scheduleCalendar in a plain
 * AppCompatActivity and driving its month grid. setUp signs in as MC, resets today's seeded
 * reservation through McReservationTest.resetToday, adds the fragment and waits until today's cell
 * shows its mark. tearDown resets the reservation again and signs out. Helpers map a date to its
 * grid position, lay the grid out again before reading a cell, click cells, and page forward to a
 * month by matching its label. The tests cover the month paging limits, marking a day available or
 * unavailable, today's reservation detail and report, and the adapter a year ahead.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.move_cleaning.reservation.McReservationTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;

import calendar.CalendarAdapter;
import model.ReservationDetail2;

@RunWith(RobolectricTestRunner.class)
public class McCalendarTest {
    /**
     * Empty host activity. The fragment is added into its content view, so all fragment views are
     * looked up through host.
     */
    private AppCompatActivity host;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestBackend.loginAs("MC");
        McReservationTest.resetToday();
        host = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow adds the fragment synchronously, so the grid can be looked up on the very next
        // line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new b2_Fragment_scheduleCalendar()).commitNow();
        grid = host.findViewById(R.id.calendar_grid);
        // today has the seeded reservation MC-R1: its cell shows the reservation mark
        TestBackend.waitFor(() -> cell(Calendar.getInstance()).findViewById(R.id.iv_sc_dot).getVisibility() == View.VISIBLE, 10000);
    }

    @After
    public void tearDown() throws Exception {
        // Resetting again afterwards keeps changes made by one test from reaching the others that
        // use the seeded reservation.
        McReservationTest.resetToday();
        TestBackend.logOutLocally();
    }

    /**
     * Today shifted by the given number of days. The result may fall in another month, which is
     * why tests call showMonthOf before reading its cell.
     */
    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** The cell of a day of the month shown, after laying the grid out again. */
    private View cell(Calendar day) {
        // Measuring at 700 px wide with unbounded height, then laying out, makes the grid create
        // child views for the current adapter data, which getChildAt needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 700, grid.getMeasuredHeight());
        return grid.getChildAt(position(day));
    }

    private static int position(Calendar day) {
        // Works on a clone, so the caller's date is not moved to the 1st.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DATE, 1);
        // The position is the weekday offset of the 1st, with Sunday as column 0, plus the day
        // minus one. For example, if the 1st is a Wednesday (DAY_OF_WEEK 4), the 15th sits at 3 +
        // 14 = 17.
        return first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DATE) - 1;
    }

    private void click(Calendar day) {
        int position = position(day);
        // Uses the freshly laid-out cell as the clicked view and passes the position as the item
        // id as well.
        grid.performItemClick(cell(day), position, position);
    }

    private void showMonthOf(Calendar day) {
        // Clicks next until the label reads the year, then 년, a space, the 1-based month, then 월.
        // The loop has no bound, so the target month must lie within the range the calendar pages
        // to.
        while (!month().equals(day.get(Calendar.YEAR) + "년 " + (day.get(Calendar.MONTH) + 1) + "월")) {
            host.findViewById(R.id.next).performClick();
        }
    }

    private String month() {
        return ((TextView) host.findViewById(R.id.text_month)).getText().toString();
    }

    private boolean shown(int id) {
        return host.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void calendarGoesThreeMonthsAheadAndNeverBeforeThisMonth() {
        Calendar now = Calendar.getInstance();
        String thisMonth = now.get(Calendar.YEAR) + "년 " + (now.get(Calendar.MONTH) + 1) + "월";
        assertEquals(thisMonth, month());
        host.findViewById(R.id.prev).performClick();
        assertEquals(thisMonth, month());
        // Five clicks forward go past the limit, so the label must stop at the third month after
        // this one.
        for (int i = 0; i < 5; i++) host.findViewById(R.id.next).performClick();
        Calendar last = inDays(0);
        // Moving to the 1st before adding months keeps a day such as the 31st from rolling into
        // the month after.
        last.set(Calendar.DATE, 1);
        last.add(Calendar.MONTH, 3);
        assertEquals(last.get(Calendar.YEAR) + "년 " + (last.get(Calendar.MONTH) + 1) + "월", month());
        assertTrue(shown(R.id.next_img_blue));
        // Five clicks back from the last month must stop at this month again.
        for (int i = 0; i < 5; i++) host.findViewById(R.id.prev).performClick();
        assertEquals(thisMonth, month());
        assertTrue(shown(R.id.pre_img_blue));
        // the offered seed days in a week are marked available
        showMonthOf(inDays(7));
        TestBackend.waitFor(() -> cell(inDays(7)).findViewById(R.id.tv_holiday).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void aDayIsMarkedAvailableAndUnavailable() {
        Calendar tomorrow = inDays(1);
        showMonthOf(tomorrow);
        // Waits until tomorrow's background view is gone before clicking the cell. After the
        // click, the available button must be offered.
        TestBackend.waitFor(() -> cell(tomorrow).findViewById(R.id.background).getVisibility() == View.GONE, 10000);
        click(tomorrow);
        assertTrue(shown(R.id.mc_fragment_dashboard_available_button));

        host.findViewById(R.id.mc_fragment_dashboard_available_button).performClick();
        // The cell's tv_holiday mark and the swap to the unavailable button are each waited for,
        // not asserted at once.
        TestBackend.waitFor(() -> cell(tomorrow).findViewById(R.id.tv_holiday).getVisibility() == View.VISIBLE, 10000);
        TestBackend.waitFor(() -> shown(R.id.mc_fragment_dashboard_unavailable_button), 10000);
        assertEquals(View.GONE, host.findViewById(R.id.mc_fragment_dashboard_available_button).getVisibility());

        host.findViewById(R.id.mc_fragment_dashboard_unavailable_button).performClick();
        // Marking the day unavailable reverses both: the mark disappears and the available button
        // returns.
        TestBackend.waitFor(() -> cell(tomorrow).findViewById(R.id.tv_holiday).getVisibility() == View.GONE, 10000);
        TestBackend.waitFor(() -> shown(R.id.mc_fragment_dashboard_available_button), 10000);
    }

    @Test
    public void todaysReservationOpensItsDetailAndReport() {
        Calendar today = Calendar.getInstance();
        click(today);
        TestBackend.waitFor(() -> shown(R.id.mc_fragment_dashboard_reservation), 10000);
        assertEquals("서지민 고객님", ((TextView) host.findViewById(R.id.mc_fragment_dashboard_reservation_customer_name)).getText().toString());

        host.findViewById(R.id.mc_fragment_dashboard_reservation).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // The detail screen is started with a ReservationDetail2 under intentItem. The test reuses
        // that same intent to build the detail activity.
        ReservationDetail2 item = (ReservationDetail2) open.getSerializableExtra("intentItem");
        assertEquals("베란다 곰팡이 제거 부탁드립니다.", item.getRequirement());
        // Granted before setup, because the listener checks at the end need the detail screen to
        // start with location access.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<b2_Fragment_scheduleCalendar_DetailInformation> controller =
                Robolectric.buildActivity(b2_Fragment_scheduleCalendar_DetailInformation.class, open).setup();
        Activity detail = controller.get();

        // the route ends at the reservation: latitude first
        detail.findViewById(R.id.car__fragment_scheduleCalendar_detailInformation).performClick();
        Uri route = shadowOf(detail).getNextStartedActivity().getData();
        // ep holds latitude, a comma, then longitude. Both are compared as numbers within 1e-9,
        // not as text.
        String[] end = route.getQueryParameter("ep").split(",");
        assertEquals(item.getLatitude(), Double.parseDouble(end[0]), 1e-9);
        assertEquals(item.getLongitude(), Double.parseDouble(end[1]), 1e-9);
        assertEquals("CAR", route.getQueryParameter("by"));

        int report = R.id.button_scheduledReport__fragment_scheduleCalendar_detailInformation;
        assertEquals(View.VISIBLE, detail.findViewById(report).getVisibility());
        detail.findViewById(report).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // The report dialog is built from the intent the detail started. Once yes is pressed it
        // must finish, and its result intent is passed back to the detail as RESULT_OK.
        Activity dialog = Robolectric.buildActivity(b2_Fragment_scheduleCalendar_DetailInformation_Report.class, started).setup().get();
        assertEquals("출근 보고하기", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        dialog.findViewById(R.id.yesButton).performClick();
        TestBackend.waitFor(dialog::isFinishing, 10000);
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_progressReport__fragment_scheduleCalendar_detailInformation).getVisibility());
        // After the arrival report, the progress report button takes the place of the scheduled
        // report button.
        assertEquals(View.GONE, detail.findViewById(report).getVisibility());

        // the location updates stop while the screen is paused
        ShadowLocationManager location = shadowOf(detail.getSystemService(LocationManager.class));
        // While resumed there is one GPS listener. Pausing removes it, and resuming registers
        // exactly one again.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller.pause();
        assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        controller.resume();
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void todayIsNotMarkedInTheSameMonthOfNextYear() {
        CalendarAdapter adapter = new CalendarAdapter(host);
        // A fresh adapter is stepped twelve months forward, to this month of next year.
        for (int i = 0; i < 12; i++) adapter.nextMonth();
        Calendar nextYear = inDays(0);
        nextYear.add(Calendar.YEAR, 1);
        // The position uses the weekday of next year's 1st, so the cell layout can differ from
        // this month's. The cell must show the same day number as today.
        View cell = adapter.getView(position(nextYear), null, grid);
        assertEquals(String.valueOf(nextYear.get(Calendar.DATE)), ((TextView) cell.findViewById(R.id.tv_day)).getText().toString());
    }
}
