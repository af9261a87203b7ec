/*
 * Shows the current provider's recent-schedule cleaning reservation as a card and opens the detail
 * or schedule screens from it. Each resume runs loadReservation, which checks the Parse session,
 * calls the MoveClean.getReservation cloud function and switches the card to one of three panels.
 * Those panels are a running elapsed-time counter once service has begun, a message when the
 * booking is today or absent, or a count of days until the booking. bindReservation then turns the
 * first result into display strings and a ReservationDetail2 that a card click passes on. Views
 * are looked up once in onCreateView, and the one-second ticker they drive is cancelled on every
 * reload and on stop.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import model.ReservationDetail2;

public class b1_Fragment_scheduleCard extends Fragment  {
    /**
     * item is rebuilt by bindReservation on each successful load and is what a click on the card
     * sends to the detail screen under the "intentItem" extra.
     */
    private View v; private ReservationDetail2 item;
    private RelativeLayout detailLayout;
    /**
     * hasItem becomes true only at the end of bindReservation, so it marks that item matches the
     * latest loaded reservation.
     */
    private boolean hasItem;
    /**
     * bookedDates keeps the raw yyyyMMdd string from the server, while bookedDate holds the
     * display form built from it. The hours, minutes and seconds texts are the zero-padded parts
     * written by the timer.
     */
    private String userFullName, userPhone, bookedDate,bookedDates, pyeong, moveCleanType, address, requirement,
            providerIncome, reservationId,
            hoursText,minutesText,secondsText;
    private int hours,minutes,seconds;
    /**
     * data is the first reservation map returned by the cloud function; bindReservation reads
     * every display field from it.
     */
    private HashMap<String, Object> data;
    /**
     * details is read before bindReservation runs; its serviceBeginAt key decides whether the
     * elapsed-time counter is shown.
     */
    private HashMap<String, String> details;

    TextView dayCounter;
    double latitude,longitude;

    LinearLayout linear1;
    LinearLayout h_status_2;
    RelativeLayout h_status_1;

    RelativeLayout detail_link;
    ImageView state_img;

    TextView tyy2, state_text1, state_text2, counter;



    /**
     * The timer is used only as a one-second ticker. countdownMillis of 100000000 ms is about 27.8
     * hours, after which ticks stop and the empty onFinish leaves the last value on screen.
     */
    private long countdownMillis = 100000000, countdownTick = 1000;
    private CountDownTimer countDownTimer;


    /**
     * Looks up every view the card uses from the inflated layout and starts with no bound
     * reservation.
     */
    void bindViews(){

        detail_link = v.findViewById(R.id.detail_link);


        detailLayout = v.findViewById(R.id.detail);

        hasItem = false;

        h_status_1 = v.findViewById(R.id.h_status_1);
        dayCounter = v.findViewById(R.id.day_counter);
        linear1 = v.findViewById(R.id.linear1);
        h_status_2 = v.findViewById(R.id.h_status_2);
        state_img = v.findViewById(R.id.state_img);
        tyy2 = v.findViewById(R.id.tyy2);
        counter = v.findViewById(R.id.counter);
        state_text1 = v.findViewById(R.id.state_text1);
        state_text2 = v.findViewById(R.id.state_text2);

    }

    /**
     * Converts the loaded data map into display strings and builds item. It expects data,
     * reservationId and details to have been set by the load callback first, and it sets hasItem
     * last.
     */
    void bindReservation(){
        userFullName = (String) data.get("userFullName");
        userPhone = (String) data.get("phone");
        bookedDates = (String) data.get("bookedDate");

        // bookedDate is expected as yyyyMMdd: characters 0-3 are the year, 4-5 the month and 6-7
        // the day.
        String y = bookedDates.substring(0, 4);
        String m = bookedDates.substring(4, 6);
        // This drops a leading zero only from the month for display, so "03" becomes "3". The day
        // keeps its padding, giving for example "3월 05일 (...)".
        if (Integer.parseInt(m) < 10) m = bookedDates.substring(5, 6);
        String d = bookedDates.substring(6, 8);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(y));
        cal.set(Calendar.MONTH, Integer.parseInt(m) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d));
        // Calendar numbers the week from Sunday as 1 to Saturday as 7, which the switch maps to
        // Korean short weekday names. The time of day left over from getInstance does not affect
        // the weekday.
        int dayNum = cal.get(Calendar.DAY_OF_WEEK);
        String day = "";
        switch (dayNum) {
            case 1: day = "일"; break;
            case 2: day = "월"; break;
            case 3: day = "화"; break;
            case 4: day = "수"; break;
            case 5: day = "목"; break;
            case 6: day = "금"; break;
            case 7: day = "토"; break;
        }
        bookedDate = m + "월 " + d + "일 (" + day + ")";

        pyeong = String.valueOf(data.get("pyeong"));
        // getString needs an attached fragment. When the fragment is detached, moveCleanType keeps
        // whatever value it held before. Codes outside 0 to 2 display as a single space.
        if (isAdded()) {
            switch ((Integer) data.get("moveCleanType")) {
                case 0: moveCleanType = getString(R.string.moveCleanType_homeCleaning); break;
                case 1: moveCleanType = getString(R.string.moveCleanType_moveCleaning); break;
                case 2: moveCleanType = getString(R.string.moveCleanType_officeCleaning); break;
                default: moveCleanType = " "; break;
            }
        }
        // A missing or mistyped address entry throws inside the try. It is reported with a toast
        // and an empty address, so the rest of the item is still built.
        HashMap<String, String> addressTemp = null;
        try {
            addressTemp = (HashMap<String, String>) data.get("address");
            address = addressTemp.get("byDong") + " " + addressTemp.get("rest");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
            e.printStackTrace(); address = "";
        }
        requirement = (String) data.get("requirement");
        NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
        // The income is formatted with Korean digit grouping, so 150000 becomes "150,000 원". A
        // missing key yields the string "-1" instead.
        providerIncome = data.containsKey("providerIncome") ? nf.format(data.get("providerIncome")) + " 원" : "-1";
        // A missing location makes geopoint null, and the resulting exception is caught so the
        // coordinates fall back to 0, 0.
        ParseGeoPoint geopoint = (ParseGeoPoint) data.get("location");
        try {
            latitude = geopoint.getLatitude();
            longitude = geopoint.getLongitude();
        } catch (Exception e) { Toast.makeText(getActivity(), "jSON 오류 발생3", Toast.LENGTH_SHORT).show();
            e.printStackTrace(); latitude = 0; longitude = 0;
        }
        // The ReservationDetail2 is built from the fields set above together with reservationId
        // and details from the load callback, and the opponent value is attached through
        // withOpponent.
        item = new ReservationDetail2(
                reservationId, bookedDates, userFullName, userPhone, bookedDate, pyeong, moveCleanType, address, requirement,
                providerIncome, latitude, longitude, details).withOpponent((String) data.get("opponent"));
        hasItem = true;
    }

    /**
     * Wires the two clickable areas: the card body opens the detail screen for item, and the link
     * opens the full recent-schedule screen.
     */
    void setListeners(){
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasItem stays false from each refetch until bindReservation finishes, so a click in
                // that window shows the no-reservation message.
                if (hasItem) {
                    Intent in = new Intent(getActivity(), c_b1_RecentSchedule_DetailInformation.class);
                    in.putExtra("intentItem", item);
                    startActivity(in);
                } else {
                    if (isAdded())Toast.makeText(getActivity(), getString(R.string.errorMessage_noReservation), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // The link does not depend on hasItem, so it opens the schedule screen even when no
        // reservation is loaded.
        detail_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), c_b1_RecentSchedule.class);
                startActivity(intent);


            }
        });


    }



    /**
     * Reloads the card from the server. It first resets the panels and hasItem, then fills them in
     * from the session-checked cloud call.
     */
    private void loadReservation() {
        // Cancelling here stops a ticker from a previous load from writing to counter after the
        // reservation changes.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        h_status_2.setVisibility(View.GONE);
        linear1.setVisibility(View.GONE);
        state_img.setVisibility(View.GONE);
        hasItem = false;
        // The cloud call is made only after a current session is confirmed. A session error sends
        // the user back to the initial screen.
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession parseSession, ParseException e) {
                if (e == null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("isRecentSchedule", true);
                    // The function is asked for the recent schedule. Only the first element of the
                    // returned list is used.
                    ParseCloud.callFunctionInBackground("MoveClean.getReservation", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> objects, ParseException e) {
                            if (e == null) {
                                if (objects.size() > 0) {
                                    data = objects.get(0);
                                    detailLayout.setClickable(true);
                                    // reservationId and details are assigned before the panel
                                    // logic and before bindReservation, both of which read them.
                                    reservationId = (String) data.get("reservationId");
                                    details = (HashMap<String, String>) data.get("details");
                                    // A serviceBeginAt entry means the service has started, so the
                                    // elapsed-time panel linear1 is shown instead of the day or
                                    // message panels.
                                    if(details.containsKey("serviceBeginAt")){
                                        state_img.setVisibility(View.VISIBLE);
                                        h_status_2.setVisibility(View.GONE);
                                        h_status_1.setVisibility(View.GONE);
                                        linear1.setVisibility(View.VISIBLE);
                                        // getResources throws IllegalStateException when the
                                        // fragment is no longer attached. In that case only the
                                        // colour change is skipped.
                                        try {
                                            counter.setTextColor(getResources().getColor(R.color.dark_yellow));
                                            tyy2.setTextColor(getResources().getColor(R.color.water_blue));
                                        }catch (IllegalStateException ignored){
                                            ignored.printStackTrace();
                                        }
                                        Date serviceBeginDate = null;
                                        // serviceBeginAt is read as yyyyMMdd, one separator
                                        // character at index 8, then HHmmss at indices 9-14.
                                        // Milliseconds are zeroed so the counter rolls over on
                                        // whole seconds.
                                        String serviceBeginAt = details.get("serviceBeginAt");
                                        int year = Integer.parseInt(serviceBeginAt.substring(0,4));
                                        int month = Integer.parseInt(serviceBeginAt.substring(4,6));
                                        int day = Integer.parseInt(serviceBeginAt.substring(6,8));
                                        int hour = Integer.parseInt(serviceBeginAt.substring(9,11));
                                        int minute = Integer.parseInt(serviceBeginAt.substring(11,13));
                                        int second = Integer.parseInt(serviceBeginAt.substring(13,15));

                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month-1);
                                        calendar.set(Calendar.DAY_OF_MONTH, day);
                                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                                        calendar.set(Calendar.MINUTE, minute);
                                        calendar.set(Calendar.SECOND, second);
                                        calendar.set(Calendar.MILLISECOND, 0);
                                        serviceBeginDate = calendar.getTime();



                                        Date finalServiceBeginDate =serviceBeginDate;
                                        // Each tick recomputes elapsed time from the wall clock
                                        // rather than from millisUntilFinished, so the display
                                        // stays correct even when ticks are delayed.
                                        countDownTimer = new CountDownTimer(countdownMillis,countdownTick) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                                Date now = new Date(System.currentTimeMillis()) ;

                                                // Elapsed whole seconds since service began. For
                                                // example, 3725 seconds gives 1 hour, 125 % 3600 /
                                                // 60 = 2 minutes and 5 seconds, shown as "01시간   02분
                                                // 05초".
                                                long elapsedSeconds = (now.getTime() - finalServiceBeginDate.getTime())/1000;

                                                // Hours are not capped at 24, and a start time in
                                                // the future gives negative parts.
                                                hours = (int)elapsedSeconds/3600;
                                                minutes = ((int)elapsedSeconds%3600)/60;
                                                seconds = (int)elapsedSeconds%60;

                                                // Each part is padded to two digits only when below
                                                // 10. Hours of 100 or more show all their digits.
                                                if(hours < 10){
                                                    hoursText="0"+String.valueOf(hours);
                                                }else{
                                                    hoursText = String.valueOf(hours);
                                                }

                                                if(minutes < 10){
                                                    minutesText = "0"+String.valueOf(minutes);
                                                }else{
                                                    minutesText = String.valueOf(minutes);
                                                }

                                                if(seconds < 10){
                                                    secondsText = "0"+String.valueOf(seconds);
                                                }else{
                                                    secondsText = String.valueOf(seconds);
                                                }

                                                counter.setText(hoursText + "시간" + "   " + minutesText + "분"+"   " + secondsText + "초");
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        };
                                        countDownTimer.start();

                                    }else{
                                        // This local shadows the field, which bindReservation fills with
                                        // the display form.
                                        String bookedDate = (String) data.get("bookedDate");
                                        // Today's date is formatted the same way as bookedDate so
                                        // a plain string comparison detects a booking for today.
                                        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
                                        if (bookedDate.equals(currentDate)) {
                                            state_img.setVisibility(View.VISIBLE);
                                            h_status_2.setVisibility(View.VISIBLE);
                                            h_status_1.setVisibility(View.GONE);
                                            linear1.setVisibility(View.GONE);
                                            state_text1.setText("오늘 클리닝 예약이 있습니다.");
                                            state_text2.setText("클리닝 예약을 확인해주세요. 화이팅");
                                        }else{
                                            // Only the yyyyMMdd prefix is parsed here.
                                            int year = Integer.parseInt(bookedDate.substring(0,4));
                                            int month = Integer.parseInt(bookedDate.substring(4,6));
                                            int day = Integer.parseInt(bookedDate.substring(6,8));

                                            // set(year, month, day) leaves the current time of day
                                            // in calendar1, which is what makes the loop below
                                            // count whole days.
                                            Calendar calendar1 = Calendar.getInstance();
                                            calendar1.set(year, month - 1, day);

                                            // 예약일까지 남은 일수를 센다
                                            Date date = new Date();
                                            // calendar2 is taken a moment after calendar1 at the
                                            // same time of day. A booking two days ahead therefore
                                            // stops the loop after exactly 2 steps.
                                            Calendar calendar2 = Calendar.getInstance();
                                            calendar2.setTime(date);
                                            int diffDay = 0;
                                            // This steps a day at a time from now until it reaches
                                            // the booked date. If the booked date has already
                                            // passed, diffDay stays at 0.
                                            while (calendar2.before(calendar1)) {
                                                calendar2.add(Calendar.DATE, 1);
                                                diffDay++;
                                            }

                                            state_img.setVisibility(View.VISIBLE);
                                            h_status_2.setVisibility(View.GONE);
                                            h_status_1.setVisibility(View.VISIBLE);
                                            linear1.setVisibility(View.GONE);
                                            // The h_status_1 panel shows the day count, for
                                            // example "2일".
                                            dayCounter.setText(String.valueOf(diffDay) + "일");
                                        }
                                    }
                                    // This runs after any of the three panel branches, so the card
                                    // shows the panels before the click data is ready.
                                    bindReservation();
                                } else {
                                    // An empty result shows the no-reservation state and disables
                                    // the detail click until a later load returns a reservation.
                                    detailLayout.setClickable(false);
                                    state_img.setVisibility(View.GONE);
                                    h_status_2.setVisibility(View.VISIBLE);
                                    h_status_1.setVisibility(View.GONE);
                                    linear1.setVisibility(View.GONE);
                                }
                            } else {
                                // This server error message is treated like an empty list. Any
                                // other error only shows a network toast while attached and leaves
                                // the panels hidden from the reset.
                                if (e.getMessage().equals("no results found for query")) {
                                    detailLayout.setClickable(false);
                                    state_img.setVisibility(View.GONE);
                                    h_status_2.setVisibility(View.VISIBLE);
                                    h_status_1.setVisibility(View.GONE);
                                    linear1.setVisibility(View.GONE);

                                } else if (isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.errorMessage_networkConnection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    // After a session error, the stored user session and provider info are cleared
                    // even when detached. The initial screen is started and the host activity
                    // finished only while attached.
                    if (isAdded()) Toast.makeText(getActivity(), getString(R.string.errorMessage_sessionExpired), Toast.LENGTH_SHORT).show();
                    DParse.ParseUser.clearUserSession(); DParse.ProviderInfo.clearProviderInfo();
                    if (isAdded()) {
                        Intent in = new Intent(getActivity(), InitialActivity.class);
                        startActivity(in); getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * The card is refetched on every resume, which also restarts the ticker that onStop cancelled.
     */
    @Override
    public void onResume(){
        super.onResume();
        _StarterApplication application = ((_StarterApplication) getActivity().getApplication());
        loadReservation();

    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Stopping cancels the ticker so it does not keep updating the card while the fragment is not
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, since the fragment manager
        // attaches the returned view.
        v = inflater.inflate(R.layout.reservation_info_layout, container, false);
        // bindViews must run before setListeners, because the listeners are set on views that
        // bindViews finds.
        bindViews(); setListeners();
        return v;
    }




}
