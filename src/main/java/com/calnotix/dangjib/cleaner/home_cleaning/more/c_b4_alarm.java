/*
 * Lists notifications for the signed-in provider. onCreate runs init, setupToolbar and loadAlarms
 * in that order. init binds the views and shares the alarms list with a ReservationAdapter.
 * loadAlarms first checks the current Parse session. If the session fetch fails or no user is
 * cached, it finishes all main activities, clears the stored session and provider info, and
 * returns to InitialActivity with a toast. Otherwise it calls the cloud function
 * "provider.getAlarm", updates the badge and rebuilds the list from the result. onActivityResult
 * turns the selected row's container back on after a screen opened from a row returns.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.booking.AlarmBadgeManager;
import app.reservation.ReservationAdapter;
import app.reservation.ReservationItem;

public class c_b4_alarm extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView alarmList;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Captured once in init; loadAlarms treats null as signed out.
     */
    private ParseUser currentUser;

    private TextView emptyText;
    private ScrollView alarmScrollView;

    /**
     * The adapter holds this same list, so clearing or adding items and then notifying the adapter
     * updates the rows.
     */
    private List<ReservationItem> alarms;
    private ReservationAdapter alarmAdapter;

    private void init()
    {
        currentUser = ParseUser.getCurrentUser();
        toolbar = findViewById(R.id.toolbar);
        alarmList = (RecyclerView)findViewById(R.id.list);
        // setHasFixedSize tells RecyclerView that adapter changes don't change its own size, so it
        // can skip a full relayout.
        alarmList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        alarmList.setLayoutManager(layoutManager);

        emptyText = findViewById(R.id.textview_empty);
        alarmScrollView = findViewById(R.id.scrollview_alarm_list);


        alarms = new ArrayList<>();
        alarmAdapter = new ReservationAdapter(this, alarms);
        alarmList.setAdapter(alarmAdapter);
        alarmList.setNestedScrollingEnabled(false);
    }

    private void resetBadgeCount() {
        AlarmBadgeManager.getInstance().updateBadge( getApplicationContext() );
    }

    private void loadAlarms() {

        // The session fetch comes first, so an expired or missing session sends the user to sign
        // in again before any alarm request is made.
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession session, ParseException e) {
                if (e == null)
                {
                    if(currentUser != null)
                    {
                        HashMap<String, Object> params = new HashMap<>();
                        // Both values are fixed strings sent with every request.
                        params.put("serviceId", "HC");
                        params.put("versionCode", "20171212");


                        ParseCloud.callFunctionInBackground("provider.getAlarm", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                            @Override
                            public void done(ArrayList<HashMap<String, Object>> reservations, ParseException e) {
                                if (e == null)
                                {
                                    // The badge is updated after every successful load, including
                                    // one that returns no items.
                                    resetBadgeCount();
                                    if (reservations.size() > 0)
                                    {
                                        // The list is cleared before refilling, so it shows only
                                        // what the latest response holds.
                                        alarms.clear();

                                        alarmScrollView.setVisibility(View.VISIBLE);
                                        emptyText.setVisibility(View.GONE);


                                        for (int i=0; i<reservations.size(); i++) {
                                            // The cast unboxes an Integer, so "noticeType" must
                                            // arrive as an Integer.
                                            int noticeType = (int)reservations.get(i).get("noticeType");
                                            String title = (String)reservations.get(i).get("alertTitle");
                                            String content = (String)reservations.get(i).get("alertContent");
                                            String time = (String)reservations.get(i).get("beforeCreateTime");
                                            String objectId = (String)reservations.get(i).get("reservationId");

                                            // "reservationId" is optional. When it is null, the
                                            // item is built with the four-argument constructor,
                                            // without an id.
                                            if (objectId != null) {
                                                alarms.add(new ReservationItem(noticeType, title, content, time, objectId));
                                            }
                                            else {
                                                alarms.add(new ReservationItem(noticeType, title, content, time));
                                            }
                                        }

                                        alarmAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // An empty result only swaps the visible views; alarms is
                                        // not cleared and the adapter is not notified.
                                        alarmScrollView.setVisibility(View.GONE);
                                        emptyText.setVisibility(View.VISIBLE);
                                    }
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_load_notifications), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    else
                    {
                        // The session is valid but no user is cached. This takes the same sign-out
                        // path as a failed session fetch and differs only in the toast message.
                        for(int i=0; i < b0_MainActivity.activities.size(); i++)
                        {
                            b0_MainActivity.activities.get(i).finish();
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.not_have_auth_please_login_again), Toast.LENGTH_SHORT).show();
                        DParse.ParseUser.clearUserSession();
                        DParse.ProviderInfo.clearProviderInfo();

                        Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                {
                    for(int i=0; i < b0_MainActivity.activities.size(); i++)
                    {
                        b0_MainActivity.activities.get(i).finish();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.session_expired_please_login_again), Toast.LENGTH_SHORT).show();
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();

                    Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
            return;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code and result code, with no filtering.
        super.onActivityResult(requestCode, resultCode, data);

        // Re-enables the alarm layout in the row at the adapter's selected position.
        // findViewByPosition only finds rows that are currently laid out; without one, nothing changes.
        ViewGroup row = (ViewGroup) alarmList.getLayoutManager().findViewByPosition(alarmAdapter.getSelectedPosition());
        if (row != null) ((RelativeLayout) row.findViewById(R.id.container)).setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        init();
        setupToolbar();
        loadAlarms();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }
}
