/*
 * Shows a month calendar grid, a bar of time slots for the chosen day and a reservation list, all
 * filled from the HouseClean.getCleanerScheduleByNDays cloud function. onCreateView binds the
 * views and adapters. onResume clears the slot bar, loads with range "nDays" and attaches the
 * listeners, and onPause drops the cached calendar state, so grid taps are refused until the next
 * load returns. Tapping a day records selectedYear, selectedMonth and selectedDay, highlights the
 * cell and reloads with "single"; until then, today's date is sent. The month controls switch only
 * between the current and the next month, and submit opens c_b2_workingtime with the date as
 * yyyyMMdd.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.home_cleaning.calendar.calendar_gridview.b2_Fragment_CustomGridView;

import app.booking.AppDialogBuilder;
import app.booking.ReservationInfo;
import calendarview.CalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import reservation.ReservationAdapter;
import reservation.ReservationItem;

public class b2_Fragment_scheduleCalendar extends Fragment {

    private View rootView;
    private RelativeLayout goToTodayLayout;
    RelativeLayout nextMonthLayout;
    TextView monthTitleText;
    b2_Fragment_CustomGridView calendarGrid;
    private ImageView leftYearArrow, leftMonthArrow, rightMonthArrow, rightYearArrow;
    /**
     * Grid position of the highlighted cell. On the first pick it is replaced by the adapter's
     * today position before the old highlight is cleared.
     */
    private int selectedCellIndex = 41;
    /**
     * Static and public, so it outlives the fragment instance. bindViews resets it together with
     * selectedMonth.
     */
    public static int selectedDay = 41;
    /**
     * 1-based month of the chosen day, where 0 means no day has been chosen yet and today is sent
     * instead of formatDate(true).
     */
    public static int selectedMonth;
    CalendarAdapter calendarAdapter;
    /**
     * displayYear and displayMonth mirror the adapter after updateMonthTitle, and displayMonth is
     * 0-based like Calendar.MONTH.
     */
    private int displayYear, displayMonth, selectedYear;
    private Button submitButton;
    private LinearLayout emptyStateLayout, reservationListLayout;
    /**
     * Merged state from every load since the last onPause. Null means no load has returned, and
     * grid taps then only show an error.
     */
    private HashMap<String, Integer> calendarState;
    private String today;
    private RecyclerView reservationList;
    private ReservationAdapter reservationAdapter;
    private RecyclerView.LayoutManager listLayoutManager;
    private List<ReservationItem> reservations;
    /**
     * applyBarPairs shows cells from..to-1 between two coloured labels, so cell i lies after label
     * i, which gives 15 cells for 16 labels.
     */
    private View[] dayCells;
    private TextView[] dayLabels;

    private void disableSubmitButton() {
        submitButton.setBackgroundResource(R.drawable.btn_cleaner_cancel);
        submitButton.setTextColor(getResources().getColor(R.color.btn_cleaner_green));
        submitButton.setClickable(false);
    }

    private void bindViews() {
        // On first creation displayYear is still 0 here, so formatDate falls back to the current
        // year, giving today's date.
        today = formatDate(false);
        goToTodayLayout = rootView.findViewById(R.id.today_btn);
        nextMonthLayout = rootView.findViewById(R.id.next_month_layout);
        monthTitleText = rootView.findViewById(R.id.month_tv);
        calendarGrid = rootView.findViewById(R.id.calendar_grid);
        calendarGrid.setExpanded(true);
        calendarAdapter = new CalendarAdapter(getActivity());
        submitButton = rootView.findViewById(R.id.submit_btn);
        emptyStateLayout = rootView.findViewById(R.id.reservation_empty_state);
        reservationList = rootView.findViewById(R.id.reservation_list);
        listLayoutManager = new LinearLayoutManager(getActivity());
        reservationList.setLayoutManager(listLayoutManager);
        reservationListLayout = rootView.findViewById(R.id.reservation_list_layout);

        // Clears any earlier choice each time the view is built.
        selectedMonth = 0;
        selectedDay = 41;

        leftYearArrow = rootView.findViewById(R.id.left_year_arrow);
        leftMonthArrow = rootView.findViewById(R.id.left_month_arrow);
        rightMonthArrow = rootView.findViewById(R.id.right_month_arrow);
        rightYearArrow = rootView.findViewById(R.id.right_year_arrow);

        // The ids ending a to e fill indexes 10 to 14.
        dayCells = new View[15];
        dayCells[ 0] = rootView.findViewById(R.id.day_cell_0);
        dayCells[ 1] = rootView.findViewById(R.id.day_cell_1);
        dayCells[ 2] = rootView.findViewById(R.id.day_cell_2);
        dayCells[ 3] = rootView.findViewById(R.id.day_cell_3);
        dayCells[ 4] = rootView.findViewById(R.id.day_cell_4);
        dayCells[ 5] = rootView.findViewById(R.id.day_cell_5);
        dayCells[ 6] = rootView.findViewById(R.id.day_cell_6);
        dayCells[ 7] = rootView.findViewById(R.id.day_cell_7);
        dayCells[ 8] = rootView.findViewById(R.id.day_cell_8);
        dayCells[ 9] = rootView.findViewById(R.id.day_cell_9);
        dayCells[10] = rootView.findViewById(R.id.day_cell_a);
        dayCells[11] = rootView.findViewById(R.id.day_cell_b);
        dayCells[12] = rootView.findViewById(R.id.day_cell_c);
        dayCells[13] = rootView.findViewById(R.id.day_cell_d);
        dayCells[14] = rootView.findViewById(R.id.day_cell_e);

        dayLabels = new TextView[16];
        dayLabels[ 0] = rootView.findViewById(R.id.sun_hour_9);
        dayLabels[ 1] = rootView.findViewById(R.id.sun_hour_13);
        dayLabels[ 2] = rootView.findViewById(R.id.sun_hour_18);
        dayLabels[ 3] = rootView.findViewById(R.id.mon_hour_9);
        dayLabels[ 4] = rootView.findViewById(R.id.mon_hour_13);
        dayLabels[ 5] = rootView.findViewById(R.id.mon_hour_18);
        dayLabels[ 6] = rootView.findViewById(R.id.tue_hour_9);
        dayLabels[ 7] = rootView.findViewById(R.id.tue_hour_13);
        dayLabels[ 8] = rootView.findViewById(R.id.tue_hour_18);
        dayLabels[ 9] = rootView.findViewById(R.id.wed_hour_9);
        dayLabels[10] = rootView.findViewById(R.id.wed_hour_13);
        dayLabels[11] = rootView.findViewById(R.id.wed_hour_18);
        dayLabels[12] = rootView.findViewById(R.id.thu_hour_9);
        dayLabels[13] = rootView.findViewById(R.id.thu_hour_13);
        dayLabels[14] = rootView.findViewById(R.id.thu_hour_18);
        dayLabels[15] = rootView.findViewById(R.id.sat_hour_7);

    }

    /**
     * Builds yyyyMMdd with zero padding, e.g. month 3 and day 5 give "0305" after the year.
     * Calendar.MONTH is 0-based, hence +1; with a chosen date the year is the one it was chosen in.
     */
    private String formatDate(boolean hasSelectedDate) {
        int yearFormat = hasSelectedDate ? selectedYear : displayYear;

        // 0 means no year has been set yet, so the current year is used.
        if (yearFormat == 0) yearFormat = Calendar.getInstance().get(Calendar.YEAR);

        String year = String.valueOf(yearFormat);
        // Without a chosen date, the month and day always come from today and only the year comes
        // from the fields.
        int monthFormat = hasSelectedDate ? selectedMonth : Calendar.getInstance().get(Calendar.MONTH) + 1;
        String month = monthFormat < 10 ? "0" + monthFormat : "" + monthFormat;
        int dayFormat = hasSelectedDate ? selectedDay : Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String day = dayFormat < 10 ? "0" + dayFormat : "" + dayFormat;

        return year + month + day;
    }

    /**
     * Called from every onResume. Each setOn...Listener call replaces the previous listener, so
     * listeners do not pile up.
     */
    private void setListeners() {
        goToTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int month = displayMonth;

                // Adding 12 when the shown year differs lets January of next year match December:
                // displayMonth 0 becomes 12, which equals current month 11 plus 1.
                if (displayYear != Calendar.getInstance().get(Calendar.YEAR))
                    month += 12;

                // This matches only while the next month is shown, so the button steps back from
                // next month to the current one, and the arrows are then set for the current-month
                // view.
                if (month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                    calendarAdapter.showPreviousMonth();
                    calendarAdapter.notifyDataSetChanged();
                    updateMonthTitle();
                    leftYearArrow.setVisibility(View.VISIBLE);
                    leftMonthArrow.setVisibility(View.GONE);
                    rightMonthArrow.setVisibility(View.GONE);
                    rightYearArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        nextMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current month may advance, so at most one month ahead can be reached.
                if (displayMonth == Calendar.getInstance().get(Calendar.MONTH)) {
                    calendarAdapter.showNextMonth();
                    calendarAdapter.notifyDataSetChanged();
                    updateMonthTitle();
                    leftYearArrow.setVisibility(View.GONE);
                    leftMonthArrow.setVisibility(View.VISIBLE);
                    rightMonthArrow.setVisibility(View.VISIBLE);
                    rightYearArrow.setVisibility(View.GONE);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableSubmitButton();

                // An unset month means no day was tapped, so today's date is sent.
                String selectedDate = selectedMonth == 0 ? today : formatDate(true);
                Intent workingTimeIntent = new Intent(getActivity(), c_b2_workingtime.class);
                workingTimeIntent.putExtra("selectedDate", selectedDate);
                startActivity(workingTimeIntent);
            }
        });

        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are refused until a load has filled calendarState, for example after
                // onPause cleared it and before onResume's load returns.
                if (calendarState == null) {
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.cleaner_error_retrieving_schedule), Toast.LENGTH_SHORT).show();
                } else {
                    View dimmerView = view.findViewById(R.id.dimmed_dayslot);
                    TextView dayTextView = (TextView) view.findViewById(R.id.day);
                    ImageView backgroundImageView = (ImageView) view.findViewById(R.id.bg_day);

                    // Empty cells and dimmed cells cannot be selected.
                    if (!dayTextView.getText().toString().equals("") && dimmerView.getVisibility() != View.VISIBLE) {
                        // Clears the slot bar before the reload paints the pairs for the new day.
                        resetDayCells();
                        // Tapping the highlighted cell again in the same month skips
                        // re-highlighting but still reloads.
                        if (position != selectedCellIndex || selectedMonth != displayMonth + 1) {
                            // Before the first pick the highlight sits on today, so that is the
                            // cell to restore.
                            if (selectedMonth == 0)
                                selectedCellIndex = calendarAdapter.getTodayPosition();

                            TextView oldText = (TextView) parent.getChildAt(selectedCellIndex).findViewById(R.id.day);
                            ImageView oldImage = (ImageView) parent.getChildAt(selectedCellIndex).findViewById(R.id.bg_day);

                            // The restored cell gets red text in the first column and dark grey
                            // elsewhere: position 14 becomes red and 15 grey.
                            if (selectedCellIndex % 7 == 0) {
                                oldText.setTextColor(Color.parseColor("#FF0000"));
                                oldImage.setVisibility(View.GONE);
                            } else {
                                oldText.setTextColor(Color.parseColor("#444444"));
                                oldImage.setVisibility(View.GONE);
                            }

                            selectedCellIndex = position;
                            selectedYear = displayYear;
                            // Stored 1-based, which also marks that a day has been chosen.
                            selectedMonth = displayMonth + 1;

                            // A cell showing the today label instead of a number takes today's day
                            // of month, because parseInt cannot read that label.
                            if (!dayTextView.getText().toString().equals("오늘")) {
                                selectedDay = Integer.parseInt(dayTextView.getText().toString());
                            } else {
                                selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            }

                            dayTextView.setTextColor(Color.WHITE);
                            backgroundImageView.setVisibility(View.VISIBLE);
                        }

                        // Reloads with range "single", sending the newly chosen date.
                        loadSchedule("single");
                    }
                }
            }
        });
    }

    /**
     * Must run after each change of the adapter's month, so the month controls and formatDate see
     * the shown month. The title adds 1 to the 0-based month.
     */
    private void updateMonthTitle() {
        displayYear = calendarAdapter.getYear();
        displayMonth = calendarAdapter.getMonth();
        monthTitleText.setText(displayYear + "년 " + (displayMonth + 1) + "월");
    }

    private void enableSubmitButton() {
        submitButton.setBackgroundResource(R.drawable.btn_cleaner_confirm);
        submitButton.setTextColor(getResources().getColor(R.color.appWhite));
        submitButton.setClickable(true);
    }

    /**
     * Hides every bar cell and greys the labels paired with them in the loop.
     */
    private void resetDayCells() {
        for (int i = 0; i < 15; i++) {
            dayCells[i].setVisibility(View.GONE);
            dayLabels[i].setTextColor(getResources().getColor(R.color.label_gray));
        }

        // Label 15 has no cell of its own, so the loop does not reach it.
        dayLabels[15].setTextColor(getResources().getColor(R.color.label_gray));
    }

    /**
     * Skipped when the fragment is detached, because getContext is then unusable, or when the
     * response had no pairs.
     */
    private void applyBarPairs(ArrayList<HashMap<String, Integer>> barPairs) {
        if (!isAdded() || barPairs == null) return;

        int selectedColor = ContextCompat.getColor(getContext(), R.color.appDisabledText);

        for (HashMap<String, Integer> pair : barPairs) {
            // Both ends are shifted down by 7: from 9 and to 12 colour labels 2 and 5 and show
            // cells 2, 3 and 4, and a pair with equal ends shows no cell.
            int fromIndex = pair.get("from") - 7;
            int toIndex = pair.get("to") - 7;

            dayLabels[fromIndex].setTextColor(selectedColor);
            dayLabels[toIndex].setTextColor(selectedColor);

            for (int i = fromIndex; i < toIndex; i++)
                dayCells[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables submit after an earlier tap, clears the bar and starts an "nDays" load. The
     * listeners are attached afterwards, but grid taps still wait on calendarState.
     */
    @Override
    public void onResume() {
        super.onResume();
        _StarterApplication application = (_StarterApplication) getActivity().getApplication();
        enableSubmitButton();
        resetDayCells();
        loadSchedule("nDays");
        setListeners();
    }

    /**
     * Sends the chosen date, or today when none is chosen, together with the range name passed in.
     */
    public void loadSchedule(String display) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("version", "20180205");

        String selectedDate = selectedMonth == 0 ? today : formatDate(true);

        parameters.put("scheduleDate", selectedDate);
        parameters.put("calendarStateRange", display);

        // The progress dialog stays up until the callback, which dismisses it on both success and
        // failure.
        MaterialDialog progressDialog = new AppDialogBuilder(getContext()).content(R.string.progress_retrieve).show();

        ParseCloud.callFunctionInBackground("HouseClean.getCleanerScheduleByNDays", parameters, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> map, ParseException e) {
                progressDialog.dismiss();

                if (e == null) {
                    HashMap<String, Integer> newCalendarState = (HashMap<String, Integer>) map.get("calendarState");

                    // The first response replaces a null state, using an empty map if none came
                    // back. Later responses merge key by key, so newer values overwrite and older
                    // keys survive, for example across an "nDays" load followed by a "single"
                    // load.
                    if (calendarState == null) {
                        calendarState = newCalendarState != null ? newCalendarState : new HashMap<>();
                        calendarAdapter.setCalendarState(calendarState);
                        calendarAdapter.notifyDataSetChanged();
                    } else if (newCalendarState != null){
                        for (String key : newCalendarState.keySet())
                            calendarState.put(key, newCalendarState.get(key));

                        calendarAdapter.setCalendarState(calendarState);
                        calendarAdapter.notifyDataSetChanged();
                    }

                    // When no pairs came, applyBarPairs returns at once and the bar stays as last
                    // cleared.
                    ArrayList<HashMap<String, Integer>> barPairs = (ArrayList<HashMap<String, Integer>>) map.get("barPairs");
                    applyBarPairs(barPairs);

                    //parse the reservations to get start time, end time and details
                    ArrayList<ReservationInfo> reservationInfos = (ArrayList<ReservationInfo>) map.get("reservations");

                    // A missing or empty list shows the empty-state layout instead.
                    if (reservationInfos != null && !reservationInfos.isEmpty()) {
                        List<ReservationItem> reservationItems = new ArrayList<ReservationItem>();

                        for (ReservationInfo r : reservationInfos) {
                            // A reservation without a location gets 0.0 for both coordinates.
                            Double latitude = 0.0;
                            Double longitude = 0.0;
                            String startTime = r.getStartTime();
                            String endTime = r.getEndTime();
                            String consumerName = r.getConsumerName();
                            String address = r.getAddress();
                            int textColor = r.getTextColor();
                            String buttonText = r.getButtonText();
                            int progress = r.getProgress();
                            String reservationId = r.getReservationId();
                            ParseGeoPoint geoPoint = r.getLocation();

                            if (geoPoint != null) {
                                latitude = geoPoint.getLatitude();
                                longitude = geoPoint.getLongitude();
                            }

                            String name = r.getDetailedInfoConsumerName();
                            String phone = r.getPhone();
                            String time = r.getDetailedInfoTime();
                            String clean = r.getService();
                            String laundry = r.getLaundryText();
                            Boolean isLaundry = r.isLaundry();
                            String price = r.getProviderIncome();
                            String reportButtonText = r.getReportButtonText();
                            int reportProgress = r.getReportProgress();
                            boolean isPrevious = r.isPrevious();

                            reservationItems.add(new ReservationItem(
                                    startTime,
                                    endTime,
                                    consumerName,
                                    address,
                                    textColor,
                                    buttonText,
                                    progress,
                                    reservationId,
                                    latitude,
                                    longitude,
                                    name,
                                    phone,
                                    time,
                                    clean,
                                    laundry,
                                    isLaundry,
                                    price,
                                    reportButtonText,
                                    reportProgress,
                                    isPrevious
                            ));
                        }

                        emptyStateLayout.setVisibility(View.GONE);
                        reservationListLayout.setVisibility(View.VISIBLE);

                        // A new adapter replaces the one set in onCreateView on every successful
                        // load.
                        reservationAdapter = new ReservationAdapter(getActivity(), reservationItems);
                        reservationList.setAdapter(reservationAdapter);
                        reservationAdapter.notifyDataSetChanged();
                    } else {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        reservationListLayout.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the previous state, bar and list stay unchanged, and the toast is
                    // skipped once the fragment is detached.
                    if (isAdded()) Toast.makeText(getActivity(), getString(R.string.error_retrieving_your_reservation), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, attaches the grid adapter and takes the title from the adapter's
        // starting month before any load. The list starts empty until loadSchedule swaps its
        // adapter.
        rootView = inflater.inflate(R.layout.b2_scheduleactivity_calendar_lpayout_facebook, container, false);
        bindViews();
        calendarGrid.setAdapter(calendarAdapter);
        updateMonthTitle();
        reservations = new ArrayList<ReservationItem>();
        reservationAdapter = new ReservationAdapter(getActivity(), reservations);
        reservationList.setAdapter(reservationAdapter);
        reservationList.setNestedScrollingEnabled(false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the next load rebuild the state instead of merging into it, and blocks grid taps
        // until then.
        calendarState = null;
    }
}
