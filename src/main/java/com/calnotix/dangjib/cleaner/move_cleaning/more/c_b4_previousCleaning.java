/*
 * Shows the signed-in provider's past cleaning reservations as a list. onCreate builds the views
 * and the empty adapter, then loadReservationHistory first fetches the current Parse session. If
 * that lookup fails, every activity tracked in b0_MainActivity.activities is closed, stored
 * session data is cleared and InitialActivity is started. If it succeeds, the
 * MoveClean.getReservationHistory cloud function is called, each returned map becomes a
 * CleaningHistory with display-ready date, type, address and price text, and the list is shown
 * through a HistoryAdapter, or the empty view is shown when nothing comes back.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity;
import app.reservation2.CleaningHistory;
import app.reservation2.HistoryAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class c_b4_previousCleaning extends AppCompatActivity {
    ParseUser mParseUser;
    /**
     * Backing list shared with the adapter; the cloud callback appends to it, so init must create
     * it before loadReservationHistory runs.
     */
    List<CleaningHistory> items;
    HistoryAdapter adapter;
    Toolbar toolbar;
    TextView titleView;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    TextView emptyView;
    /**
     * emptyView and scrollView are switched as a pair: an empty result shows emptyView and hides
     * scrollView, which holds the list.
     */
    ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_previous_cleaning);
        init();
        setupToolbar();
        // Runs last because its callbacks write into items, recyclerView and the two visibility
        // views that init creates.
        loadReservationHistory();
    }

    private void init() {
        mParseUser = ParseUser.getCurrentUser();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        recyclerView = (RecyclerView) findViewById(R.id.mc_history_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<CleaningHistory>();
        adapter = new HistoryAdapter(c_b4_previousCleaning.this, items);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the enclosing ScrollView does the scrolling, so the list
        // moves together with the rest of the page.
        recyclerView.setNestedScrollingEnabled(false);

        emptyView = (TextView) findViewById(R.id.mc_history_empty);
        scrollView = (ScrollView) findViewById(R.id.mc_history_scroll);
    }
    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
    /**
     * Only the back button id is handled; any other view id does nothing.
     */
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication appState = (_StarterApplication) getApplication();
    }

    private void loadReservationHistory() {
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession session, ParseException e) {
                // A failed session lookup is treated as an expired login: the user sees a toast
                // and is sent back to the start screen with stored session and provider data
                // cleared.
                if (e != null){
                    Toast.makeText(getApplicationContext(), getString(R.string.mc_session_expired), Toast.LENGTH_SHORT).show();
                    // Finishes every activity in the shared static list, so none of them stays on
                    // the back stack behind InitialActivity.
                    for (int i = 0; i < b0_MainActivity.activities.size(); i++) {
                        b0_MainActivity.activities.get(i).finish();
                    }
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();
                    Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    // The cloud function is called with an empty parameter map.
                    HashMap<String,Object> param = new HashMap<String,Object>();
                    ParseCloud.callFunctionInBackground("MoveClean.getReservationHistory", param, new FunctionCallback<ArrayList<HashMap<String,Object>>>() {
                        @Override
                        public void done(final ArrayList<HashMap<String,Object>> resultList, ParseException e) {
                            if(e == null){
                                // An empty result list shows the empty view instead of the list.
                                if(resultList.size() > 0){
                                    for(int i=0; i<resultList.size(); i++){
                                        HashMap<String,Object> info = resultList.get(i);

                                        String reservationId = (String)info.get("reservationId");
                                        String customerName = (String)info.get("userFullName");
                                        String customerPhone = (String)info.get("phone");
                                        String reservationDate = (String)info.get("bookedDate");
                                        // bookedDate is read as compact digits: characters 0 to 3
                                        // give the year, 4 and 5 the month, and 6 and 7 the day. A
                                        // month of "03" parses to 3, so only the digit at index 5
                                        // is kept for display, while "11" keeps both digits; the
                                        // day keeps any leading zero.
                                        String year = reservationDate.substring(0,4);
                                        String month = reservationDate.substring(4,6);
                                        if(Integer.parseInt(month) < 10){
                                            month = reservationDate.substring(5,6);
                                        }
                                        String date = reservationDate.substring(6,8);
                                        // The Calendar starts from the current time and only year,
                                        // month and day are overwritten, so the weekday is
                                        // computed for the booked date; MONTH is zero-based, hence
                                        // the minus one.
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Calendar.YEAR, Integer.parseInt(year));
                                        cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
                                        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date));

                                        String day = "";
                                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); each
                                        // value maps to a one-character weekday label that goes
                                        // inside the parentheses of bookingDate.
                                        switch(cal.get(Calendar.DAY_OF_WEEK)){
                                            case 1 : day = "일"; break;
                                            case 2 : day = "월"; break;
                                            case 3 : day = "화"; break;
                                            case 4 : day = "수"; break;
                                            case 5 : day = "목"; break;
                                            case 6 : day = "금"; break;
                                            case 7 : day = "토"; break;
                                        }

                                        String bookingDate = month + "월 " + date + "일 (" + day + ")";
                                        // String.valueOf turns the numeric pyeong into text and
                                        // yields "null" if the key is absent.
                                        String pyeong = String.valueOf(info.get("pyeong"));

                                        // The unboxing cast requires moveCleanType to be present
                                        // and an Integer; any value outside 0 to 2 leaves the type
                                        // label empty.
                                        int type = (int)info.get("moveCleanType");
                                        String moveCleanType = "";
                                        switch (type){
                                            case 0 : moveCleanType = getString(R.string.moveCleanType_homeCleaning); break;
                                            case 1 : moveCleanType = getString(R.string.moveCleanType_moveCleaning); break;
                                            case 2 : moveCleanType = getString(R.string.moveCleanType_officeCleaning); break;
                                        }
                                        HashMap<String,String> addressMap = (HashMap<String,String>)info.get("address");
                                        String address = "";
                                        // A missing address map or a missing byDong part throws
                                        // here and is caught; the entry is still added, with an
                                        // empty address, after a toast.
                                        try{
                                            address = new StringBuilder(addressMap.get("byDong")).append(" ").append(addressMap.get("rest")).toString();
                                        }catch (Exception e1){
                                            Toast.makeText(getApplicationContext(), "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
                                            e1.printStackTrace();
                                        }
                                        String requirement = (String)info.get("requirement");
                                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.KOREA);
                                        // "-1" is the price text when providerIncome is absent;
                                        // otherwise the amount is grouped with Korean locale
                                        // separators, e.g. 85000 becomes "85,000 원".
                                        String price = "-1";
                                        if (info.containsKey("providerIncome")) {
                                            price = String.format("%s 원", numberFormat.format(info.get("providerIncome")));
                                        }

                                        // location must be present; its coordinates are carried in
                                        // CleaningHistory to centre the map and end the route on
                                        // the detail screen.
                                        ParseGeoPoint parseGeoPoint = (ParseGeoPoint)info.get("location");
                                        double latitude = parseGeoPoint.getLatitude();
                                        double longitude = parseGeoPoint.getLongitude();

                                        //Cancelled check
                                        boolean isCanceled = false;
                                        // isCanceled stays false when the key is missing.
                                        if (info.containsKey("isCanceled")) {
                                            isCanceled = (Boolean)info.get("isCanceled");
                                        }
                                        items.add(new CleaningHistory(reservationId, reservationDate, customerName, customerPhone, bookingDate, pyeong, moveCleanType, address, requirement, price, latitude, longitude, isCanceled));
                                    }
                                    // A new adapter is built over the same items list and attached
                                    // once all entries have been added.
                                    adapter = new HistoryAdapter(getApplicationContext(), items);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.GONE);
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), getString(R.string.mc_load_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
