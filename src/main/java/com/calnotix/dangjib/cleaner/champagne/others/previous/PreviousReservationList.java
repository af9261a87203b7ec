/*
 * Lists the provider's past reservations, with a pair of filter tabs shown only to dealers. init
 * builds the list and, for a dealer, reveals the tab layout and finds the two tab buttons.
 * loadReservations hides both the list and the empty text, then checks the session. On success it
 * calls "provider.getReservationHistory" and converts each row into a BookingInfo with derived
 * address, income, coordinates, cancel flag, working status and past-date code. Tapping a tab sets
 * estimateFilter, restyles both buttons and reloads.
 */
package com.calnotix.dangjib.cleaner.champagne.others.previous;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import app.booking.BaseToolbarActivity;
import app.booking.BookingInfo;

import app.reservation.adapter.ReservationAdapter;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PreviousReservationList extends BaseToolbarActivity {

    private RecyclerView reservationList;
    private List<BookingInfo> reservations;
    private ReservationAdapter reservationAdapter;
    /**
     * Chooses the estimateState that dealers send: false sends 0, true sends 1. It starts false
     * and changes only when a tab is clicked.
     */
    private boolean estimateFilter;

    /**
     * Both tab buttons are found only when the provider is a dealer; for other providers they stay
     * null.
     */
    private Button completedTab;
    private Button pendingTab;

    private TextView emptyText;

    private void init() {
        reservationList = findViewById(R.id.reservation_list);
        reservationList.setHasFixedSize(true);
        reservationList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        reservations = new ArrayList<>();
        reservationAdapter = new ReservationAdapter(this, reservations);

        reservationList.setAdapter(reservationAdapter);
        reservationList.setNestedScrollingEnabled(false);

        emptyText = findViewById(R.id.empty_history);

        if (ProviderInfo.getCurrentProvider().getIsDealer()) {
            estimateFilter = false;
            findViewById(R.id.transaction_tab_layout).setVisibility(View.VISIBLE);
            completedTab  = findViewById(R.id.btn_tab1);
            pendingTab  = findViewById(R.id.btn_tab2);
        }
    }

    private void loadReservations() {
        // Both views stay hidden for the whole request and become visible again only on a
        // successful result. After a failed request or session check, neither the list nor the
        // empty text is shown.
        emptyText.setVisibility(View.GONE);
        reservationList.setVisibility(View.GONE);
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession object, ParseException e) {
                if (e == null) {
                    HashMap<String, Object> params = new HashMap<>();
                    // Non-dealers send an empty parameter map, so no estimateState key is sent for
                    // them.
                    if (ProviderInfo.getCurrentProvider().getIsDealer()) {
                        if (estimateFilter) {
                            params.put("estimateState", 1);
                        } else {
                            params.put("estimateState", 0);
                        }
                    }

                    ParseCloud.callFunctionInBackground("provider.getReservationHistory", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> object, ParseException e) {
                            if (e == null) {
                                String customerName;
                                String phone;
                                String bookingId;
                                String serviceTitle;
                                String date;
                                String time;
                                String address;
                                String requirement;
                                String income;
                                ArrayList optionName;
                                ParseGeoPoint location;
                                // Declared outside the loop with 0 as a start value. Each row
                                // either reads both values from its location or resets both to 0
                                // in the catch, so one row's coordinates never carry over to the
                                // next.
                                double latitude = 0;
                                double longitude = 0;
                                boolean isCanceled;
                                HashMap<String, Object> workingStatus;
                                HashMap<String, Object> addressHashMap;

                                if (object.size() > 0) {
                                    reservations.clear();
                                    emptyText.setVisibility(View.GONE);
                                    reservationList.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < object.size(); i++) {
                                        customerName = (String) object.get(i).get("userFullName");
                                        phone = (String) object.get(i).get("phone");
                                        bookingId = (String) object.get(i).get("reservationId");
                                        serviceTitle = (String) object.get(i).get("serviceName");
                                        date = (String) object.get(i).get("bookedDate");
                                        if (object.get(i).containsKey("TimeInfo")) {
                                            time = (String) object.get(i).get("TimeInfo");
                                        } else {
                                            time = null;
                                        }
                                        addressHashMap = (HashMap<String, Object>) object.get(i).get("address");
                                        // Joins the two address parts with a space: byDong "A" and
                                        // rest "B" give "A B". A null address map throws inside
                                        // the try, shows a toast and leaves the address empty. A
                                        // missing part does not throw and is joined as the text
                                        // "null".
                                        try {
                                            address = (String) addressHashMap.get("byDong") + " " + (String) addressHashMap.get("rest");
                                        } catch (Exception ex) {
                                            Toast.makeText(PreviousReservationList.this, "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
                                            ex.printStackTrace();
                                            address = "";
                                        }
                                        requirement = (String) object.get(i).get("requirement");
                                        // Uses Korean grouped number formatting, so an income of
                                        // 35000 becomes "35,000 원". A row without providerIncome
                                        // gets the string "-1" instead.
                                        Format formatter = NumberFormat.getInstance(Locale.KOREA);
                                        if (object.get(i).containsKey("providerIncome")) {
                                            income = String.format("%s 원", formatter.format(object.get(i).get("providerIncome")));
                                        } else {
                                            income = "-1";
                                        }
                                        optionName = (ArrayList) object.get(i).get("optionName");
                                        location = (ParseGeoPoint) object.get(i).get("location");
                                        // A row without a location throws when its coordinates are
                                        // read. The catch shows a toast and uses 0 for both
                                        // coordinates.
                                        try {
                                            latitude = location.getLatitude();
                                            longitude = location.getLongitude();
                                        } catch (Exception ex) {
                                            Toast.makeText(PreviousReservationList.this, "jSON 오류 발생3", Toast.LENGTH_SHORT).show();
                                            ex.printStackTrace();
                                            latitude = 0;
                                            longitude = 0;
                                        }
                                        // A missing isCanceled counts as not canceled; the boolean
                                        // is later passed to BookingInfo as 1 or 0.
                                        if (object.get(i).containsKey("isCanceled")) {
                                            isCanceled = (boolean) object.get(i).get("isCanceled");
                                        } else {
                                            isCanceled = false;
                                        }
                                        // details must be present, because containsKey on a null
                                        // map throws and there is no catch around it. The working
                                        // status code is 1 when details holds serviceEndAt,
                                        // otherwise 0.
                                        workingStatus = (HashMap<String, Object>) object.get(i).get("details");
                                        int workingStatusCode;
                                        if (workingStatus.containsKey("serviceEndAt")) {
                                            workingStatusCode = 1;
                                        } else {
                                            workingStatusCode = 0;
                                        }

                                        String today =  new SimpleDateFormat("yyyyMMdd", Locale.KOREAN).format(new Date());

                                        int reservationCode;
                                        // Both strings are yyyyMMdd digits, so comparing them as
                                        // integers follows calendar order. A booked date earlier
                                        // than today gives the smaller number and code 1; today or
                                        // later gives code 0. A bookedDate that is null or not all
                                        // digits makes parseInt throw.
                                        if(Integer.parseInt(date) < Integer.parseInt(today)) {
                                            reservationCode = 1;
                                        } else {
                                            reservationCode = 0;
                                        }

                                        BookingInfo reservationInfo = new BookingInfo(customerName, phone, bookingId, serviceTitle, date, time, address, requirement, income, optionName, latitude, longitude, workingStatus, isCanceled ? 1 : 0, workingStatusCode, reservationCode );
                                        reservations.add(reservationInfo);
                                    }
                                    // A new adapter is built over the refilled list and set on the
                                    // view, and the field now points to it instead of the adapter
                                    // made in init.
                                    reservationAdapter = new ReservationAdapter(PreviousReservationList.this, reservations);
                                    reservationList.setAdapter(reservationAdapter);
                                    reservationAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty result shows the empty text. The earlier rows stay
                                    // in reservations, but the list is hidden.
                                    emptyText.setVisibility(View.VISIBLE);
                                    reservationList.setVisibility(View.GONE);
                                }
                            } else {
                                // Only a toast appears, and both views stay hidden from the start
                                // of the load.
                                Toast.makeText(PreviousReservationList.this, getString(R.string.get_reservation_history_failed_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(PreviousReservationList.this, getString(R.string.invalidSessionMessage), Toast.LENGTH_SHORT).show();
                    // Every tracked screen is finished and the stored user session and provider
                    // info are cleared. Then InitialActivity opens before this screen finishes
                    // itself.
                    for (int i = 0; i < MainActivity.activities.size() ; i++) {
                        MainActivity.activities.get(i).finish();
                    }
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();
                    Intent loginIntent = new Intent(PreviousReservationList.this, InitialActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_previous_reservation_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        loadReservations();
    }

    @Override
    public void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }

    /**
     * Passes the click to the base class first, then handles the two dealer tabs. Any other view
     * id falls through the switch with no effect here.
     */
    @Override
    public void onClick(View v) {
        int selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int translateColor = ContextCompat.getColor(this, R.color.material_gray);
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_tab1:
                // Tab one clears the filter so the next load sends estimateState 0. It gives
                // pendingTab the primary color and completedTab gray, and switches both
                // backgrounds to the tab-one shapes before reloading.
                estimateFilter = false;
                pendingTab.setTextColor(selectedColor);
                completedTab.setTextColor(translateColor);
                completedTab.setBackgroundResource(R.drawable.shape_bg_transaction_tab_1_compl);
                pendingTab.setBackgroundResource(R.drawable.shape_bg_transaction_tab_1_inlcompl);
                loadReservations();
                break;
            case R.id.btn_tab2:
                // Tab two sets the filter so the next load sends estimateState 1. It reverses the
                // two text colors and uses the tab-two shapes before reloading.
                estimateFilter = true;
                completedTab.setTextColor(selectedColor);
                pendingTab.setTextColor(translateColor);
                completedTab.setBackgroundResource(R.drawable.shape_bg_transaction_tab_2_compl);
                pendingTab.setBackgroundResource(R.drawable.shape_bg_transaction_tab_2_inlcompl);
                loadReservations();
                break;
        }
    }

}
