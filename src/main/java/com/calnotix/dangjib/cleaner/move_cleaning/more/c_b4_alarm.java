/*
 * Lists the provider's notifications. It first checks for a current Parse session. With a session,
 * it calls provider.getAlarm and fills the alarms list that ReservationAdapter was built with.
 * Without one, it closes the tracked main activities, clears the cached session data and sends the
 * user to InitialActivity. onCreate must run init before loadAlarms, because the callback uses the
 * views and adapter created there. When a screen launched from a row returns, onActivityResult
 * re-enables that row.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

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

import app.reservation2.ReservationAdapter;
import app.reservation2.ReservationItem;

import com.parse.DParse;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class c_b4_alarm extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Inside the getAlarm callback a parameter of the same name hides this field, so there
     * "alarmList" means the server's result, not this RecyclerView.
     */
    private RecyclerView alarmList;
    private RecyclerView.LayoutManager layoutManager;
    private TextView emptyText;
    /**
     * Visibility is toggled on this scroll container, not on the RecyclerView inside it, when
     * switching between the list and the empty text.
     */
    private ScrollView alarmScroll;

    /**
     * This list is handed to the adapter in init. It is cleared only when a non-empty result
     * arrives. On an empty result, old entries stay in it but are hidden.
     */
    private List<ReservationItem> alarms;
    private ReservationAdapter alarmAdapter;

    private void init() {

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back);

        // 알람 목록
        alarmList = (RecyclerView) findViewById(R.id.list_alarm);
        alarmList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        alarmList.setLayoutManager(layoutManager);

        emptyText = (TextView) findViewById(R.id.text_empty_alarm);
        alarmScroll = (ScrollView) findViewById(R.id.scroll_alarm_list);

        alarms = new ArrayList<>();
        alarmAdapter = new ReservationAdapter(this, alarms);
        alarmList.setAdapter(alarmAdapter);
        alarmList.setNestedScrollingEnabled(false);
    }

    /**
     * Getting the session first decides between loading alarms and forcing a sign-in.
     */
    private void loadAlarms() {

        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession parseSession, ParseException e) {

                // Any error while fetching the current session is treated as being signed out.
                if (e == null) {

                    HashMap<String, Object> data = new HashMap<>();
                    // These fixed request values are sent unchanged on every call.
                    data.put("serviceId", "MC");
                    data.put("versionCode", "20171212");

                    ParseCloud.callFunctionInBackground("provider.getAlarm", data, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {

                        @Override
                        public void done(ArrayList<HashMap<String, Object>> alarmList, ParseException e) {

                            if (e == null) {

                                // An empty response hides the scroll container and shows the empty
                                // text without clearing alarms.
                                if (alarmList.size() > 0) {

                                    alarms.clear();

                                    c_b4_alarm.this.alarmScroll.setVisibility(View.VISIBLE);
                                    c_b4_alarm.this.emptyText.setVisibility(View.GONE);

                                    int noticeType;
                                    String alertTitle;
                                    String alertContent;
                                    String beforeCreateTime;
                                    String reservationId;

                                    for (int i = 0; i < alarmList.size(); i++) {

                                        // Each field is cast straight from the map. noticeType
                                        // must arrive as an Integer, and the other fields as
                                        // Strings, or the cast throws.
                                        noticeType = (int) alarmList.get(i).get("noticeType");
                                        alertTitle = (String) alarmList.get(i).get("alertTitle");
                                        alertContent = (String) alarmList.get(i).get("alertContent");
                                        beforeCreateTime = (String) alarmList.get(i).get("beforeCreateTime");
                                        reservationId = (String) alarmList.get(i).get("reservationId");

                                        // Items that carry a reservationId use the five-argument
                                        // constructor. The others use the four-argument one.
                                        if (reservationId != null) {
                                            alarms.add(new ReservationItem(noticeType, alertTitle, alertContent, beforeCreateTime, reservationId));
                                        } else {
                                            alarms.add(new ReservationItem(noticeType, alertTitle, alertContent, beforeCreateTime));
                                        }
                                    }

                                    c_b4_alarm.this.alarmAdapter.notifyDataSetChanged();

                                } else {

                                    c_b4_alarm.this.alarmScroll.setVisibility(View.GONE);
                                    c_b4_alarm.this.emptyText.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // On a load failure only a toast is shown. The list and the empty
                                // text keep their previous state.
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_cannot_load_alarms), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {

                    // Forced sign-out follows this order: finish the tracked main activities,
                    // toast, clear the DParse caches, open InitialActivity, then finish this
                    // screen.
                    for (int i = 0; i < b0_MainActivity.activities.size(); i++) {
                        b0_MainActivity.activities.get(i).finish();
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.toast_need_to_sign_in), Toast.LENGTH_SHORT).show();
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

    /**
     * Only the back button id is handled here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go_to_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_clean_activity_alarm);

        init();
        setupToolbar();
        loadAlarms();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = ((_StarterApplication) getApplication());
    }

    /**
     * Re-enables the row view on the adapter's selected row for every returning activity, whatever
     * the request or result code. A row that is not laid out is bound again, which re-enables it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The adapter records which row was tapped. That position is used whether or not its view
        // is currently laid out.
        int index = alarmAdapter.getClickedPosition();

        ViewGroup itemView = (ViewGroup) alarmList.getLayoutManager().findViewByPosition(index);
        if (itemView == null) {
            alarmAdapter.notifyItemChanged(index);
            return;
        }

        // Assumes every item layout has a RelativeLayout with id row. A different type would fail
        // the cast.
        RelativeLayout buttonView = (RelativeLayout) itemView.findViewById(R.id.row);
        buttonView.setEnabled(true);
    }
}
