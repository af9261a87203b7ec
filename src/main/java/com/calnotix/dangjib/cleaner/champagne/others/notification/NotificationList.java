/*
 * Lists the provider's notifications. init prepares the list view and an adapter over a shared
 * notifications list. loadNotifications first checks the current session and, only if that
 * succeeds, calls the "provider.getAlarm" cloud function and turns each returned row into a
 * ReservationItem. A failed session check finishes every screen tracked in
 * MainActivity.activities, clears the stored user and provider data, and opens InitialActivity.
 * When a screen opened from a row returns, onActivityResult re-enables that row.
 */
package com.calnotix.dangjib.cleaner.champagne.others.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.DParse;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import app.booking.BaseToolbarActivity;

import app.reservation.list.ReservationItem;
import app.reservation.list.ReservationListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationList extends BaseToolbarActivity {

    private RecyclerView notificationList;
    /**
     * notificationAdapter holds this same instance, so loads clear and refill it and then call
     * notifyDataSetChanged.
     */
    private List<ReservationItem> notifications;
    private ReservationListAdapter notificationAdapter;
    private TextView emptyText;
    private ScrollView contentScroll;

    private void init() {
        notificationList = findViewById(R.id.notification_list);
        // Fixed size tells RecyclerView that adapter changes do not alter the list's own size, so
        // it can skip a full relayout on each update.
        notificationList.setHasFixedSize(true);
        notificationList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        emptyText = findViewById(R.id.empty);

        contentScroll  = findViewById(R.id.content_scroll);

        notifications = new ArrayList<>();
        notificationAdapter = new ReservationListAdapter(this, notifications);

        notificationList.setAdapter(notificationAdapter);
        notificationList.setNestedScrollingEnabled(false);
    }

    private void loadNotifications() {
        // The session lookup acts as a gate: the alarm request is sent only from inside its
        // success branch.
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession object, ParseException e) {
                if (e == null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("serviceId", "MO");
                    // Both values are fixed strings sent with every request.
                    params.put("versionCode", "20171212");

                    ParseCloud.callFunctionInBackground("provider.getAlarm", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> object, ParseException e) {
                            if (e == null) {
                                int notiType;
                                String title;
                                String content;
                                String created_at;
                                String reservationId;

                                // An empty result shows the empty text and hides the scroll view.
                                // The earlier rows are not cleared in that case, only hidden.
                                if (object.size() > 0) {
                                    notifications.clear();
                                    contentScroll.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.GONE);
                                    for (int i = 0; i < object.size(); i++) {
                                        // noticeType is unboxed to int, so a missing or
                                        // non-Integer value throws here and stops the loop.
                                        notiType = (int) object.get(i).get("noticeType");
                                        title = (String) object.get(i).get("alertTitle");
                                        content = (String) object.get(i).get("alertContent");
                                        created_at = (String) object.get(i).get("beforeCreateTime");
                                        reservationId = (String) object.get(i).get("reservationId");
                                        // Rows that carry a reservation id use the five-argument
                                        // constructor that also takes the id. All other rows use
                                        // the four-argument form.
                                        if (reservationId != null) {
                                            notifications.add(new ReservationItem(title, content, created_at, notiType, reservationId));
                                        } else {
                                            notifications.add(new ReservationItem(title, content, created_at, notiType));
                                        }
                                    }
                                    // One notify after the loop redraws all rows at once.
                                    notificationAdapter.notifyDataSetChanged();
                                } else {
                                    emptyText.setVisibility(View.VISIBLE);
                                    contentScroll.setVisibility(View.GONE);
                                }
                            } else {
                                // On a failed request the previous rows and visibilities stay as
                                // they were.
                                Toast.makeText(NotificationList.this, getString(R.string.failedToShowNotifications), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Every screen in the shared MainActivity.activities list is finished before
                    // InitialActivity starts, so none of the tracked screens remains open behind
                    // it.
                    for (int i = 0; i < MainActivity.activities.size() ; i++) {
                        MainActivity.activities.get(i).finish();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.invalidSessionMessage), Toast.LENGTH_SHORT).show();
                    // The stored user session and provider info are both cleared before
                    // InitialActivity is started.
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();
                    Intent loginIntent = new Intent(NotificationList.this, InitialActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        loadNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enable the row that was tapped to open this result, when it is laid out; a row bound
        // later is enabled by the adapter.
        ViewGroup rowView = (ViewGroup) notificationList.getLayoutManager().findViewByPosition(notificationAdapter.getSelectedPosition());
        if (rowView != null) {
            RelativeLayout item = rowView.findViewById(R.id.content_layout);
            item.setEnabled(true);
        }
    }
}
