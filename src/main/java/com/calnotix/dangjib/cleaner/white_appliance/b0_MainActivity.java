/*
 * Main screen for the white-appliance category. On creation it starts the messenger for that
 * category and adds itself to a static list of active activities. It then builds one fragment for
 * each URL extra key and shows the first fragment in the host container. Each extra holds either a
 * fragment class name, which is instantiated by reflection, or any other string, which falls back
 * to a WebBridgeFragment. In both cases the fragment receives the extra's value as its URL
 * argument. The tab views are hidden.
 */
package com.calnotix.dangjib.cleaner.white_appliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;

import java.util.ArrayList;

import app.booking.BaseLocationActivity;
import app.chat.MessengerManager;

public class b0_MainActivity extends BaseLocationActivity {

    /**
     * Resized in init to one slot per extra key, so init must run before createFragments fills it.
     */
    private Object[] fragments = new Object[0];

    /**
     * A single key, so fragments has one slot and only fragments[0] is shown.
     */
    private static final String[] urlExtraKeys = {
            "com.calnotix.dangjib.cleaner.URL.reservationTab",
    };

    /**
     * Static list shared across instances; each onCreate appends the new activity.
     */
    public static ArrayList<Activity> activeActivities = new ArrayList<>();
    private Intent pendingIntent;

    private void init() {
        fragments = new Object[urlExtraKeys.length];
        findViewById(R.id.tab_layout).setVisibility(View.GONE);
        ((TabLayout) findViewById(R.id.tabs)).setVisibility(View.GONE);
    }

    /**
     * Passes the raw extra value under the URL argument key, whether it named a class or held a
     * URL; fragments[i] must already be set.
     */
    private void setFragmentArguments(int i) {
        String urlExtraKey = urlExtraKeys[i];
        Intent intent = getIntent();
        String url = intent.getStringExtra(urlExtraKey);
        Bundle args = new Bundle();
        args.putString("com.calnotix.dangjib.cleaner.URL", url);
        ((Fragment) fragments[i]).setArguments(args);
    }

    private void createFragments() {

        Intent intent = getIntent();

        for (int i = 0; i < urlExtraKeys.length; i++) {

            try {
                // A value that does not resolve to a class throws ClassNotFoundException, which
                // leads to the web fragment fallback below.
                Class<?> fragmentClass = Class.forName(intent.getStringExtra(urlExtraKeys[i]));

                try {
                    fragments[i] = fragmentClass.newInstance();
                    setFragmentArguments(i);
                } catch (IllegalAccessException | InstantiationException e) {

                }
            } catch (ClassNotFoundException e) {
                // the extra is not a class name: fall back to the web fragment
                fragments[i] = WebBridgeFragment.newInstance();
                setFragmentArguments(i);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_white_appliance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts messaging under the WHITE_APPLIANCE category; onDestroy resets it.
        MessengerManager.initialize().start(this, MessengerManager.Category.WHITE_APPLIANCE);
        activeActivities.add(this);
        init();
        createFragments();
        // Adds the first fragment to the host container once it has been created and given its
        // arguments.
        getSupportFragmentManager().beginTransaction().add(R.id.host_container, (Fragment) fragments[0]).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessengerManager.initialize().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the latest intent delivered to this running activity.
        this.pendingIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication application = (_StarterApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
