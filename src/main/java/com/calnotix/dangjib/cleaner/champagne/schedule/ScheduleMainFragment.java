/*
 * Shows a provider's month calendar, lets the user step between months and pick a day, and lets
 * them close or reopen that day through cloud functions while listing that day's reservations.
 * onCreateView binds the views first, because every later step reads the fields bindViews fills,
 * then sets the title and listeners and starts both server loads. The loaded month's schedule
 * decides which of the open or close buttons is shown for the selected day. A day tap rebuilds
 * selectedDate as yyyyMMdd and reloads the reservations for it. The picked month and day are also
 * written to static fields on b2_Fragment_scheduleCalendar, so that state outlives this fragment
 * and is shared with that class.
 */
package com.calnotix.dangjib.cleaner.champagne.schedule;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.DParse;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseSession;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.champagne.schedule.calendar.CustomGridView;
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import app.booking.BookingInfo;
import app.reservation.adapter.ReservationAdapter;
import calendar.CalendarAdapter;
import com.calnotix.dangjib.cleaner.move_cleaning.calendar.b2_Fragment_scheduleCalendar;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("All")
public class ScheduleMainFragment extends Fragment {
    // Views
    private TextView monthLabel;
    /**
     * Adapter-backed grid; the adapter owns the displayed year and month, and every load and title
     * update reads them back from it.
     */
    private CustomGridView calendarGrid;
    private CalendarAdapter calendarAdapter;
    /**
     * Arrow images swapped by the month buttons; a "First" variant becomes visible when a move
     * reaches either end of the allowed month window.
     */
    private ImageView prevArrowFirst;
    private ImageView prevArrowSecond;
    private ImageView nextArrowFirst;
    private ImageView nextArrowSecond;
    /**
     * Holds the close and open buttons; at most one of the two is made visible by the schedule
     * load or a day tap.
     */
    private LinearLayout actionLayout;
    private Button closeButton;
    private Button openButton;
    private RelativeLayout prevMonthButton;
    private RelativeLayout nextMonthButton;
    private View rootView;

    // State
    private int year;
    /**
     * Zero-based month copied from the adapter, as Calendar.MONTH is, so January is 0; shown and
     * sent to the server as month + 1.
     */
    private int month;
    /**
     * Set only after a schedule load succeeds; until then day taps are refused with a toast.
     */
    private boolean dataLoaded = false;
    /**
     * Selected day as yyyyMMdd, starting as today; sent with every reservation load and schedule
     * post and matched against each schedule entry's scheduleDate.
     */
    private String selectedDate;
    /**
     * Grid position of the highlighted cell, replaced by the adapter's own selected position on
     * the first tap when no month has been picked yet.
     */
    private int selectedPosition = 41;

    // Reservation
    private RecyclerView reservationList;
    /**
     * Single list reused across loads: it is cleared and refilled, then handed to a freshly built
     * adapter.
     */
    private List<BookingInfo> reservations;
    private ReservationAdapter reservationAdapter;

    @Override
    public void onResume() {
        super.onResume();
        _StarterApplication app =
                (_StarterApplication) getActivity().getApplication();
    }

    /**
     * Being a final field with a constant initializer, this is a compile-time constant, which is
     * what allows it as a case label in onActivityResult.
     */
    private final int requestCode = 1001;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only the request started by the close button when the server answers code 1034 is
        // handled here; any other request code is passed to the superclass.
        switch (reqCode) {
            case requestCode:
                // Returned from PopupEstimate
                if (resultCode == Activity.RESULT_OK) {
                    // The popup reported success, so the month's schedule is fetched again to
                    // redraw the day states and buttons.
                    loadCalendarSchedule();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                } else {
                    // A result that is neither OK nor canceled reports a failure; a canceled popup
                    // changes nothing.
                    Toast.makeText(getActivity(), getString(R.string.schedule_holiday_failed), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onActivityResult(reqCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate Layout
        rootView = inflater.inflate(R.layout.fragment_schedule_main, container, false);

        // Bind View and set default views
        bindViews();
        // Must follow bindViews, since it reads the adapter and label that bindViews creates.
        updateMonthTitle();
        setClickListeners();

        // Load schedule information and reservations from server
        loadCalendarSchedule();
        // Both loads run in the background at once; their callbacks may finish in either order,
        // and each only touches its own views.
        loadReservations();

        return rootView;
    }

    /**
     * Loads the provider's schedule for the displayed month.
     * Signs out and returns to the initial screen if the session is invalid.
     */
    private void loadCalendarSchedule() {
        // 세션을 이용해서 조회
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession parseSession, ParseException e) {
                // A valid session is needed before the schedule is requested; any error takes the
                // sign-out path below.
                if (e == null) {
                    // 현재 세션이 유효할 때

                    final HashMap<String, Object> params = new HashMap<String, Object>();

                    // Read from the adapter at callback time, so a month change made by the arrow
                    // buttons just before this call is the one requested.
                    year = calendarAdapter.getYear();
                    month = calendarAdapter.getMonth();
                    String curMonth;
                    String thisYear;

                    // Pads to two digits from the zero-based month: index 2 gives "03" and index
                    // 11 gives "12", appended after the four-digit year.
                    if (month + 1 < 10) {
                        curMonth = "0" + String.valueOf(month + 1);
                    } else {
                        curMonth = String.valueOf(month + 1);
                    }

                    thisYear = String.valueOf(year);
                    params.put("yearMonth", thisYear + curMonth);

                    // Result is one map per scheduled day, each expected to carry scheduleDate and
                    // an integer availableState.
                    ParseCloud.callFunctionInBackground("dayBase.getProviderSchedule", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> calendarData, ParseException e) {
                            if (e == null) {

                                // 데이터 접근이 성공했을때

                                calendarAdapter.setSchedules(calendarData);
                                // The grid is redrawn with the new schedule before the action
                                // buttons are set from it.
                                calendarAdapter.notifyDataSetChanged();

                                dataLoaded = true;

                                // An empty month compares equal to "[]" and falls to the branch
                                // that shows the close button.
                                if (!calendarData.toString().equals("[]")) {   // 해당 월에 데이터가 있다면

                                    // If 해당 날짜에 데이터가 있으면? 예약 가능인 아닌지 구분변경.

                                    for (HashMap<String, Object> date: calendarData) {

                                        // Entries are scanned in order; the first one whose date
                                        // matches the selected day sets the buttons and ends the
                                        // loop, and each non-matching entry before it sets the
                                        // close button, so no match at all leaves the close button
                                        // shown.
                                        if (date.get("scheduleDate").equals(selectedDate)) {    // 해당 날짜에 정보가 있다면

                                            // State 3 is the value the close button posts, and for
                                            // it the open button is shown. State 0, which the open
                                            // button posts, shows the close button as a day without
                                            // an entry does. Any state other than 0, 1, 2 or 3 hides
                                            // the action layout.
                                            switch ((Integer) date.get("availableState")) {
                                                case 0:
                                                    actionLayout.setVisibility(View.VISIBLE);
                                                    openButton.setVisibility(View.GONE);
                                                    closeButton.setVisibility(View.VISIBLE);
                                                    break;

                                                case 1:
                                                    // Hides the buttons so this day can be neither
                                                    // closed nor opened from here.
                                                    actionLayout.setVisibility(View.GONE);

                                                    break;

                                                case 2:
                                                    // Leaves whatever button state the earlier entries
                                                    // or the previous load set.
                                                    break;

                                                case 3:
                                                    actionLayout.setVisibility(View.VISIBLE);
                                                    openButton.setVisibility(View.VISIBLE);
                                                    closeButton.setVisibility(View.GONE);
                                                    break;

                                                default:
                                                    actionLayout.setVisibility(View.GONE);
                                                    break;
                                            }

                                            break;
                                        } else {  // 해당 날짜에 정보가 없다면

                                            actionLayout.setVisibility(View.VISIBLE);
                                            openButton.setVisibility(View.GONE);
                                            closeButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {     // 해당 월에 데이터가 없다면

                                    actionLayout.setVisibility(View.VISIBLE);
                                    openButton.setVisibility(View.GONE);
                                    closeButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // 데이터 접근에 실패했을때(네트워크 오류)
                            else {
                                // The callback can arrive after the fragment has left its
                                // activity; the toast needs an attached activity, so it is skipped
                                // then.
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.mc_load_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });


                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.mc_session_expired), Toast.LENGTH_SHORT).show();
                    }

                    // Both the stored user session and provider info are cleared before returning
                    // to the initial screen.
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();

                    Intent intent = new Intent(getActivity(), InitialActivity.class);
                    startActivity(intent);

                    // Ending the hosting activity removes it from the back stack, so going back
                    // does not return to this schedule.
                    getActivity().finish();

                }
            }
        });    }

    /**
     * Loads reservations for the selected date
     */
    private void loadReservations() {
        // Reservations are always requested for selectedDate as it is at call time.
        final HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("scheduleDate", selectedDate);

        // Dealers additionally send estimateState 1 with the request.
        if (ProviderInfo.getCurrentProvider().getIsDealer()) {
            params.put("estimateState", 1);
        }

        ParseCloud.callFunctionInBackground("provider.getReservation", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            public void done(final ArrayList<HashMap<String, Object>> arrayList, ParseException e) {

                // A failed request or an empty result hides the list; a failure other than the
                // server's "no results" also shows a toast. Otherwise the shared reservations list is
                // cleared and refilled, and a new adapter is set.
                if (arrayList != null && arrayList.size() > 0) {     // 해당 날짜에 예약이 1개 이상 존재할 때

                    // Cleared only when new rows arrive; on an empty or failed result the old rows
                    // stay in the list but the view is hidden.
                    reservations.clear();
                    reservationList.setVisibility(View.VISIBLE);


                    for (int i = 0; i < arrayList.size(); i++) {
                        final HashMap<String, Object> object = arrayList.get(i);

                        String userName = (String) object.get("userFullName");
                        String phoneNum = (String) object.get("phone");
                        String reservationID = (String) object.get("reservationId");
                        String serviceKind = (String) object.get("serviceName");    //서비스이름
                        String servicePlannedDate = (String) object.get("bookedDate");
                        String servicePlannedTime = null;
                        // Time is optional; rows without TimeInfo pass null to BookingInfo.
                        if (object.containsKey("TimeInfo")) {
                            servicePlannedTime = (String) object.get("TimeInfo");
                        }

                        String serviceAddress = "";
                        try {
                            // Joins the address map's byDong and rest parts with a space; if the
                            // map or a part cannot be read as expected, the address stays empty
                            // and a toast is shown for that row.
                            serviceAddress = ((String) ((HashMap) object.get("address")).get("byDong")) + " " + ((String) (((HashMap) object.get("address")).get("rest")));
                        } catch (Exception exception) {
                            Toast.makeText(getActivity(), "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
                            exception.printStackTrace();
                        }

                        String serviceDetail = (String) object.get("requirement");

                        String income;        //수입
                        // Korean locale grouping turns a providerIncome of 35000 into "35,000 원".
                        NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
                        if (object.containsKey("providerIncome")) {
                            // A row without providerIncome gets the marker string "-1" rather than
                            // a formatted amount.
                            income = String.format("%s 원", nf.format(object.get("providerIncome")));
                        } else {
                            //예약이 완료되지 않은 것
                            income = "-1";
                        }
                        ArrayList<String> optionList = (ArrayList) object.get("optionName");
                        double latitude;
                        double longitude;

                        try {
                            // A row whose location is absent or not a ParseGeoPoint falls back to
                            // coordinates 0, 0 after a toast.
                            ParseGeoPoint parseGeoPoint = (ParseGeoPoint) object.get("location");
                            latitude = parseGeoPoint.getLatitude();
                            longitude = parseGeoPoint.getLongitude();
                        } catch (Exception exception) {
                            Toast.makeText(getActivity(), "jSON 오류 발생3", Toast.LENGTH_SHORT).show();
                            exception.printStackTrace();
                            latitude = 0;
                            longitude = 0;
                        }

                        // Treated as canceled only when the key exists and is true; a missing key
                        // means not canceled.
                        boolean isCanceled = object.containsKey("isCanceled") && (boolean) object.get("isCanceled");

                        boolean isCompleted = false;   //서비스를 완료했는지

                        final HashMap<String, Object> details = (HashMap<String, Object>) object.get("details");

                        // A row counts as completed once its details map holds serviceEndAt,
                        // whatever that value is.
                        if (details.containsKey("serviceEndAt")) {
                            isCompleted = true;
                        }

                        //오늘 이전의 스케줄인지
                        final boolean isPast = Integer.parseInt(servicePlannedDate) < Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.KOREAN).format(new Date()));

                        String opponent = (String) object.get("opponent");

                        // The three flags are passed as 1 or 0 in the order canceled, completed,
                        // past, and the opponent value is attached as the memo.
                        reservations.add(new BookingInfo(userName, phoneNum, reservationID, serviceKind, servicePlannedDate, servicePlannedTime, serviceAddress, serviceDetail, income, optionList, latitude, longitude, details, isCanceled ? 1 : 0, (isCompleted ? 1 : 0), isPast ? 1 : 0)
                                .setMemo(opponent));
                    }

                    // A new adapter over the same list is set on each successful load instead of
                    // updating the existing one.
                    reservationAdapter = new ReservationAdapter(getActivity(), reservations);
                    reservationList.setAdapter(reservationAdapter);
                    reservationAdapter.notifyDataSetChanged();
                } else {    // 해당 날짜에 예약이 존재하지 않을 때

                    reservationList.setVisibility(View.GONE);
                    // The server's exact "no results found for query" message means an empty day,
                    // so it hides the list without any toast.
                    if (e != null && !"no results found for query".equals(e.getMessage()) && isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.failed_loading_reservation), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Performs view binding for required views
     */
    private void bindViews() {
        // Bind Views
        prevMonthButton = rootView.findViewById(R.id.btn_left);
        nextMonthButton = rootView.findViewById(R.id.btn_right);
        monthLabel = rootView.findViewById(R.id.month_label);

        calendarGrid = rootView.findViewById(R.id.calendar_grid);
        // Expanded so every day cell of the month is laid out at once.
        calendarGrid.setExpanded(true); // Expands grid to show all days

        // Created here and owned by this fragment; it starts on the month it chooses itself, which
        // updateMonthTitle then reads.
        calendarAdapter = new CalendarAdapter(getActivity());
        calendarGrid.setAdapter(calendarAdapter);

        prevArrowFirst = rootView.findViewById(R.id.first_left_arrow);
        prevArrowSecond = rootView.findViewById(R.id.second_left_arrow);
        nextArrowFirst = rootView.findViewById(R.id.first_right_arrow);
        nextArrowSecond = rootView.findViewById(R.id.second_right_arrow);

        actionLayout = rootView.findViewById(R.id.action_layout);
        closeButton = rootView.findViewById(R.id.btn_close_day);
        openButton = rootView.findViewById(R.id.btn_open_day);

        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Today's date in the default locale's yyyyMMdd form becomes the first selected day, so
        // the first loads cover today.
        selectedDate = simpleDateFormat.format(date);
        reservationList = rootView.findViewById(R.id.reservation_time);
        reservationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Disabling nested scrolling lets the list move with its surrounding layout rather than
        // scrolling by itself.
        reservationList.setNestedScrollingEnabled(false);
        reservations = new ArrayList<>();
    }

    /**
     * Sets all relevant onClickListeners to required Views
     */
    private void setClickListeners() {
        // Set click listeners

        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both current month and year come from a fresh Calendar at tap time, not from the
                // displayed values.
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
                int cyear = Calendar.getInstance().get(Calendar.YEAR);
                int displayMonth = month;
                // A displayed month in a different year is counted 12 months further on: showing
                // January (0) while the current month is November (10) gives 12 - 10 = 2.
                if (year != cyear) {
                    displayMonth += 12;
                }
                int monthDiff = displayMonth - currentMonth;
                // Going back is allowed only when the displayed month is 1 to 3 months after the
                // current one, so the calendar never goes before the current month.
                if (monthDiff <= 0 || monthDiff >= 4) {
                } else {
                    // The adapter is stepped first, then updateMonthTitle copies its new year and
                    // month into the fields that loadCalendarSchedule and later taps read.
                    calendarAdapter.previousMonth();
                    calendarAdapter.notifyDataSetChanged();
                    updateMonthTitle();

                    // Update arrows
                    switch (monthDiff) {
                        // Difference 1 means this step lands on the current month, the lower end
                        // of the window.
                        case 1:
                            prevArrowFirst.setVisibility(View.VISIBLE);
                            prevArrowSecond.setVisibility(View.GONE);
                            nextArrowFirst.setVisibility(View.GONE);
                            nextArrowSecond.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                        // Differences 2 and 3 land strictly inside the window, so both arrows show
                        // their second variant.
                        case 3:
                            prevArrowFirst.setVisibility(View.GONE);
                            prevArrowSecond.setVisibility(View.VISIBLE);
                            nextArrowFirst.setVisibility(View.GONE);
                            nextArrowSecond.setVisibility(View.VISIBLE);
                            break;
                    }

                    // Load schedule information
                    loadCalendarSchedule();
                }
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
                int cyear = Calendar.getInstance().get(Calendar.YEAR);
                int displayMonth = month;
                if (year != cyear) {
                    displayMonth += 12;
                }
                int monthDiff = displayMonth - currentMonth;
                // Going forward is allowed only when the displayed month is 0 to 2 months after
                // the current one, so at most three months ahead can be shown.
                if (monthDiff < 0 || monthDiff >= 3) {
                } else {
                    calendarAdapter.nextMonth();
                    calendarAdapter.notifyDataSetChanged();
                    updateMonthTitle();

                    // Update arrows
                    switch (monthDiff) {
                        // Differences 0 and 1 land inside the window after this step.
                        case 0:
                        case 1:
                            prevArrowFirst.setVisibility(View.GONE);
                            prevArrowSecond.setVisibility(View.VISIBLE);
                            nextArrowFirst.setVisibility(View.GONE);
                            nextArrowSecond.setVisibility(View.VISIBLE);
                            break;
                        // Difference 2 lands on the last allowed month, so the forward arrow
                        // switches to its first variant.
                        case 2:
                            prevArrowFirst.setVisibility(View.GONE);
                            prevArrowSecond.setVisibility(View.VISIBLE);
                            nextArrowFirst.setVisibility(View.VISIBLE);
                            nextArrowSecond.setVisibility(View.GONE);
                            break;
                    }

                    // Load schedule information
                    loadCalendarSchedule();
                }
            }
        });

        // Posts state 3 for the selected day to mark it closed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy background and disabled buttons block a second post until the callback
                // restores them, on success or failure.
                closeButton.setBackgroundResource(R.drawable.bg_day_busy);
                closeButton.setClickable(false);
                openButton.setClickable(false);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("scheduleDate", selectedDate);
                params.put("availableState", 3);

                ParseCloud.callFunctionInBackground("provider.postProviderSchedule", params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> object, ParseException e) {
                        closeButton.setBackgroundResource(R.drawable.bg_day_close);
                        closeButton.setClickable(true);
                        openButton.setClickable(true);

                        if (e == null) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.schedule_closed), Toast.LENGTH_SHORT).show();
                            }

                            // Only the schedule is reloaded after closing; the reservation list is
                            // left as it is.
                            loadCalendarSchedule();
                        } else {
                            try {
                                // The error message is parsed as JSON. Code 1034 opens
                                // PopupEstimate with requestCode, and onActivityResult handles its result. A
                                // message that is not JSON lands in the catch and shows a separate
                                // toast.
                                if (new JSONObject(e.getMessage()).optInt("code") == 1034) {
                                    // Server asks for an estimate first
                                    Intent intent = new Intent(getActivity(), PopupEstimate.class);
                                    intent.putExtra("curDate", selectedDate);
                                    startActivityForResult(intent, requestCode);
                                } else if (isAdded()) {
                                    // Any other JSON error code gives a generic failure toast when
                                    // the fragment is still attached.
                                    Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException jsonException) {
                                // This toast is shown without the isAdded check used elsewhere.
                                Toast.makeText(getActivity(), getString(R.string.schedule_error_unknown), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the close button: both buttons stay disabled until the post
                // returns.
                openButton.setBackgroundResource(R.drawable.bg_day_busy);
                openButton.setClickable(false);
                closeButton.setClickable(false);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("scheduleDate", selectedDate);
                // The open button posts state 0. The schedule load shows the close button for it.
                params.put("availableState", 0);

                ParseCloud.callFunctionInBackground("provider.postProviderSchedule", params, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> object, ParseException e) {
                        openButton.setBackgroundResource(R.drawable.bg_day_open);
                        openButton.setClickable(true);
                        closeButton.setClickable(true);

                        if (e == null) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.schedule_opened), Toast.LENGTH_SHORT).show();
                            }

                            // Reloading redraws the grid and, for state 0, switches the visible
                            // button back to close.
                            loadCalendarSchedule();
                        } else if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Cell views hold no schedule state until the first successful schedule load, so
                // taps before it are refused.
                if (!dataLoaded) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.schedule_not_loaded), Toast.LENGTH_SHORT).show();
                    }
                    return;

                }

                // The cell's own views are read to classify the tapped day, so the decision
                // follows what the adapter drew.
                final View hasReservation = view.findViewById(R.id.background);

                TextView number = (TextView) view.findViewById(R.id.tv_day);
                ImageView selectedBackground = (ImageView) view.findViewById(R.id.ball);

                TextView holidayText = (TextView) view.findViewById(R.id.tv_holiday);
                ImageView dotView = (ImageView) view.findViewById(R.id.iv_sc_dot);

                // Taps are ignored on cells without a day number, cells whose background view is
                // visible, and the already selected cell when the stored selected month matches
                // the displayed month.
                if (number.getText().toString().equals("") || hasReservation.getVisibility() == View.VISIBLE || (position == selectedPosition && b2_Fragment_scheduleCalendar.selectedMonth == month + 1)) {

                    // 빈 요일, 예약이 존재하는 날짜, 이미 선택되어 있는 날짜는 선택되지 않음.

                } else {

                    // A visible dot shows the reservation list without the buttons; a visible
                    // holiday label offers the open button; any other day offers the close button.
                    if (dotView.getVisibility() == View.VISIBLE) {
                        // 예약 불가능 일때

                        actionLayout.setVisibility(View.GONE);
                        reservationList.setVisibility(View.VISIBLE);

                    } else if (holidayText.getVisibility() == View.VISIBLE) {
                        // 예약 완전 금지일 때

                        reservationList.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                        openButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                    } else {
                        // 예약 가능일 때

                        reservationList.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                        openButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                    }


                    // A stored month of 0 means no earlier pick, so the adapter's own selected
                    // position is taken as the cell to un-highlight.
                    if (b2_Fragment_scheduleCalendar.selectedMonth == 0) {
                        selectedPosition = calendarAdapter.getSelectedPosition();
                    }

                    // The previous cell is found by using selectedPosition as a child index of the
                    // grid.
                    TextView preNumber = (TextView) parent.getChildAt(selectedPosition).findViewById(R.id.tv_day);
                    ImageView preBackground = (ImageView) parent.getChildAt(selectedPosition).findViewById(R.id.ball);

                    // Cells in the first column of each seven-day row get red text again and the
                    // others grey.
                    if (selectedPosition % 7 == 0) {
                        preNumber.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        preNumber.setTextColor(Color.parseColor("#444444"));
                    }

                    preBackground.setVisibility(View.GONE);
                    selectedPosition = position;

                    // Stored one-based, which is why the skip test above compares it with month +
                    // 1.
                    b2_Fragment_scheduleCalendar.selectedMonth = month + 1;

                    // Day cells hold a number, except the current day, which shows a text label
                    // instead; for it the day of month is taken from the calendar.
                    if (!number.getText().toString().equals("오늘")) {
                        b2_Fragment_scheduleCalendar.selectedDay = Integer.parseInt(number.getText().toString());
                    } else {
                        b2_Fragment_scheduleCalendar.selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                    }

                    number.setTextColor(Color.parseColor("#FFFFFF"));
                    selectedBackground.setVisibility(View.VISIBLE);

                    String curMonth;
                    String curDay;
                    String curDate;

                    // Month and day are each padded to two digits: zero-based month 0 and day 5
                    // give "01" and "05", appended after the year.
                    if (calendarAdapter.getMonth() + 1 < 10) {
                        curMonth = "0" + String.valueOf(calendarAdapter.getMonth() + 1);
                    } else {
                        curMonth = String.valueOf(calendarAdapter.getMonth() + 1);
                    }

                    if (b2_Fragment_scheduleCalendar.selectedDay < 10) {
                        curDay = "0" + String.valueOf(b2_Fragment_scheduleCalendar.selectedDay);
                    } else {
                        curDay = String.valueOf(b2_Fragment_scheduleCalendar.selectedDay);
                    }

                    curDate = String.valueOf(calendarAdapter.getYear()) + curMonth + curDay;

                    selectedDate = curDate;
                    // The list visibility set above may be changed again once this load returns
                    // and finds rows or none.
                    loadReservations();
                }
            }
        });
    }

    /**
     * Updates displayed month title
     */
    private void updateMonthTitle() {
        // Update title
        year = calendarAdapter.getYear();
        // The adapter's month is zero-based, so the label adds one, giving the year, "년 ", month +
        // 1 and "월".
        month = calendarAdapter.getMonth();
        monthLabel.setText(year + "년 " + (month + 1) + "월");
    }
}
