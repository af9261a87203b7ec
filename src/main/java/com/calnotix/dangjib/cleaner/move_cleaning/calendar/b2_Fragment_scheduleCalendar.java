/*
 * Shows a provider's schedule as a month calendar, lets the provider mark a chosen day available
 * or unavailable, and shows the first reservation booked for that day. onCreateView inflates the
 * layout, wires the views and listeners, then asks Parse Cloud for the displayed month's schedule
 * and for the reservation on scheduleDate, which starts as today in yyyyMMdd form. Tapping a grid
 * cell moves the highlight, rewrites scheduleDate and reloads the reservation. The month arrows
 * shift the adapter within a window from the current month to three months ahead and reload the
 * schedule. Setting availability posts a state for scheduleDate, then reloads the schedule, whose
 * entry for that date decides which button is shown.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.calendar;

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

import androidx.fragment.app.Fragment;

import com.parse.DParse;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.calendar.calendar_gridview.b2_Fragment_CustomGridView;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import model.ReservationDetail2;

import calendar.CalendarAdapter;

/**
 * The grid selection lives both in instance fields and in the static selectedDay and
 * selectedMonth, so the static pair is shared by every instance of this fragment and by any code
 * that reads them.
 */
public class b2_Fragment_scheduleCalendar extends Fragment {


    /**
     * Map taken from the reservation's "details" entry in bindReservation and passed on inside
     * ReservationDetail2.
     */
    private HashMap<String, String> reservationDetails;
    /**
     * Grid index of the highlighted cell; the item click listener clears the highlight of the
     * child at this index before moving it. 41 is only the starting value, replaced by the
     * adapter's selected position on the first pick.
     */
    private int selectedPosition = 41;

    private RelativeLayout prevMonthLayout;
    private RelativeLayout nextMonthLayout;
    private TextView monthTitleText;
    private b2_Fragment_CustomGridView calendarGrid;
    private CalendarAdapter calendarAdapter;
    private View rootView;

    /**
     * Last month schedule list from MoveClean.getProviderSchedule; null until the first successful
     * load, and grid taps are refused with a toast while it is null.
     */
    private ArrayList<HashMap<String, Object>> providerSchedules;
    private ParseUser currentUser;
    /**
     * Object id of the user's moveCleanProvider pointer, set on each schedule load and sent with
     * availability posts; it stays null until the first load sets it.
     */
    private String providerId;
    /**
     * Year and zero-based month currently shown, copied from the adapter by updateMonthTitle and
     * loadProviderSchedule; the arrow listeners compare them with today's month.
     */
    private int displayYear;
    private int displayMonth;
    /**
     * Static, so shared across instances; initViews resets it to 41 and a grid pick sets it to the
     * tapped day of month.
     */
    public static int selectedDay = 41;
    /**
     * One-based month of the current pick (displayMonth + 1); 0 means no cell has been tapped
     * since initViews, which makes the click listener take its starting index from the adapter.
     */
    public static int selectedMonth;


    private ImageView prevArrowPrimary;
    private ImageView prevArrowAlt;
    private ImageView nextArrowPrimary;
    private ImageView nextArrowAlt;

    private LinearLayout buttonLayout;
    private Button availableButton;
    private Button unavailableButton;

    private RelativeLayout reservationLayout;
    private TextView serviceTypeText;
    private TextView customerNameText;
    private TextView addressText;

    /**
     * Day in yyyyMMdd form used by reservation queries and availability posts; today on creation,
     * then the last tapped cell.
     */
    private String scheduleDate;
    /**
     * Asks MoveClean.getReservation for scheduleDate and shows the first returned entry in the
     * reservation card, or hides the card on an empty list. The card text is filled here, while
     * bindReservation stores the full record for the detail screen. A failed call only shows a
     * toast, and only while the fragment is attached.
     */
    private void loadReservation() {
        HashMap params = new HashMap();
        params.put("scheduleDate", scheduleDate);
        ParseCloud.callFunctionInBackground("MoveClean.getReservation", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> returnData, ParseException e) {
                if (e == null) {
                    if(returnData.size() > 0){
                        reservationLayout.setVisibility(View.VISIBLE);
                        HashMap<String, Object> reservation = returnData.get(0);
                        // Cast to Integer, so a pyeong value of any other type stops this callback
                        // with a ClassCastException.
                        String pyeongText = String.valueOf(((Integer) reservation.get("pyeong")).intValue());
                        String serviceType;
                        // The service-type line is set only when isAdded() holds; otherwise
                        // serviceTypeText keeps its earlier text.
                        if(isAdded()){
                            int moveCleanType = (int) reservation.get("moveCleanType");
                            // 0, 1 and 2 map to the express, standard and thorough string
                            // resources; any other value leaves a blank label.
                            switch (moveCleanType) {
                                case 0:
                                    serviceType = getString(R.string.MOVE_CLEAN_EXPRESS_TYPE) + "청소 ";
                                    break;
                                case 1:
                                    serviceType = getString(R.string.MOVE_CLEAN_STANDARD_TYPE) + "청소 ";
                                    break;
                                case 2:
                                    serviceType = getString(R.string.MOVE_CLEAN_THOROUGH_TYPE) + "청소 ";
                                    break;
                                default:
                                    serviceType = " ";
                            }

                            serviceTypeText.setText(serviceType + "[" + pyeongText + "평]");
                        }
                        customerNameText.setText((String) reservation.get("userFullName") + " 고객님");
                        // The address entry is a map; only its byDong part goes on the card, while
                        // bindReservation builds the full address.
                        HashMap address = (HashMap) reservation.get("address");
                        addressText.setText((String) address.get("byDong"));
                       bindReservation(reservation);

                    }else{
                        // An empty result only hides the card; the reservation field keeps
                        // whatever bindReservation last stored.
                        reservationLayout.setVisibility(View.GONE);
                    }
                } else {
                    if(isAdded())  Toast.makeText(getActivity(), getString(R.string.ERROR16_DASHBOARD_LOAD_RESERVATIONS), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Values of the last bound reservation, kept so they can be packed into ReservationDetail2.
     */
    private String reservationId;
    private String userFullName;
    private String phone;
    private String bookedDateText;
    private String pyeongText;
    private String moveCleanTypeText;
    private String fullAddress;
    String memo;
    private String providerIncomeText;
    private double latitude;
    private double longitude;
    /**
     * Copies one reservation map into fields and formats the date, type, address, income and
     * location. It then stores the result as a ReservationDetail2 tagged with the opponent value,
     * which the card's click listener passes to the detail activity.
     */
    private void bindReservation(HashMap<String, Object> reservation) {
        reservationId = (String) reservation.get("reservationId");
        userFullName = (String) reservation.get("userFullName");
        phone = (String) reservation.get("phone");
        String bookedDate = (String) reservation.get("bookedDate");
        // bookedDate is read as yyyyMMdd by fixed offsets; a shorter string throws
        // StringIndexOutOfBoundsException.
        String yearItem = bookedDate.substring(0, 4);
        String monthItem = bookedDate.substring(4, 6);
        // Drops the month's leading zero for display. A month part of 03 parses to 3, so monthItem
        // becomes the single character at index 5, "3". The day part keeps its zero, e.g. 07.
        if (Integer.parseInt(monthItem) < 10) {
            monthItem = bookedDate.substring(5, 6);
        }
        String dayItem = bookedDate.substring(6, 8);

        String dayOfWeek;
        // Starts from the current instant and overwrites the year, the month (zero-based, hence
        // minus one) and the day; the time of day is left as is, which does not affect
        // DAY_OF_WEEK.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(yearItem));
        cal.set(Calendar.MONTH, Integer.parseInt(monthItem) - 1);
        cal.set(Calendar.DATE, Integer.parseInt(dayItem));
        // Maps the weekday to its one-character Korean label; DAY_OF_WEEK is always 1 to 7, and
        // the default only keeps dayOfWeek definitely assigned.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = "일";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "월";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "화";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "수";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "목";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "금";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "토";
                break;
            default:
                dayOfWeek = "";
        }
        // Month part 03 and day 07 give "3월 07일 (" followed by the weekday label and ")".
        bookedDateText = monthItem + "월 " + dayItem + "일 (" + dayOfWeek + ")";

        // String.valueOf takes the raw Object, so a missing pyeong gives the text "null" instead
        // of an exception.
        pyeongText = String.valueOf(reservation.get("pyeong"));

        // moveCleanTypeText is only reassigned while attached, so a detached fragment keeps the
        // previous reservation's type text.
        if(isAdded()){
            int moveCleanType = (int) reservation.get("moveCleanType");
            switch (moveCleanType) {
                case 0:
                    moveCleanTypeText = getString(R.string.MOVE_CLEAN_EXPRESS_TYPE);
                    break;
                case 1:
                    moveCleanTypeText = getString(R.string.MOVE_CLEAN_STANDARD_TYPE);
                    break;
                case 2:
                    moveCleanTypeText = getString(R.string.MOVE_CLEAN_THOROUGH_TYPE);
                    break;
                default:
                    moveCleanTypeText = " ";
            }
        }

        HashMap address = (HashMap) reservation.get("address");

        // A missing address map throws inside the try. The catch shows a toast and falls back to
        // an empty address, so the remaining fields are still bound.
        try {
            fullAddress = (String) address.get("byDong") + " " + (String) address.get("rest");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
            fullAddress = "";
            e.printStackTrace();
        }

        // Uses Korean-locale digit grouping, so an income of 150000 becomes "150,000 원"; a missing
        // key stores the marker "-1" instead.
        Format formatter = NumberFormat.getInstance(Locale.KOREA);
        if (reservation.containsKey("providerIncome")) {
            providerIncomeText = String.format("%s 원", formatter.format(reservation.get("providerIncome")));
        } else {
            providerIncomeText = "-1";
        }

        // A null location makes getLatitude throw inside the try, and the coordinates 0,0 are
        // stored instead.
        ParseGeoPoint geoPoint = (ParseGeoPoint) reservation.get("location");
        try {
            latitude = geoPoint.getLatitude();
            longitude = geoPoint.getLongitude();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "jSON 오류 발생3", Toast.LENGTH_SHORT).show();
            latitude = 0;
            longitude = 0;
            e.printStackTrace();
        }

        memo = (String) reservation.get("requirement");
        reservationDetails = (HashMap) reservation.get("details");

        ReservationDetail2 reservationDetail = new ReservationDetail2(reservationId, bookedDate, userFullName, phone, bookedDateText, pyeongText, moveCleanTypeText,
                fullAddress, memo, providerIncomeText, latitude, longitude, reservationDetails);
        // The detail screen receives withOpponent's result, not reservationDetail itself.
        this.reservation = reservationDetail.withOpponent((String) reservation.get("opponent"));
    }

    /**
     * Last bound reservation; it is null until one has been loaded, and tapping the card then
     * shows an error toast.
     */
    private ReservationDetail2 reservation;

    /**
     * Looks up the views from rootView, attaches a fresh CalendarAdapter to the grid and resets
     * the static selection. It must run after rootView is inflated and before updateMonthTitle and
     * setListeners use these fields.
     */
    private void initViews() {
        currentUser = ParseUser.getCurrentUser();
        prevMonthLayout = (RelativeLayout) rootView.findViewById(R.id.prev);
        nextMonthLayout = (RelativeLayout) rootView.findViewById(R.id.next);
        monthTitleText = (TextView) rootView.findViewById(R.id.text_month);
        calendarGrid = (b2_Fragment_CustomGridView) rootView.findViewById(R.id.calendar_grid);
        calendarGrid.setExpanded(true);
        calendarAdapter = new CalendarAdapter(getActivity());
        calendarGrid.setAdapter(calendarAdapter);
        // The static selection is reset on each view creation, so a new calendar starts with no
        // picked cell.
        selectedDay = 41;
        selectedMonth = 0;

        prevArrowPrimary = (ImageView) rootView.findViewById(R.id.pre_img_blue);
        prevArrowAlt = (ImageView) rootView.findViewById(R.id.pre_img_gray);
        nextArrowPrimary = (ImageView) rootView.findViewById(R.id.next_img_blue);
        nextArrowAlt = (ImageView) rootView.findViewById(R.id.next_img_gray);

        buttonLayout = (LinearLayout) rootView.findViewById(R.id.mc_fragment_dashboard_buttons);
        availableButton = (Button) rootView.findViewById(R.id.mc_fragment_dashboard_available_button);
        unavailableButton = (Button) rootView.findViewById(R.id.mc_fragment_dashboard_unavailable_button);
        reservationLayout = (RelativeLayout) rootView.findViewById(R.id.mc_fragment_dashboard_reservation);
        serviceTypeText = (TextView) rootView.findViewById(R.id.mc_fragment_dashboard_reservation_service_type);
        customerNameText = (TextView) rootView.findViewById(R.id.mc_fragment_dashboard_reservation_customer_name);
        addressText = (TextView) rootView.findViewById(R.id.mc_fragment_dashboard_reservation_address);

        // scheduleDate starts as today's date in yyyyMMdd form, so the first reservation query and
        // the first schedule match use today.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        scheduleDate = simpleDateFormat.format(date);


    }


    private void setListeners() {

        prevMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // months between the displayed month and the current month
                int check = displayMonth;
                // Crossing a year adds 12, which treats the shown year as the following one. For
                // example, current month index 10 and shown index 0 give 0 + 12 - 10 = 2.
                if (displayYear != Calendar.getInstance().get(Calendar.YEAR)) {
                    check = check + 12;
                }
                check = check - Calendar.getInstance().get(Calendar.MONTH);

                // Going back is allowed only for offsets 1 to 3, so the earliest reachable month
                // is the current one; at offset 0 a tap does nothing.
                if (check > 0 && check < 4) {
                    calendarAdapter.previousMonth();
                    calendarAdapter.notifyDataSetChanged();
                    updateMonthTitle();
                    // check is the offset before the move. Leaving offset 1 lands on the current
                    // month, where the Primary previous image replaces the Alt one; moves from 2
                    // or 3 show both Alt images.
                    switch (check) {
                        case 3:
                        case 2:
                            prevArrowPrimary.setVisibility(View.GONE);
                            prevArrowAlt.setVisibility(View.VISIBLE);
                            nextArrowPrimary.setVisibility(View.GONE);
                            nextArrowAlt.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            prevArrowPrimary.setVisibility(View.VISIBLE);
                            prevArrowAlt.setVisibility(View.GONE);
                            nextArrowPrimary.setVisibility(View.GONE);
                            nextArrowAlt.setVisibility(View.VISIBLE);
                    }
                    // Reloads the schedule for the month the adapter now shows.
                    loadProviderSchedule();
                }
            }
        });

        nextMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offset rule as the previous-month listener: shown month plus 12 across a
                // year, minus the current month.
                int check = displayMonth;
                if (displayYear != Calendar.getInstance().get(Calendar.YEAR)) {
                    check = check + 12;
                }
                check = check - Calendar.getInstance().get(Calendar.MONTH);
                // Going forward is allowed only for offsets 0 to 2, so the latest reachable month
                // is three months ahead.
                if (check >= 0 && check < 3) {
                    calendarAdapter.nextMonth();
                    calendarAdapter.notifyDataSetChanged();
                    updateMonthTitle();
                    // Leaving offset 2 lands on the last allowed month, where the Primary next
                    // image replaces the Alt one; moves from 0 or 1 show both Alt images.
                    switch (check) {
                        case 2:
                            prevArrowPrimary.setVisibility(View.GONE);
                            prevArrowAlt.setVisibility(View.VISIBLE);
                            nextArrowPrimary.setVisibility(View.VISIBLE);
                            nextArrowAlt.setVisibility(View.GONE);
                            break;
                        case 0:
                        case 1:
                            prevArrowPrimary.setVisibility(View.GONE);
                            prevArrowAlt.setVisibility(View.VISIBLE);
                            nextArrowPrimary.setVisibility(View.GONE);
                            nextArrowAlt.setVisibility(View.VISIBLE);
                            break;
                    }

                    loadProviderSchedule();
                }
            }
        });

        // Posts availableState 3 for scheduleDate. Both buttons stay unclickable and the pressed
        // one stays grey until the callback, which restores them whether or not the call failed.
        // On success the schedule reload switches which button is shown.
        availableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                availableButton.setBackgroundResource(R.drawable.gray_background_with_border);
                availableButton.setClickable(false);
                unavailableButton.setClickable(false);
                HashMap params = new HashMap();
                // providerId comes from the last loadProviderSchedule run.
                params.put("providerId", providerId);
                params.put("scheduleDate", scheduleDate);
                params.put("availableState", 3);
                ParseCloud.callFunctionInBackground("MoveClean.postProviderSchedule", params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> returnData, ParseException e) {
                        availableButton.setBackgroundResource(R.drawable.blue_background_with_border);
                        availableButton.setClickable(true);
                        unavailableButton.setClickable(true);

                        if (e == null) {
                            if(isAdded()) Toast.makeText(getActivity(), getString(R.string.DCALENDAR9_SETTING_SUCCESS), Toast.LENGTH_SHORT).show();
                            loadProviderSchedule();
                        } else {
                            if(isAdded()) Toast.makeText(getActivity(), getString(R.string.ERROR5_OCCUR), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Same flow as the available button, but it posts availableState 0 and restores the red
        // background.
        unavailableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unavailableButton.setBackgroundResource(R.drawable.gray_background_with_border);
                unavailableButton.setClickable(false);
                availableButton.setClickable(false);
                HashMap params = new HashMap();
                params.put("providerId", providerId);
                params.put("scheduleDate", scheduleDate);
                params.put("availableState", 0);
                ParseCloud.callFunctionInBackground("MoveClean.postProviderSchedule", params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> returnData, ParseException e) {
                        unavailableButton.setBackgroundResource(R.drawable.red_background_with_border);
                        unavailableButton.setClickable(true);
                        availableButton.setClickable(true);

                        if (e == null) {
                            if(isAdded()) Toast.makeText(getActivity(), getString(R.string.DCALENDAR8_SETTING_SUCCESS), Toast.LENGTH_SHORT).show();
                            loadProviderSchedule();
                        } else {
                            if(isAdded()) Toast.makeText(getActivity(), getString(R.string.ERROR5_OCCUR), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        // Picks a day once a schedule has loaded. It moves the highlight, chooses between the
        // reservation card and the availability buttons from the cell's markers, rebuilds
        // scheduleDate and loads that day's reservation.
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (providerSchedules == null) {
                    if(isAdded())  Toast.makeText(getActivity(), getString(R.string.ERROR14_LOAD_SCHEDULE), Toast.LENGTH_SHORT).show();
                } else {
                    View cellExtra = itemView.findViewById(R.id.background);
                    TextView dateText = (TextView) itemView.findViewById(R.id.tv_day);
                    ImageView ballMark = (ImageView) itemView.findViewById(R.id.ball);
                    TextView availableMark = (TextView) itemView.findViewById(R.id.tv_holiday);
                    ImageView triangleMark = (ImageView) itemView.findViewById(R.id.iv_sc_dot);
                    // Skips blank cells, cells whose background view is visible, and a repeat tap
                    // on the cell already selected in the shown month; selectedMonth is one-based,
                    // hence displayMonth + 1.
                    if ((!dateText.getText().toString().equals(""))
                            && (cellExtra.getVisibility() != View.VISIBLE)
                            && !(position == selectedPosition && selectedMonth == displayMonth + 1)) {
                        // Marker order: a visible iv_sc_dot shows the card and hides the buttons;
                        // otherwise a visible tv_holiday label offers the unavailable button; any
                        // other day offers the available button.
                        if (triangleMark.getVisibility() == View.VISIBLE) {
                             buttonLayout.setVisibility(View.GONE);
                            reservationLayout.setVisibility(View.VISIBLE);
                        } else if (availableMark.getVisibility() == View.VISIBLE) {
                            reservationLayout.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            unavailableButton.setVisibility(View.VISIBLE);
                            availableButton.setVisibility(View.GONE);
                        } else {
                            reservationLayout.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            unavailableButton.setVisibility(View.GONE);
                            availableButton.setVisibility(View.VISIBLE);
                        }
                        // Before the first pick, the highlighted cell is the one the adapter
                        // marks, so its index is read from the adapter.
                        if (selectedMonth == 0) {
                            selectedPosition = calendarAdapter.getSelectedPosition();
                        }
                        View oldView = parent.getChildAt(selectedPosition);
                        TextView oldDate = (TextView) oldView.findViewById(R.id.tv_day);
                        ImageView selectedMark = (ImageView) oldView.findViewById(R.id.ball);
                        // Resets the previous cell: column 0 (position divisible by 7) gets red
                        // text, other columns #444444, and its ball marker is hidden.
                        if (selectedPosition % 7 == 0) {
                            oldDate.setTextColor(Color.RED);
                        } else {
                            oldDate.setTextColor(Color.parseColor("#444444"));
                        }

                        selectedMark.setVisibility(View.GONE);

                        // Records the new pick; selectedMonth becomes nonzero, so later taps keep
                        // using selectedPosition instead of asking the adapter.
                        selectedPosition = position;
                        selectedMonth = displayMonth + 1;

                        // Today's cell shows the label "오늘" instead of a number, so its day is
                        // taken from the current date.
                        if (!dateText.getText().toString().equals("오늘")) {
                            selectedDay = Integer.parseInt(dateText.getText().toString());
                        } else {
                            selectedDay = Calendar.getInstance().get(Calendar.DATE);
                        }

                        dateText.setTextColor(Color.WHITE);
                        ballMark.setVisibility(View.VISIBLE);

                        // Zero-pads month and day to build yyyyMMdd: adapter month index 2 and day
                        // 7 give the year followed by 0307.
                        String month = calendarAdapter.getMonth() + 1 < 10 ? "0" + String.valueOf(calendarAdapter.getMonth() + 1) : String.valueOf(calendarAdapter.getMonth() + 1);
                        String day = selectedDay < 10 ? "0" + String.valueOf(selectedDay) : String.valueOf(selectedDay);
                        scheduleDate = String.valueOf(calendarAdapter.getYear()) + month + day;

                        // Only the reservation is reloaded here; the buttons were already chosen
                        // from the cell's markers.
                        loadReservation();
                    }
                }
            }
        });

        // Opens the detail activity with the last bound ReservationDetail2 as the intentItem
        // extra.
        reservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reservation != null) {
                    Intent intent = new Intent(getActivity(), b2_Fragment_scheduleCalendar_DetailInformation.class);
                    intent.putExtra("intentItem", reservation);
                    startActivity(intent);
                } else {
                    if(isAdded())  Toast.makeText(getActivity(), getString(R.string.ERROR14_LOAD_SCHEDULE), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        _StarterApplication global = (_StarterApplication) getActivity().getApplication();

    }

    /********************************************************************************************************
     *  달력 내부 메소드
     */
    private void updateMonthTitle() {
        // Syncs displayYear and displayMonth from the adapter and shows the title with a one-based
        // month; it is called after each adapter month change.
        displayYear = calendarAdapter.getYear();
        displayMonth = calendarAdapter.getMonth();
        monthTitleText.setText(displayYear + "년 " + (displayMonth + 1) + "월");
    }

    /**
     * Checks the session in the background, then fetches the shown month's schedule, hands it to
     * the adapter and sets the buttons for scheduleDate. A session error or a null currentUser
     * clears the stored session and provider info, starts InitialActivity and finishes the host
     * activity.
     */
    public void loadProviderSchedule() {
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession session, ParseException e) {
                if (e == null) {
                    if (currentUser != null) {
                        // providerId is refreshed on every load from the user's moveCleanProvider
                        // pointer.
                        providerId = currentUser.getParseObject("moveCleanProvider").getObjectId();

                        HashMap params = new HashMap();
                        displayYear = calendarAdapter.getYear();
                        displayMonth = calendarAdapter.getMonth();
                        String yearMonth;
                        // yearMonth is yyyyMM with a zero-padded one-based month, so month index 8
                        // gives the year followed by 09.
                        if (displayMonth + 1 < 10) {
                            yearMonth = String.valueOf(displayYear) + "0" + String.valueOf(displayMonth + 1);
                        } else {
                            yearMonth = String.valueOf(displayYear) + String.valueOf(displayMonth + 1);
                        }
                        params.put("yearMonth", yearMonth);
                        ParseCloud.callFunctionInBackground("MoveClean.getProviderSchedule", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                            @Override
                            public void done(ArrayList<HashMap<String, Object>> returnData, ParseException e) {
                                if (e == null) {
                                    providerSchedules = returnData;
                                    calendarAdapter.setSchedules(providerSchedules);
                                    calendarAdapter.notifyDataSetChanged();
                                    // An empty list prints as "[]", which sends control to the
                                    // else branch that offers the available button.
                                    if (!providerSchedules.toString().equals("[]")) {
                                        // Each entry before the one for scheduleDate resets the
                                        // buttons to the available choice. The first entry
                                        // matching scheduleDate decides and returns, so later
                                        // entries are not read; with no match, the available
                                        // button stays shown.
                                        for (HashMap providerSchedule : providerSchedules) {
                                            if (providerSchedule.get("scheduleDate").equals(scheduleDate)) {
                                                int availableState = (int) providerSchedule.get("availableState");
                                                // State 1 hides the buttons, 2 leaves them as they
                                                // are, 3 offers the unavailable button, and any
                                                // other value, 0 included, hides them.
                                                switch (availableState) {
                                                    case 1:
                                                        buttonLayout.setVisibility(View.GONE);
                                                        return;
                                                    case 2:
                                                        return;
                                                    case 3:
                                                        buttonLayout.setVisibility(View.VISIBLE);
                                                        unavailableButton.setVisibility(View.VISIBLE);
                                                        availableButton.setVisibility(View.GONE);
                                                        return;
                                                    default:
                                                         buttonLayout.setVisibility(View.GONE);
                                                         return;
                                                }
                                            } else {
                                                 buttonLayout.setVisibility(View.VISIBLE);
                                                unavailableButton.setVisibility(View.GONE);
                                                availableButton.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                         buttonLayout.setVisibility(View.VISIBLE);
                                        unavailableButton.setVisibility(View.GONE);
                                        availableButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if(isAdded()) Toast.makeText(getActivity(), getString(R.string.ERROR_DASHBOARD_LOAD_SCHEDULE), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        if(isAdded())  Toast.makeText(getActivity(), getString(R.string.ERROR11_AUTO_LOGOUT_ALERT), Toast.LENGTH_SHORT).show();
                        // Local logout: stored session and provider info are cleared, then
                        // InitialActivity replaces the host activity.
                        DParse.ParseUser.clearUserSession();
                        DParse.ProviderInfo.clearProviderInfo();
                        Intent i = new Intent(getActivity(), InitialActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                } else {
                    // Session lookup failed: same local logout path as a missing user, with a
                    // different message.
                    if(isAdded()) Toast.makeText(getActivity(), getString(R.string.ERROR10_YOUR_REQ_VALIDATE), Toast.LENGTH_SHORT).show();
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();
                    Intent i = new Intent(getActivity(), InitialActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        });
    }
    /********************************************************************************************************
     *  프래그먼트 라이프사이클
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    프래그먼트와 레이아웃 연결  후에 반드시 아래 메소드 안에서 모든 변수들이 정의 되어야 함.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews needs rootView, updateMonthTitle and setListeners need the
        // adapter and views it finds, and both loads use the scheduleDate set by initViews.
        rootView =
                inflater.inflate(R.layout.mc_fragment_auto_assign, container, false);

        initViews();
        updateMonthTitle();
        setListeners();
        //캘린더 그리드 뷰에 넣을 서버 내용
        loadProviderSchedule();
        // Runs alongside the schedule load; both calls are asynchronous and may finish in either
        // order.
        loadReservation();

        return rootView;
    }
}
