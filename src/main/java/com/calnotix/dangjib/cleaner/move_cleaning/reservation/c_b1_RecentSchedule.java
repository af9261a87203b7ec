/*
 * Lists the signed-in cleaner's move-cleaning reservations. Each time the screen resumes it checks
 * the Parse session, then calls the cloud function MoveClean.getReservation. Each returned map
 * becomes a ReservationDetail2 with display-ready date, service type, address and income text,
 * shown through a new ReservationAdapter in the RecyclerView. An empty result swaps the list for
 * emptyView. If the session lookup fails, every activity in b0_MainActivity.activities is finished
 * and the app starts over at InitialActivity.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseSession;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity;
import schedule.ReservationAdapter;
import model.ReservationDetail2;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class c_b1_RecentSchedule extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ReservationAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled only when a load returns at
     * least one row.
     */
    private List<ReservationDetail2> reservations;
    private TextView emptyView;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the layout
     * manager is set only when the RecyclerView exists in that layout.
     */
    private void init(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);

        if(recyclerView!=null){
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The list does not take part in nested scrolling with an enclosing scrolling view.
            recyclerView.setNestedScrollingEnabled(false);
        }

        reservations = new ArrayList<>();
        emptyView = (TextView)findViewById(R.id.emptyView);
    }

    /**
     * Two-step asynchronous load: the session check must succeed before the cloud function runs,
     * and all list and view updates happen inside the cloud callback. Called from onResume, so it
     * runs again on every return to the screen.
     */
    private void loadReservations() {
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession parseSession, ParseException e) {
                if (e == null) {

                    // Sends an empty parameter map, so the server decides which reservations to
                    // return; the result arrives as a list of maps keyed by field name.
                    ParseCloud.callFunctionInBackground("MoveClean.getReservation", new HashMap<String, Object>(), new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> object, ParseException e) {

                            if (e == null) {
                                if (object.size() > 0) {

                                    // Clearing here, not before the call, keeps the previous rows
                                    // visible when the call fails or returns nothing.
                                    reservations.clear();

                                    for (int i = 0; i < object.size(); i++) {


                                        HashMap<String, Object> temp = object.get(i);
                                        String reservationId = (String) temp.get("reservationId");
                                        String userFullName = (String) temp.get("userFullName");
                                        String phone = (String) temp.get("phone");

                                        String bookedDate = (String) temp.get("bookedDate");

                                        // bookedDate is read as yyyyMMdd: for 20240305, year is
                                        // 2024, month 03 and day 05.
                                        String year = bookedDate.substring(0, 4);
                                        String month = bookedDate.substring(4, 6);
                                        // Drops the month's leading zero: 03 parses to 3, below
                                        // 10, so month becomes the single character at index 5,
                                        // which is 3. Day keeps its zero, so the label reads 3월
                                        // 05일.
                                        if (Integer.parseInt(month) < 10) {
                                            month = bookedDate.substring(5, 6);
                                        }
                                        String day = bookedDate.substring(6, 8);


                                        // Starts from the current time and overwrites only year,
                                        // month and day, which is enough for DAY_OF_WEEK; Calendar
                                        // months are zero-based, hence the minus one.
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Calendar.YEAR, Integer.parseInt(year));
                                        cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                                        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

                                        int dayNum =  cal.get(Calendar.DAY_OF_WEEK);

                                        String dayOfWeek = "";

                                        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                                        // Saturday; each value maps to a one-character Korean
                                        // weekday label.
                                        switch(dayNum){
                                            case 1:
                                                dayOfWeek="일";
                                                break ;
                                            case 2:
                                                dayOfWeek="월";
                                                break ;
                                            case 3:
                                                dayOfWeek="화";
                                                break ;
                                            case 4:
                                                dayOfWeek="수";
                                                break ;
                                            case 5:
                                                dayOfWeek="목";
                                                break ;
                                            case 6:
                                                dayOfWeek="금";
                                                break ;
                                            case 7:
                                                dayOfWeek="토";
                                                break ;
                                        }

                                        String booked = month + "월 " + day + "일 (" + dayOfWeek + ")";

                                        // String.valueOf takes the value as an Object, so pyeong
                                        // shows whatever type the server sent, and reads null if
                                        // the key is absent.
                                        String pyeong = String.valueOf(temp.get("pyeong")) ;
                                        String serviceType = "";
                                        // The stored value is unboxed to int; codes 0 to 2 pick a
                                        // string resource and any other code leaves serviceType
                                        // empty.
                                        switch ((int)temp.get("moveCleanType")) {
                                            case 0:
                                                serviceType = getString(R.string.movement1);
                                                break;
                                            case 1:
                                                serviceType = getString(R.string.movement);
                                                break;
                                            case 2:
                                                serviceType = getString(R.string.movement2);
                                                break;
                                        }

                                        HashMap<String, String> addressMap = (HashMap<String, String>) temp.get("address");
                                        String address = "";
                                        // A missing address map or a null byDong value throws
                                        // inside this block. The catch shows a toast, and the row
                                        // keeps an empty address instead of aborting the whole
                                        // load.
                                        try {
                                            address = new StringBuilder(addressMap.get("byDong")).append(" ").append(addressMap.get("rest")).toString();
                                        } catch (Exception e2) {
                                            Toast.makeText(getApplicationContext(), "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
                                            e2.printStackTrace();
                                        }

                                        String requirement = (String) temp.get("requirement");

                                        // Stays -1 when providerIncome is absent; otherwise the
                                        // amount is grouped with Korean number formatting, e.g.
                                        // 150000 becomes 150,000 원.
                                        String income = "-1";
                                        Format incomeFormat = NumberFormat.getInstance(Locale.KOREA);
                                        if(temp.containsKey("providerIncome")){
                                            income = String.format("%s 원", incomeFormat.format(temp.get("providerIncome")));
                                        }

                                        // The raw coordinates travel with the reservation so the
                                        // detail screen can center its map and build route links.
                                        ParseGeoPoint geoPoint = (ParseGeoPoint) temp.get("location");
                                        double latitude = geoPoint.getLatitude();
                                        double longitude = geoPoint.getLongitude();

                                        // isCanceled is optional and defaults to false when the
                                        // key is missing.
                                        boolean isCancel  = false;
                                        if (temp.containsKey("isCanceled")){ isCancel = (boolean) temp.get("isCanceled"); };
                                        HashMap<String, String> details = (HashMap<String, String>) temp.get("details");

                                        // The flag after isCancel is true once details contains
                                        // serviceEndAt; the details map itself is passed too, so
                                        // the detail screen can read the service timestamps.
                                        ReservationDetail2 reservationDetail = new ReservationDetail2(reservationId, bookedDate, userFullName, phone, booked, pyeong,
                                                serviceType, address, requirement, income, latitude, longitude, isCancel, details.containsKey("serviceEndAt"), details
                                        );
                                        // withOpponent returns the object to keep, so its result
                                        // replaces reservationDetail.
                                        reservationDetail = reservationDetail.withOpponent((String) temp.get("opponent"));

                                        reservations.add(reservationDetail);

                                    }

                                    // A fresh adapter is built on every successful non-empty load,
                                    // bound to the same reservations list.
                                    adapter = new ReservationAdapter(getApplicationContext(), reservations);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // Restores the list if an earlier load had shown the empty
                                    // view.
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                } else {
                                    // Only an empty result switches to the empty view, and a
                                    // later non-empty one back to the list. A failed call just
                                    // shows a toast and leaves the current list in place.
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.earLoading), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Session lookup failed: show a toast, close every activity registered in
                    // b0_MainActivity.activities, then open InitialActivity and close this screen.
                    Toast.makeText(getApplicationContext(), getString(R.string.timeOut), Toast.LENGTH_SHORT).show();
                    for(int i =0; i <b0_MainActivity.activities.size(); i++){
                        b0_MainActivity.activities.get(i).finish();
                    }
                    Intent intent = new Intent(getApplicationContext(), InitialActivity.class) ;
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void setupToolbar(){
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
    /**
     * Click handler taking the clicked view; only backBtn does anything, and it closes the screen.
     */
    public void onClick(View view){
        switch(view.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b1_recent_schedule);
        // init must come first, because setupToolbar uses the toolbar that init looks up.
        init();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication app = (_StarterApplication) getApplication();
        // Loading here rather than in onCreate refreshes the list whenever the screen comes back
        // to the front.
        loadReservations();
    }
}
