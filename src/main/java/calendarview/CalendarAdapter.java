/*
 * month is kept on the first day of the shown month; firstCell turns its weekday into the number
 * of leading blank cells, dayAt maps a grid position to a day, and getView combines that day with
 * today, the fragment's static selection and calendarState to style each cell. showPreviousMonth,
 * showNextMonth and setCalendarState only change fields, so the caller has to refresh the grid
 * afterwards.
 */
package calendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.home_cleaning.calendar.b2_Fragment_scheduleCalendar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The HC calendar: one month in 6 rows of 7 days, Sunday first, blank cells before and after the
 * month. Today reads "오늘". The chosen day (b2_Fragment_scheduleCalendar.selectedMonth and
 * selectedDay; today before any choice) shows bg_day. A day can be chosen only when the server's
 * calendar state holds it with a value of 0 or more; any other day is covered by dimmed_dayslot.
 */
public class CalendarAdapter extends BaseAdapter {

    /**
     * Six rows of seven fit any month: the longest case, 31 days starting on Saturday, fills 6 +
     * 31 = 37 cells.
     */
    private static final int CELLS = 42;

    private final Context context;
    private final Calendar month = Calendar.getInstance();
    private HashMap<String, Integer> calendarState = new HashMap<>();

    public CalendarAdapter(Context context) {
        this.context = context;
        // Pinned to day 1 so DAY_OF_WEEK gives the month's first weekday and adding months never
        // clamps a day such as the 31st.
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void showPreviousMonth() {
        month.add(Calendar.MONTH, -1);
    }

    public void showNextMonth() {
        month.add(Calendar.MONTH, 1);
    }

    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    /**
     * 0 for January.
     */
    public int getMonth() {
        return month.get(Calendar.MONTH);
    }

    public void setCalendarState(HashMap<String, Integer> calendarState) {
        this.calendarState = calendarState;
    }

    private int firstCell() {
        // Calendar.SUNDAY is 1, so a month starting on Wednesday (4) has 3 blank cells before day
        // 1.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * The cell of today in the month shown.
     */
    public int getTodayPosition() {
        // Today the 15th in a month beginning on Wednesday gives 3 + 15 - 1 = 17.
        return firstCell() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }

    /**
     * The day of the month in a cell, or 0 for a blank cell.
     */
    private int dayAt(int position) {
        // With firstCell 3, position 3 gives day 1 and position 2 gives 0; in a 30-day month
        // position 33 gives 31, past the end, so 0.
        int day = position - firstCell() + 1;
        return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
    }

    /**
     * Whether a day can be chosen: its state is known and not negative.
     */
    private boolean isSelectable(int day) {
        // Keys are year, one-based month and day, zero padded: month index 2 and day 5 end in
        // "0305".
        String key = String.format(Locale.US, "%04d%02d%02d", getYear(), getMonth() + 1, day);
        // With no map every day counts as unknown and is dimmed.
        Integer state = calendarState == null ? null : calendarState.get(key);
        return state != null && state >= 0;
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public Object getItem(int position) {
        return dayAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.b2_calendar_day_cell, parent, false);
        }
        TextView dayText = view.findViewById(R.id.day);
        View selected = view.findViewById(R.id.bg_day);
        View dimmed = view.findViewById(R.id.dimmed_dayslot);

        int day = dayAt(position);
        Calendar today = Calendar.getInstance();
        boolean isToday = day == today.get(Calendar.DAY_OF_MONTH) && getMonth() == today.get(Calendar.MONTH)
                && getYear() == today.get(Calendar.YEAR);
        // selectedMonth is one-based, so 0 means nothing chosen yet and today is marked instead.
        boolean isChosen = b2_Fragment_scheduleCalendar.selectedMonth == 0
                ? isToday
                : day == b2_Fragment_scheduleCalendar.selectedDay && getMonth() + 1 == b2_Fragment_scheduleCalendar.selectedMonth;

        dayText.setText(day == 0 ? "" : isToday ? "오늘" : String.valueOf(day));
        if (day != 0 && isChosen) {
            dayText.setTextColor(Color.WHITE);
        } else {
            // Column 0 is Sunday and gets red text unless the day is chosen; blank cells get the
            // same colours but no text.
            dayText.setTextColor(Color.parseColor(position % 7 == 0 ? "#FF0000" : "#444444"));
        }
        selected.setVisibility(day != 0 && isChosen ? View.VISIBLE : View.GONE);
        dimmed.setVisibility(day != 0 && !isSelectable(day) ? View.VISIBLE : View.GONE);
        return view;
    }
}
