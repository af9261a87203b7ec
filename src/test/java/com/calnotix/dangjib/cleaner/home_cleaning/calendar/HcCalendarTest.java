/*
 * Tests the HC calendar fragment against the stub backend. Each test signs in as the HC provider
 * and signs out locally afterwards. Two tests host the fragment in a bare AppCompatActivity and
 * wait until today's visits are listed. They then click grid cells and buttons and read the
 * started intents to check the chosen day and its visits. The third test builds a CalendarAdapter
 * on its own and feeds it a state map keyed by yyyyMMdd strings, to check how each state value
 * draws a day cell.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.home_cleaning.reservation.c_b1_DetailInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import calendarview.CalendarAdapter;
import reservation.ReservationItem;

/** The HC calendar tab against the stub backend, as the seeded HC provider (today's visit HC-0001, 9:00-13:00). */
@RunWith(RobolectricTestRunner.class)
public class HcCalendarTest {

    @Before
    public void setUp() {
        TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    private static String ymd(Calendar day) {
        // Gives a four-digit year followed by a two-digit month and a two-digit day, with no
        // separators. Both the state map keys and the selectedDate extra use this form.
        return String.format(Locale.US, "%1$tY%1$tm%1$td", day);
    }

    /** Lays the grid out so that its cells exist, and returns one. */
    private static View cell(GridView grid, int position) {
        // The width is exact at 700 and the height is unspecified, so the grid measures tall
        // enough for every row. After layout, the child index equals the adapter position, because
        // nothing has scrolled.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 700, grid.getMeasuredHeight());
        return grid.getChildAt(position);
    }

    /** Opens the calendar tab in the host and waits for today's visits to be listed. */
    private static b2_Fragment_scheduleCalendar openWithTodaysVisits(AppCompatActivity host) {
        b2_Fragment_scheduleCalendar fragment = new b2_Fragment_scheduleCalendar();
        // commitNow attaches the fragment synchronously, so getView() is not null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.reservation_list);
        // The visits load asynchronously. The wait ends once the list adapter has at least one
        // row.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0, 20000);
        return fragment;
    }

    @Test
    public void calendarShowsTheDaysHoursAndVisitsAndOpensThem() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        b2_Fragment_scheduleCalendar fragment = openWithTodaysVisits(host);
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.reservation_list);

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The month in the header is not zero-padded.
        assertEquals(today.get(Calendar.YEAR) + "년 " + (today.get(Calendar.MONTH) + 1) + "월",
                ((TextView) root.findViewById(R.id.month_tv)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.reservation_list_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.reservation_empty_state).getVisibility());
        // the visit's hours are on the bar (cell 2 is 9:00); 7:00 is off
        assertEquals(View.VISIBLE, root.findViewById(R.id.day_cell_2).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.day_cell_0).getVisibility());

        // A MeasureSpec of 0 is UNSPECIFIED. The layout that follows gives the RecyclerView a real
        // size, so the holder for position 0 is created.
        list.measure(0, 0);
        list.layout(0, 0, 700, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(c_b1_DetailInformation.class.getName(), detail.getComponent().getClassName());
        // The clicked visit reaches the detail screen as the serializable "intentItem" extra.
        assertEquals("HC-0001", ((ReservationItem) detail.getSerializableExtra("intentItem")).getReservationId());

        // tomorrow (or the 1st of next month) has no visit: the empty state shows
        GridView grid = root.findViewById(R.id.calendar_grid);
        // On the last day of the month, tomorrow falls in the next month, so the grid is moved
        // forward one month before the cell is picked.
        if (today.get(Calendar.DAY_OF_MONTH) == today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            root.findViewById(R.id.next_month_layout).performClick();
        }
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        Calendar first = (Calendar) tomorrow.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on a Sunday. The 1st therefore sits at its weekday offset (DAY_OF_WEEK
        // minus SUNDAY, 0 to 6), and day d sits d-1 cells later. For example, in a month that
        // starts on a Wednesday (offset 3), the 10th is at position 3+9 = 12.
        int position = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + tomorrow.get(Calendar.DAY_OF_MONTH) - 1;
        grid.performItemClick(cell(grid, position), position, position);
        TestBackend.waitFor(() -> root.findViewById(R.id.reservation_empty_state).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.GONE, root.findViewById(R.id.reservation_list_layout).getVisibility());
        // This confirms that the adapter now shows tomorrow's month, including when the earlier
        // click moved it forward.
        assertEquals(tomorrow.get(Calendar.MONTH), adapter.getMonth());

        root.findViewById(R.id.submit_btn).performClick();
        Intent workingTime = shadowOf(host).getNextStartedActivity();
        assertEquals(c_b2_workingtime.class.getName(), workingTime.getComponent().getClassName());
        // The working-time screen receives the chosen day, not today, as selectedDate.
        assertEquals(ymd(tomorrow), workingTime.getStringExtra("selectedDate"));
    }

    @Test
    public void aChosenDayKeepsItsYearWhenTheCalendarMovesToTheNextYear() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        b2_Fragment_scheduleCalendar fragment = openWithTodaysVisits(host);
        View root = fragment.getView();
        GridView grid = root.findViewById(R.id.calendar_grid);
        // Today's position comes from the adapter itself, so the grid's offset for the current
        // month does not have to be worked out here.
        int position = fragment.calendarAdapter.getTodayPosition();
        grid.performItemClick(cell(grid, position), position, position);
        // This assumes the click showed a dialog. It waits until the latest dialog has been
        // dismissed before moving the calendar.
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);

        // the next month shown is in the next year, as from December to January
        for (int i = 0; i < 11; i++) fragment.calendarAdapter.showNextMonth();
        // Eleven showNextMonth calls plus this click move the grid twelve months ahead, so the
        // month shown is always in a later year.
        root.findViewById(R.id.next_month_layout).performClick();
        root.findViewById(R.id.submit_btn).performClick();
        // The date sent is still today's full date, year included, even though the grid now shows
        // a later year.
        assertEquals(ymd(Calendar.getInstance()), shadowOf(host).getNextStartedActivity().getStringExtra("selectedDate"));
    }

    @Test
    public void dayStatesDimTheDaysThatCannotBeChosen() {
        // selectedMonth is a static field, so it is set explicitly here instead of keeping
        // whatever an earlier test left in it.
        b2_Fragment_scheduleCalendar.selectedMonth = 0;
        CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication());
        Calendar today = Calendar.getInstance();
        int cell = adapter.getTodayPosition();
        HashMap<String, Integer> state = new HashMap<>();
        // The map is handed over empty and filled later. The changes show up on each getView,
        // because the adapter is given this same map instance.
        adapter.setCalendarState(state);

        // State 2 marks today as selectable. The cell shows the today label with its background,
        // and the dimmed overlay is hidden.
        state.put(ymd(today), 2);
        View view = adapter.getView(cell, null, null);
        assertEquals("오늘", ((TextView) view.findViewById(R.id.day)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bg_day).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.dimmed_dayslot).getVisibility());
        state.put(ymd(today), 0);
        assertEquals(View.GONE, adapter.getView(cell, null, null).findViewById(R.id.dimmed_dayslot).getVisibility());
        state.put(ymd(today), -1);
        // State -1 dims the cell. A missing key also dims it, as the next check shows after
        // clear().
        assertEquals(View.VISIBLE, adapter.getView(cell, null, null).findViewById(R.id.dimmed_dayslot).getVisibility());
        state.clear();
        assertEquals(View.VISIBLE, adapter.getView(cell, null, null).findViewById(R.id.dimmed_dayslot).getVisibility());

        // the cell after the month's last day is blank
        int afterLast = cell - today.get(Calendar.DAY_OF_MONTH) + 1 + today.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The position after the last day is today's cell minus (day of month - 1), which gives
        // the cell of the 1st, plus the number of days in the month. For example, if today is the
        // 10th at cell 12 in a 30-day month, then the 1st is at 3 and the cell after the last day
        // is 33.
        assertEquals("", ((TextView) adapter.getView(afterLast, null, null).findViewById(R.id.day)).getText().toString());
    }
}
