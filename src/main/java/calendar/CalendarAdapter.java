/*
 * Backs a seven-column month grid: it lays out one month as 42 day numbers, builds a cell view for
 * each, and marks today, the selected day, a date window and per-day schedule states. The
 * constructor runs init, which puts the shared Calendar on day 1 of the current month, fills the
 * cells and computes the window from today to the end of the month three months ahead. nextMonth
 * and previousMonth move that Calendar and must call refreshMonth before fillCells, because
 * fillCells reads the offset and day count that refreshMonth derives. getView then reads cells,
 * schedules and the static selection held by b2_Fragment_scheduleCalendar.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.move_cleaning.calendar.b2_Fragment_scheduleCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarAdapter extends BaseAdapter {

    Context context;

    /**
     * Grid index of the highlighted cell; getView sets it to today's index when no month is
     * selected, and month changes reset it to 41, the last index.
     */
    private int selectedPosition;

    /**
     * Column of the 1st of the month, 0 for Sunday through 6 for Saturday, as produced by
     * mapDayOfWeek.
     */
    int firstDayOffset;

    int daysInMonth;

    int month;

    int year;

    /**
     * Shared cursor that refreshMonth keeps on day 1 of the displayed month; nextMonth and
     * previousMonth step it by one month.
     */
    Calendar calendar;
    /**
     * Today and the last in-range date, both as yyyyMMdd integers so that date order matches
     * numeric order; set by initDateRange.
     */
    int todayDate;
    int maxDate;

    /**
     * 42 slots, six weeks of seven days; 0 marks a blank slot before the 1st or after the last
     * day.
     */
    Integer[] cells;
    /**
     * Each map is read for a yyyyMMdd string under scheduleDate and an Integer under
     * availableState; when this is null, getView leaves cell states untouched.
     */
    ArrayList<HashMap<String, Object>> schedules;
    private int columnCount = 7;
    public CalendarAdapter(Context context) {
        super();
        this.context = context;

        init();
    }
    /**
     * Maps Calendar's 1-based weekday constants (SUNDAY is 1) to 0-based grid columns with Sunday
     * first, so Calendar.SUNDAY gives 0 and Calendar.SATURDAY gives 6.
     */
    private int mapDayOfWeek(int src) {
        int target = 0;
        switch (src) {
            case Calendar.SUNDAY:
                target = 0;
                break;
            case Calendar.MONDAY:
                target = 1;
                break;
            case Calendar.TUESDAY:
                target = 2;
                break;
            case Calendar.WEDNESDAY:
                target = 3;
                break;
            case Calendar.THURSDAY:
                target = 4;
                break;
            case Calendar.FRIDAY:
                target = 5;
                break;
            case Calendar.SATURDAY:
                target = 6;
                break;

        }
        return target;
    }
    /**
     * Days in the given 0-based month; February follows the Gregorian leap rule, so a year
     * divisible by 4 gets 29 unless it is divisible by 100 and not by 400, which gives 28.
     */
    private int daysInMonth(int year, int month) {

        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            case Calendar.FEBRUARY:
            default:
                return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29 : 28;
        }

    }
    private void init() {

        // Allocated before refreshMonth and fillCells run, because fillCells writes into it.
        cells = new Integer[42];
        calendar = Calendar.getInstance();

        refreshMonth();
        fillCells();
        initDateRange();
    }

    public int getMonth() {

        return this.month; // month : 0 - 11
    }

    public int getYear() {
        return year;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void refreshMonth() {

        // Moving to day 1 makes DAY_OF_WEEK report the weekday of the month's first day, and it
        // leaves the shared calendar on day 1.
        calendar.set(Calendar.DATE, 1);
        firstDayOffset = mapDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH); // 0 - 11

        this.daysInMonth = daysInMonth(this.year, this.month);
    }

    @Override
    public int getCount() {
        return cells.length;
    }

    @Override
    public Object getItem(int position) {
        return cells[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A fresh cell is inflated on every call; the view argument is not reused.
        CalendarCell calendarCell = new CalendarCell(context);

        //Getting day TextView

        TextView tv_day = calendarCell.findViewById(R.id.tv_day);
        ImageView imageView = calendarCell.findViewById(R.id.ball);

        // Blank slots hold 0, which setDate turns into empty text.
        String date = cells[position].toString();
        calendarCell.setDate(Integer.parseInt(date));

        int row = position / columnCount;

        // Column 0 is Sunday, drawn in red.
        if (position % columnCount == 0) { // 일요일
            calendarCell.dayText.setTextColor(context.getResources().getColor(R.color.red01));
        }

        long now = System.currentTimeMillis();
        Date date1 = new Date(now);

        //나타내고 싶은 날짜  형식 지정
        SimpleDateFormat sdfNow = new SimpleDateFormat("dd");
        SimpleDateFormat SM = new SimpleDateFormat("MM");

        //현재 날짜 구함
        String formatDate = sdfNow.format(date1);
        // dd is zero-padded, so a single-digit day drops its leading zero to match the unpadded
        // text in the cell; for example 07 becomes 7.
        int intDatAll = Integer.parseInt(formatDate);
        if (intDatAll < 10) {
            formatDate = formatDate.substring(1, 2);

        }

        String MonthNow = SM.format(date1);

        // month is 0-based; CalMonth is the 1-based month padded to two digits, e.g. month 2 gives
        // 3 and then 03, matching the MM format.
        int calMonts = month + 1;
        String CalMonth = String.valueOf(calMonts);
        if (calMonts < 10) {
            CalMonth = "0" + calMonts;
        }
        // 달력칸의 날짜와 오늘 날짜가 일치 할 경우
        if (calendarCell.getDate().equals(formatDate) && CalMonth.equals(MonthNow)
                && year == Calendar.getInstance().get(Calendar.YEAR)) {
                // Today's cell, matched on day text, month and year, gets the today label; it is
                // highlighted and stored as selectedPosition only while the fragment's
                // selectedMonth is 0.
                tv_day.setText("오늘");
            if(b2_Fragment_scheduleCalendar.selectedMonth == 0){
                tv_day.setTextColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                selectedPosition = position;
            }


        }

        // The fragment's selectedMonth is 1-based like calMonts; blank slots hold 0, so they only
        // match a selectedDay of 0.
        if(calMonts == b2_Fragment_scheduleCalendar.selectedMonth && cells[position].intValue() == b2_Fragment_scheduleCalendar.selectedDay ){
            tv_day.setTextColor(Color.WHITE);
            imageView.setVisibility(View.VISIBLE);
        }


        calendarCell.setBackgroundColor(context.getResources().getColor(R.color.main_color));
        int cellDay;

        // The today label has replaced the number, so the day comes from the clock instead; a
        // blank cell gets 100 so that its built date falls outside the range.
        if(calendarCell.getDate().equals("오늘")){
            cellDay =  Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        else if(calendarCell.getDate().equals("")){
            cellDay = 100;
        }
        else{
            cellDay = Integer.parseInt(calendarCell.getDate());
        }


        // Builds a yyyyMMdd key, e.g. day 7 of March becomes the year followed by 0307; for a
        // blank cell, 100 yields nine digits, which is larger than maxDate, so the range test
        // fails.
        String cellDateText = null;
        if(cellDay < 10){

            cellDateText = String.valueOf(year) + CalMonth + "0" + String.valueOf(cellDay);

        }else{

            cellDateText = String.valueOf(year) + CalMonth + String.valueOf(cellDay);

        }
        int  cellDate;
        if(calendarCell.getDate().equals("오늘")){
            cellDate = todayDate;
        }else{
            cellDate = Integer.parseInt(cellDateText);
        }

        // Only dates from today through maxDate hide the background overlay and get a schedule
        // state.
        if(cellDate >= todayDate && cellDate <= maxDate){
            calendarCell.findViewById(R.id.background).setVisibility(View.GONE);
            if(schedules != null){
                if(!schedules.toString().equals("[]")) {
                    // Stops at the first entry whose scheduleDate matches; entries checked before
                    // the match set state 0, so a cell with no match ends at 0.
                    for (HashMap<String, Object> hash : schedules) {
                        if (hash.get("scheduleDate").equals(cellDateText)) {
                            calendarCell.setHoliday((Integer) hash.get("availableState"));
                            break;
                        } else {
                            calendarCell.setHoliday(0);
                        }
                    }
                }else{
                    calendarCell.setHoliday(0);
                }
            }
        }

        return calendarCell;
    }
    /**
     * Slot i holds i + 1 - firstDayOffset when that value lies within the month, else 0; with the
     * 1st on a Wednesday (offset 3), slots 0 to 2 are 0 and slot 3 is 1.
     */
    public void fillCells() {
        for (int i = 0; i < 42; i++) {
            int temp = i + 1 - firstDayOffset;

            if (temp < 1 || temp > daysInMonth) {
                cells[i] = 0;
            } else if (temp >= 1 && temp <= daysInMonth) {
                cells[i] = temp;
            }
        }
    }
    public void nextMonth() {

        calendar.add(Calendar.MONTH, 1);
        refreshMonth();
        fillCells();
        // Resets the highlighted index to the last slot for the new month.
        selectedPosition = 41;

    }
    public void setSchedules(ArrayList<HashMap<String, Object>> schedules){
        this.schedules = schedules;
    }
    public void previousMonth() {
        calendar.add(Calendar.MONTH, -1);
        refreshMonth();
        fillCells();
        selectedPosition = 41;
    }
    /**
     * maxDate is the year and month three months ahead with day 31 appended, so every day of that
     * month compares at or below it; todayDate is today's yyyyMMdd value.
     */
    public void initDateRange(){
        Calendar calTodate = Calendar.getInstance();
        SimpleDateFormat toDateForm = new SimpleDateFormat("yyyyMMdd");
        String today =  toDateForm.format(calTodate.getTime());
        todayDate = Integer.parseInt(today);

        Calendar caldate = Calendar.getInstance();
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
        caldate.add(Calendar.MONTH, 3);
        today =  dateForm.format(caldate.getTime());
        maxDate = Integer.parseInt(today.substring(0,6)+"31");
    }
}
