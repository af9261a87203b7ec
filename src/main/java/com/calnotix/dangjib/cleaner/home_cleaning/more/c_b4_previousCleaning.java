/*
 * Lists the user's past home-cleaning reservations. onCreate binds a RecyclerView around the list
 * reservations, which ReservationAdapter shares, sets up the toolbar and then calls
 * loadReservations. That method shows a progress dialog, calls the
 * "HouseClean.getReservationHistory" Parse Cloud function, turns each returned ReservationInfo
 * into a ReservationItem appended to the shared list, and refreshes the adapter. An empty reply
 * swaps the list for an empty-state text, and a failed call shows a toast.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import app.booking.AppDialogBuilder;
import app.booking.ReservationInfo;
import reservation.ReservationAdapter;
import reservation.ReservationItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class c_b4_previousCleaning extends AppCompatActivity {
    
    Toolbar toolbar;
    TextView titleText;
    
    RecyclerView list;
    RecyclerView.LayoutManager layoutManager;
    List<ReservationItem> reservations;
    ReservationAdapter adapter;
    
    TextView emptyText;
    
    ScrollView scrollView;
    
    /**
     * Must run after init, since the reply handler writes to reservations, adapter, scrollView and
     * emptyText.
     */
    private void loadReservations() {
        // Show loading popup
        MaterialDialog progressDialog = new AppDialogBuilder(this)
                .title(R.string.loadingPrevReservationHistory)
                .content(R.string.loadingConf)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    // Any dialog button closes the whole screen, not just the popup, so the user
                    // can leave while the request is pending.
                    @Override
                    public void onClick(@NonNull MaterialDialog popupDialog, @NonNull DialogAction action) {
                        finish();
                    }
                })
                .show();
        
        // No parameters are sent; the reply is expected as a list of ReservationInfo objects.
        ParseCloud.callFunctionInBackground("HouseClean.getReservationHistory", new HashMap<>(), new FunctionCallback<ArrayList<ReservationInfo>>() {
            @Override
            public void done(ArrayList<ReservationInfo> _reservations, ParseException e) {
                // Hide loading popup
                progressDialog.dismiss();
                
                // The dialog is dismissed before this branch, so it closes on success and failure
                // alike.
                if (e == null) {
                    if (_reservations.size() > 0) {
                        for (ReservationInfo _reservation: _reservations) {
                            String date = _reservation.getDate();
                            String providerName = _reservation.getProviderName();
                            String address = _reservation.getAddress();
                            // A reservation counts as reviewed when its pending review count is
                            // zero or less: 0 gives true, 2 gives false.
                            boolean reviewed = ((_reservation.getPendingReviewCount() <= 0) ? true:false);
                            String reservationId = _reservation.getReservationId();
                            
                            // A reservation without a destination keeps 0.0, 0.0 as its
                            // coordinates, which the item then carries.
                            Double latitude = 0.0;
                            Double longitude = 0.0;
                            ParseGeoPoint destination = _reservation.getDestination();
                            if (destination != null) {
                                latitude = destination.getLatitude();
                                longitude = destination.getLongitude();
                            }
    
                            // The constructor takes these fourteen values by position, so their
                            // order must match ReservationItem's parameter list; note that time
                            // comes before date.
                            reservations.add(new ReservationItem(
                                    reservationId,
                                    providerName,
                                    _reservation.getServiceName(),
                                    _reservation.getTime(),
                                    date,
                                    _reservation.getStatus(),
                                    _reservation.getServiceDetail(),
                                    address,
                                    _reservation.getMemo(),
                                    _reservation.getActive(),
                                    _reservation.getProviderId(),
                                    latitude,
                                    longitude,
                                    reviewed));
                        }
                        // Notified once after the loop so all new rows bind together.
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // Hides the whole scroll container and shows the empty text instead.
                        scrollView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // After a failure the list stays empty and the empty text stays hidden.
                    Toast.makeText(getApplicationContext(), getString(R.string.confLoadingError), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
    
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.titleText);
        
        list = findViewById(R.id.reservationList);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        list.setLayoutManager(layoutManager);
        reservations = new ArrayList<>();
        // The adapter gets this activity as its context and the same list instance that
        // loadReservations fills.
        adapter = new ReservationAdapter(this, reservations);
        list.setAdapter(adapter);
        // Turns off the list's own nested scrolling so a scrolling parent takes the gesture.
        list.setNestedScrollingEnabled(false);
        
        emptyText = findViewById(R.id.emptyText);
    
        scrollView = findViewById(R.id.element_scroll);
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b4_previous_cleaning);
        init();
        setupToolbar();
        loadReservations();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        _StarterApplication app = (_StarterApplication) getApplication();
       
    }
    
}
