/*
 * Shows the signed-in provider's nearest reservation as a live clock and opens its details on tap.
 * Each onStart resets the views, checks the Parse session, then calls the cloud function
 * "provider.getReservation" and uses only the first result. That result picks one of three
 * displays: elapsed time since the service began, a whole-day count for a "DayBaseProvider", or a
 * countdown to the booked hour that turns into an overtime counter. buildReservationItem packs the
 * same result into a BookingInfo, and reservationLoaded gates the tap that passes it to
 * ReservationDetail. The countDownTimer field is shared, so the display methods and onStop can
 * cancel whichever timer is running.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import app.booking.BookingInfo;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReservationMainFragment extends Fragment
{

    /**
     * Inflated layout; bindViews looks up every view from it, so it must be set before bindViews
     * runs.
     */
    private View rootView;
    private RelativeLayout reservationLayout;
    private TextView topLabel, countdownText, bottomLabel;
    private TextView statusText, statusSuffix, emptyText;
    /**
     * reservationInfo is the first map returned by the cloud function, and details is its nested
     * "details" map, read for "serviceBeginAt" and "hours".
     */
    private HashMap<String, Object> details, reservationInfo;
    private ImageView arrowImage;
    /**
     * Built by buildReservationItem and sent to ReservationDetail as the "intentItem" extra.
     */
    private BookingInfo reservationItem;
    /**
     * Cleared when a load starts and set again once a result has been handled, so a tap during
     * loading shows a wait message instead of opening stale details.
     */
    private boolean reservationLoaded;
    /**
     * Holds the one timer that is running now, whether a countdown, an overtime counter or an
     * elapsed counter, so it can be cancelled from onStop or before a new display starts.
     */
    private CountDownTimer countDownTimer;
    /**
     * Length of the count-up timers: 100,000,000 ms is about 27.8 hours, and their onFinish is
     * empty, so the shown time stops changing after that span.
     */
    private long idleMillis = 100000000;
    /**
     * Each timer ticks once per 1000 ms, so the seconds field changes on every tick.
     */
    private final long tickInterval = 1000;
    /**
     * Both use the yyyyMMdd form; showDayCountdown compares them as strings, while
     * showTimeCountdown parses them as integers for the today, tomorrow and day-after checks.
     */
    private String bookedDate, todayDate;
    /**
     * Scratch values rewritten on every tick by whichever timer is running; they carry nothing
     * from one tick to the next.
     */
    private int daysLeft, hoursLeft, minutesLeft, secondsLeft;
    private String daysText, hoursText, minutesText, secondsText;
    private RelativeLayout reservationListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * bindViews must run before setClickListeners, because the listeners are attached to the views
     * it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.tab_reservation_main, container, false);

        bindViews();

        setClickListeners();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        _StarterApplication application = (_StarterApplication) getActivity().getApplication();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reloads on each onStart call so the shown reservation and timer match the server.
        loadReservation();
    }

    /**
     * Stopping the timer here ends ticks while the fragment is hidden; onStart then reloads and
     * starts a new one.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    /**
     * Resets the display, then makes two chained background calls, a session lookup and then the
     * cloud function, and picks a display from the reply.
     */
    private void loadReservation()
    {
        // Taps are disabled until a reservation has been shown; the success path turns them back
        // on.
        reservationLayout.setClickable(false);

        // The size is reset because showDayCountdown may have shrunk the text to 20 for its
        // two-line message.
        countdownText.setText("");
        countdownText.setTextSize(24);
        topLabel.setVisibility(View.GONE);
        bottomLabel.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        statusSuffix.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);

        reservationLoaded = false;

        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>()
        {
            @Override
            public void done(ParseSession parseSession, ParseException e)
            {
                if(e == null)
                {
                    HashMap<String, Object> params = new HashMap<>();
                    // The request always asks for the most recent schedule; dealers also send
                    // estimateState 1.
                    params.put("isRecentSchedule", true);

                    if(ProviderInfo.getCurrentProvider().getIsDealer())
                    {
                        params.put("estimateState", 1);
                    }

                    ParseCloud.callFunctionInBackground("provider.getReservation", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>()
                    {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> maps, ParseException e)
                        {
                            if(e == null)
                            {
                                // Only maps.get(0) is used, so any further reservations in the
                                // reply are ignored here.
                                if(maps.size() > 0)
                                {
                                    arrowImage.setVisibility(View.VISIBLE);

                                    reservationLayout.setClickable(true);

                                    reservationInfo = maps.get(0);
                                    details = (HashMap<String, Object>) reservationInfo.get("details");

                                    // A recorded "serviceBeginAt" means the service has started,
                                    // so the elapsed-time display is used and bookedDate is not
                                    // read on this path.
                                    if(details.containsKey("serviceBeginAt"))
                                    {
                                        showServiceInProgress();
                                    }
                                    else
                                    {
                                        bookedDate = (String) reservationInfo.get("bookedDate");
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                                        // todayDate must be set before either countdown method
                                        // runs, since both read it.
                                        todayDate = simpleDateFormat.format(new Date());

                                        // The provider's class name picks the display: day-based
                                        // providers get a whole-day count, all others get an hour,
                                        // minute and second countdown.
                                        if(ProviderInfo.getCurrentProvider().getClassName().equals("DayBaseProvider"))
                                        {
                                            showDayCountdown();
                                        }
                                        else
                                        {
                                            showTimeCountdown();
                                        }
                                    }

                                    // Runs after the display is set up; it sets reservationLoaded,
                                    // which makes the tap handler open the detail screen.
                                    buildReservationItem();
                                }
                                else // 고객 예약이 없는 경우
                                {
                                    // With nothing booked, reservationLoaded is still set to true,
                                    // but the layout is unclickable, so the detail screen cannot
                                    // open with an old item.
                                    reservationLayout.setClickable(false);

                                    topLabel.setText("");
                                    countdownText.setText("고객 예약이 없네요.");
                                    emptyText.setVisibility(View.VISIBLE);
                                    try
                                    {
                                        // getActivity can be null if the fragment was detached
                                        // before the reply came back; the catch keeps the color
                                        // lookup from throwing out of the callback.
                                        countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appWhite));
                                    }
                                    catch(Exception ee)
                                    {
                                        ee.printStackTrace();
                                    }
                                    bottomLabel.setText("");
                                    arrowImage.setVisibility(View.GONE);

                                    reservationLoaded = true;
                                }
                            }
                            else
                            {
                                // 예약 로딩 실패
                                if (e.getMessage().equals("no results found for query"))
                                {
                                    reservationLayout.setClickable(false);

                                    topLabel.setText("");
                                    countdownText.setText("고객 예약이 없네요.");
                                    emptyText.setVisibility(View.VISIBLE);
                                    try
                                    {
                                        countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appWhite));
                                    }
                                    catch(Exception ee)
                                    {
                                        ee.printStackTrace();
                                    }
                                    bottomLabel.setText("");
                                    arrowImage.setVisibility(View.GONE);

                                    reservationLoaded = true;
                                }
                                else
                                {
                                    // isAdded is checked first because getString needs the
                                    // fragment to be attached to an activity.
                                    if(isAdded())
                                        Toast.makeText(getActivity(), getString(R.string.failed_loading_reservation), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
                else
                {
                    // A failed session lookup is treated as logged out: stored user and provider
                    // data are cleared, the app returns to InitialActivity, and the host activity
                    // finishes.
                    if(isAdded())
                        Toast.makeText(getActivity(), getString(R.string.session_error), Toast.LENGTH_SHORT).show();

                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();

                    Intent intent = new Intent(getActivity(), InitialActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Also clears reservationLoaded, so a tap before the first load finishes gets the wait
     * message.
     */
    private void bindViews()
    {
        reservationLayout = (RelativeLayout) rootView.findViewById(R.id.reservationLayout);
        topLabel = (TextView) rootView.findViewById(R.id.topLabel);
        countdownText = (TextView) rootView.findViewById(R.id.countdownText);
        bottomLabel = (TextView) rootView.findViewById(R.id.bottomLabel);
        statusText = (TextView) rootView.findViewById(R.id.statusText);
        statusSuffix = (TextView) rootView.findViewById(R.id.statusSuffix);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrowImage);
        reservationListLayout = (RelativeLayout) rootView.findViewById(R.id.reservationListLayout);

        reservationLoaded = false;
    }

    /**
     * Copies fields from reservationInfo into a BookingInfo. Missing or badly typed address or
     * location data shows a toast and leaves a default value, an empty address or 0,0 coordinates,
     * instead of stopping the build.
     */
    private void buildReservationItem()
    {
        String userFullName = (String) reservationInfo.get("userFullName");
        String phone = (String) reservationInfo.get("phone");
        String reservationId = (String) reservationInfo.get("reservationId");
        String serviceName = (String) reservationInfo.get("serviceName");
        String bookedDate = (String) reservationInfo.get("bookedDate");
        // Stays null when the reply has no "TimeInfo" key.
        String timeInfo = (String) (reservationInfo.containsKey("TimeInfo") ? reservationInfo.get("TimeInfo") : null);
        HashMap<String, String> address = (HashMap<String, String>) reservationInfo.get("address");
        String addressText = "";
        try
        {
            // The address is shown as the "byDong" part and the "rest" part joined by one space.
            addressText = address.get("byDong") + " " + address.get("rest");
        }
        catch(Exception e)
        {
            Toast.makeText(getActivity(), "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        String requirement = (String) reservationInfo.get("requirement");
        Format formatter = NumberFormat.getInstance(Locale.KOREA);
        // Income uses Korean digit grouping plus the won suffix, so 45000 becomes "45,000 원"; when
        // the key is absent the string "-1" is stored instead.
        String income = reservationInfo.containsKey("providerIncome") ? String.format("%s 원", formatter.format(reservationInfo.get("providerIncome"))) : "-1";
        ArrayList<String> optionName = (ArrayList<String>) reservationInfo.get("optionName");
        ParseGeoPoint location = (ParseGeoPoint) reservationInfo.get("location");
        double latitude = 0;
        double longtitude = 0;
        try
        {
            latitude = location.getLatitude();
            longtitude = location.getLongitude();
        }
        catch(Exception e)
        {
            Toast.makeText(getActivity(), "jSON 오류 발생3", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Treated as not canceled when the key is absent.
        boolean isCanceled = reservationInfo.containsKey("isCanceled") ? ((boolean) reservationInfo.get("isCanceled")) : false;
        HashMap<String, Object> details = (HashMap<String, Object>) reservationInfo.get("details");
        // The service counts as done once "serviceEndAt" appears in details.
        boolean isDone = details.containsKey("serviceEndAt") ? true : false;
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREAN).format(new Date());

        // yyyyMMdd values sort like the dates they encode, so a plain integer compare tells
        // whether the booking day is before today.
        boolean isOld = (Integer.parseInt(bookedDate) < Integer.parseInt(todayDate)) ? true : false;

        // The three flags are passed as 1 or 0, and the "opponent" value goes in as the memo
        // through the chained setMemo call.
        reservationItem = new BookingInfo(
                userFullName, phone, reservationId, serviceName, bookedDate, timeInfo, addressText, requirement, income, optionName, latitude, longtitude, details, isCanceled ? 1 : 0, isDone ? 1 : 0, isOld ? 1 : 0
        ).setMemo((String) reservationInfo.get("opponent"));

        reservationLoaded = true;
    }

    /**
     * The reservation card opens the detail screen only after a load has finished; the list link
     * opens ReservationList at any time.
     */
    private void setClickListeners()
    {
        reservationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(reservationLoaded)
                {
                    // ReservationDetail 화면으로 이동
                    Intent intent = new Intent(getActivity(), ReservationDetail.class);
                    intent.putExtra("intentItem", reservationItem);
                    startActivity(intent);
                }
                else
                {
                    if(isAdded())
                        Toast.makeText(getActivity(), getString(R.string.waiting_loading_reservation), Toast.LENGTH_SHORT).show();
                }
            }
        });

        reservationListLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ReservationList.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the start time from bookedDate and the first entry of details "hours", then runs a
     * countdown until that time or, once it has passed, an overtime counter.
     */
    private void showTimeCountdown()
    {
        // A timer left from an earlier load is cancelled first so two timers never write to the
        // same text.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }

        statusText.setVisibility(View.VISIBLE);
        statusSuffix.setVisibility(View.VISIBLE);

        // The hour is stored as an HHMM integer, so its digit count sets the split: 930 gives hour
        // "9" and minute "30", and 1430 gives "14" and "30".
        int beginAtInt = ((Number) ((List<?>) details.get("hours")).get(0)).intValue();
        String beginAtString = String.valueOf(beginAtInt);
        String hour, min = "";

        if(beginAtInt < 1000)
        {
            hour = beginAtString.substring(0, 1);
            min = beginAtString.substring(1, 3);
        }
        else
        {
            hour = beginAtString.substring(0, 2);
            min = beginAtString.substring(2, 4);
        }

        Calendar beginCalendar = Calendar.getInstance();
        // Calendar months count from zero, so the two-digit month from bookedDate is reduced by 1.
        beginCalendar.set(
                Integer.parseInt(bookedDate.substring(0, 4)),
                Integer.parseInt(bookedDate.substring(4, 6)) - 1,
                Integer.parseInt(bookedDate.substring(6, 8)),
                Integer.parseInt(hour),
                Integer.parseInt(min),
                0
        );
        // getInstance carries the current milliseconds, so they are zeroed to start exactly on the
        // minute.
        beginCalendar.set(Calendar.MILLISECOND, 0);
        Date todayDate = new Date(System.currentTimeMillis());
        final Date beginDate = beginCalendar.getTime();

        // A positive value means the start is still ahead and a countdown runs; zero or less goes
        // straight to the overtime counter.
        long beginMilis = beginDate.getTime() - todayDate.getTime();

        if(beginMilis > 0)
        {
            String topLabelString = "";

            // Reads the todayDate field, not the local Date of the same name declared above.
            int today = Integer.parseInt(this.todayDate);
            int beginDay = Integer.parseInt(bookedDate);
            // The next two days are counted on the calendar, so they cross a month's end.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar nextDay = Calendar.getInstance();
            nextDay.add(Calendar.DATE, 1);
            int tomorrow = Integer.parseInt(dayFormat.format(nextDay.getTime()));
            nextDay.add(Calendar.DATE, 1);
            int dayAfterTomorrow = Integer.parseInt(dayFormat.format(nextDay.getTime()));

            // The label says today, tomorrow or the day after tomorrow when one of them matches,
            // and otherwise gives the booked month and day.
            if(today == beginDay)
            {
                topLabelString = "다음 서비스까지 [" + "오늘" + "]";
            }
            else if(tomorrow == beginDay)
            {
                topLabelString = "다음 서비스까지 [" + "내일" + "]";
            }
            else if(dayAfterTomorrow == beginDay)
            {
                topLabelString = "다음 서비스까지 [" + "모레" + "]";
            }
            else
            {
                topLabelString = "다음 서비스까지 [" + bookedDate.substring(4, 6) + "/" + bookedDate.substring(6, 8) + "]";
            }

            statusText.setText(topLabelString);
            statusSuffix.setText("남았습니다.");
            try
            {
                countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appWhite));
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // Counts down the remaining milliseconds; onFinish swaps in an overtime counter.
            countDownTimer = new CountDownTimer(beginMilis, tickInterval)
            {
                @Override
                public void onTick(long l)
                {
                    // The remaining milliseconds are turned into whole seconds, then split up. For
                    // example, 90,061,000 ms is 90061 s, which is 1 day, 1 hour, 1 minute and 1
                    // second, shown as "1일  01시간  01분  01초".
                    daysLeft = (int) (l/1000)/86400;
                    hoursLeft = (int) (l/1000)%86400/3600;
                    minutesLeft = (int) (l/1000)%3600/60;
                    secondsLeft = (int) (l/1000)%60;

                    if(hoursLeft < 10)
                    {
                        hoursText = "0" + String.valueOf(hoursLeft);
                    }
                    else
                    {
                        hoursText = String.valueOf(hoursLeft);
                    }

                    if(minutesLeft < 10)
                    {
                        minutesText = "0" + String.valueOf(minutesLeft);
                    }
                    else
                    {
                        minutesText = String.valueOf(minutesLeft);
                    }

                    if(secondsLeft < 10)
                    {
                        secondsText = "0" + String.valueOf(secondsLeft);
                    }
                    else
                    {
                        secondsText = String.valueOf(secondsLeft);
                    }

                    // The day part is left out once less than a day remains.
                    if(daysLeft == 0)
                    {
                        countdownText.setText(hoursText + "시간   " + minutesText + "분   " + secondsText + "초");
                    }
                    else
                    {
                        daysText = String.valueOf(daysLeft);
                        countdownText.setText(daysText + "일  " + hoursText + "시간  " + minutesText + "분  " + secondsText + "초");
                    }
                }

                @Override
                public void onFinish()
                {
                    // Reached when the countdown hits zero: the labels change to the late message
                    // and the text turns red.
                    statusText.setText("다음 서비스에");
                    statusSuffix.setText("늦었습니다.");
                    try
                    {
                        countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appLightRed));
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Reassigned into the same field so that onStop and a later reload cancel this
                    // overtime timer too, not only the finished countdown.
                    countDownTimer = new CountDownTimer(idleMillis, tickInterval)
                    {
                        @Override
                        public void onTick(long l)
                        {
                            Date currentDate = new Date(System.currentTimeMillis());
                            // Measured from the fixed beginDate and not from the tick value, so
                            // the counter shows real time since the start. Hours are not wrapped
                            // into days, so 27 hours shows as "27시간".
                            long overMilis = currentDate.getTime() - beginDate.getTime();

                            hoursLeft = (int) (overMilis/1000)/3600;
                            minutesLeft = (int) (overMilis/1000)%3600/60;
                            secondsLeft = (int) (overMilis/1000)%60;

                            if(hoursLeft < 10)
                            {
                                hoursText = "0" + String.valueOf(hoursLeft);
                            }
                            else
                            {
                                hoursText = String.valueOf(hoursLeft);
                            }

                            if(minutesLeft < 10)
                            {
                                minutesText = "0" + String.valueOf(minutesLeft);
                            }
                            else
                            {
                                minutesText = String.valueOf(minutesLeft);
                            }

                            if(secondsLeft < 10)
                            {
                                secondsText = "0" + String.valueOf(secondsLeft);
                            }
                            else
                            {
                                secondsText = String.valueOf(secondsLeft);
                            }

                            countdownText.setText(hoursText + "시간   " + minutesText + "분   " + secondsText + "초");
                        }

                        @Override
                        public void onFinish() { }
                    };
                    countDownTimer.start();
                }
            };
            countDownTimer.start();
        }
        else
        {
            // The start time has already passed when the reservation loads, so the late labels and
            // the overtime counter are shown at once.
            statusText.setText("다음 서비스에");
            statusSuffix.setText("늦었습니다.");
            try
            {
                countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appLightRed));
            }catch(Exception e)
            {
            }

            countDownTimer = new CountDownTimer(idleMillis, tickInterval)
            {
                @Override
                public void onTick(long l)
                {
                    Date currentDate = new Date(System.currentTimeMillis());
                    long overMilis = currentDate.getTime() - beginDate.getTime();

                    hoursLeft = (int) (overMilis/1000)/3600;
                    minutesLeft = (int) (overMilis/1000)%3600/60;
                    secondsLeft = (int) (overMilis/1000)%60;

                    if(hoursLeft < 10)
                    {
                        hoursText = "0" + String.valueOf(hoursLeft);
                    }
                    else
                    {
                        hoursText = String.valueOf(hoursLeft);
                    }

                    if(minutesLeft < 10)
                    {
                        minutesText = "0" + String.valueOf(minutesLeft);
                    }
                    else
                    {
                        minutesText = String.valueOf(minutesLeft);
                    }

                    if(secondsLeft < 10)
                    {
                        secondsText = "0" + String.valueOf(secondsLeft);
                    }
                    else
                    {
                        secondsText = String.valueOf(secondsLeft);
                    }

                    countdownText.setText(hoursText + "시간   " + minutesText + "분   " + secondsText + "초");
                }

                @Override
                public void onFinish() { }
            };
            countDownTimer.start();
        }
    }

    /**
     * Shows a whole-day count with no timer: a fixed message when the booking is today, and
     * otherwise the number of days until it.
     */
    private void showDayCountdown()
    {
        topLabel.setVisibility(View.VISIBLE);
        bottomLabel.setVisibility(View.VISIBLE);

        try
        {
            countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appWhite));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // bookedDate and todayDate are both yyyyMMdd strings, so equal text means the same
        // calendar day.
        if(bookedDate.equals(todayDate))
        {
            topLabel.setText("");
            bottomLabel.setText("");
            countdownText.setTextSize(20);
            countdownText.setText("오늘 서비스 예약이 있습니다.\n서비스 예약을 확인해주세요.");
        }
        else
        {
            Calendar todayCalendar = Calendar.getInstance();
            Calendar beginCalendar = Calendar.getInstance();
            beginCalendar.set(
                    Integer.parseInt(bookedDate.substring(0, 4)),
                    Integer.parseInt(bookedDate.substring(4, 6)) - 1,
                    Integer.parseInt(bookedDate.substring(6, 8)),
                    0,
                    0,
                    0
            );
            beginCalendar.set(Calendar.MILLISECOND, 0);

            // Today is moved to midnight so that both calendars step on day boundaries and the
            // time of day does not change the count.
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);

            // Steps today forward one day until it passes the booked midnight. For a booking two
            // days ahead, the loop runs three times, from -1 up to 2. For a booking day already
            // past, the loop never runs and "-1일" is shown.
            int daysDiff = -1;

            while(!todayCalendar.after(beginCalendar))
            {
                todayCalendar.add(Calendar.DATE, 1);
                daysDiff++;
            }

            topLabel.setText("다음 예약까지");

            bottomLabel.setText("남았습니다.");

            String dayCountText = String.valueOf(daysDiff) + "일";

            countdownText.setText(dayCountText);
        }
    }

    /**
     * Shows time elapsed since "serviceBeginAt" with a count-up timer, using the same hour, minute
     * and second layout as the overtime counter.
     */
    private void showServiceInProgress()
    {
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }

        statusText.setVisibility(View.VISIBLE);
        statusText.setText("서비스를 시작한지");

        statusSuffix.setVisibility(View.VISIBLE);
        statusSuffix.setText("지났습니다.");

        String timeInfo;

        try
        {
            countdownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appWhite));
            statusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.appPink));
            statusSuffix.setTextColor(ContextCompat.getColor(getActivity(), R.color.appPink));
        }
        catch(Exception e)
        {
        }

        // The value is read by position: year, month and day from characters 0 to 7, the character
        // at index 8 is skipped, then hour, minute and second from indexes 9 to 14.
        timeInfo = (String) details.get("serviceBeginAt");

        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.set(
                Integer.parseInt(timeInfo.substring(0, 4)),
                Integer.parseInt(timeInfo.substring(4, 6)) - 1,
                Integer.parseInt(timeInfo.substring(6, 8)),
                Integer.parseInt(timeInfo.substring(9, 11)),
                Integer.parseInt(timeInfo.substring(11, 13)),
                Integer.parseInt(timeInfo.substring(13, 15))
        );
        beginCalendar.set(Calendar.MILLISECOND, 0);

        final Date beginDate = beginCalendar.getTime();

        // The timer length only limits how long this counter runs; each tick works out the elapsed
        // time again from beginDate.
        countDownTimer = new CountDownTimer(idleMillis, tickInterval)
        {
            @Override
            public void onTick(long l)
            {
                Date currentDate = new Date(System.currentTimeMillis());
                long overMilis = currentDate.getTime() - beginDate.getTime();

                hoursLeft = (int) (overMilis/1000)/3600;
                minutesLeft = (int) (overMilis/1000)%3600/60;
                secondsLeft = (int) (overMilis/1000)%60;

                if(hoursLeft < 10)
                {
                    hoursText = "0" + String.valueOf(hoursLeft);
                }
                else
                {
                    hoursText = String.valueOf(hoursLeft);
                }

                if(minutesLeft < 10)
                {
                    minutesText = "0" + String.valueOf(minutesLeft);
                }
                else
                {
                    minutesText = String.valueOf(minutesLeft);
                }

                if(secondsLeft < 10)
                {
                    secondsText = "0" + String.valueOf(secondsLeft);
                }
                else
                {
                    secondsText = String.valueOf(secondsLeft);
                }

                countdownText.setText(hoursText + "시간   " + minutesText + "분   " + secondsText + "초");
            }

            @Override
            public void onFinish() { }
        };
        countDownTimer.start();
    }
}
