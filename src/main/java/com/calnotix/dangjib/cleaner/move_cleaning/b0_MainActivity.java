/*
 * Hosts a two-tab screen whose tab contents are chosen at launch by intent extras. onCreate runs
 * init, createFragments and setupTabs in that order. init sizes the fragments array from
 * tabUrlKeys. createFragments fills each slot with either the fragment class named by the extra or
 * a WebBridgeFragment given that extra as its URL argument, and setupTabs inflates the tab views
 * and wires selection. Selecting a tab swaps its icons and colour, moves the single badge view to
 * that tab's fragment and replaces the shown fragment, while web fragments or a new intent
 * carrying TAB_INDEX_KEY can also pick the tab.
 */
package com.calnotix.dangjib.cleaner.move_cleaning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.booking.BaseLocationActivity;
import app.chat.MessengerManager;

import com.google.android.material.tabs.TabLayout;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;

import java.util.ArrayList;
import java.util.List;

public class b0_MainActivity extends BaseLocationActivity {
    private TabLayout tabLayout;
    /**
     * Slot i holds the fragment for tab i; the array stays empty until init replaces it with one
     * of tabUrlKeys.length slots.
     */
    private Object[] fragments = {};
    private Intent newIntent;
    /**
     * Int extra read by onNewIntent; an index with no tab, including the default -1, selects
     * nothing.
     */
    public static final String TAB_INDEX_KEY = b0_MainActivity.class.getCanonicalName() + ".TAB_INDEX";
    /**
     * Array order is tab order. Each index here must match the index of the tab inflated in
     * setupTabs, because tab.getPosition() is used to index fragments.
     */
    private static final String[] tabUrlKeys = new String[]{
            "com.calnotix.dangjib.cleaner.URL.reservationTab",
            "com.calnotix.dangjib.cleaner.URL.scheduleTab"
    };

    /**
     * Each created instance appends itself here in onCreate.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Shared device position, written by the detail screen's location listener and read there as a
     * route start; a latitude of 0.0 is read as "not yet known".
     */
    public static Double latitude3 = 0.0, longitude3 = 0.0;

    /**
     * Only a WebBridgeFragment tab reports a badge count; a native tab leaves the badge as it is.
     */
    public void bindTabBadge(int fragmentIndex, TextView textView) {
        // An empty slot fails the instanceof test, so a tab whose class could not be created gets
        // no badge listener.
        if (fragments[fragmentIndex] instanceof WebBridgeFragment)
            ((WebBridgeFragment) fragments[fragmentIndex])
                    .setBadgeListener(badgeNum -> postBadgeUpdate(textView, badgeNum));
    }


    private void setupTabs() {
        ArrayList<View> tabViews = new ArrayList<>();
        TextView badge;

        // These two inflations fix tab order: positions 0 and 1 here pair with tabUrlKeys entries
        // 0 and 1.
        tabViews.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_tab_item__cleaning_calendar, tabLayout, false));
        tabViews.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_tab_item__menu, tabLayout, false));

        for (View view : tabViews)
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));

        // Lets a web page switch tabs; the index it reports goes through selectTab.
        for (Object fragment : fragments) {
            if (fragment instanceof WebBridgeFragment) {
                ((WebBridgeFragment) fragment).setTabListener(tabIndex -> selectTab(tabIndex));
            }
        }


        // This is the first view with this id anywhere in the tab strip, and it is shared by every
        // badge listener; tab 0's fragment is bound to it first.
        badge = tabLayout.findViewById(R.id.badgeTextView);
        bindTabBadge(0, badge);


        // Registered after the tabs are added, so only later selections arrive here; onCreate
        // attaches fragment 0 itself.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                ImageView unselectedIcon = (ImageView) v.findViewById(R.id.iconUnselected);
                TextView title = v.findViewById(R.id.title);
                icon.setVisibility(View.GONE);
                unselectedIcon.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                ImageView unselectedIcon = (ImageView) v.findViewById(R.id.iconUnselected);
                TextView title = v.findViewById(R.id.title);
                icon.setVisibility(View.VISIBLE);
                unselectedIcon.setVisibility(View.GONE);
                title.setTextColor(getResources().getColor(R.color.blue));

                // Moves the shared badge to the newly selected tab's fragment, if that fragment is
                // a WebBridgeFragment.
                bindTabBadge(tab.getPosition(), badge);

                // replace swaps out whatever fragment the container holds, including the one
                // onCreate added.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, (Fragment) fragments[tab.getPosition()]).commit();

            }
        });

    }

    /**
     * Writes the count into the badge only when it is non-empty and broadcasts a launcher badge
     * update carrying 1 or 0, not the number. For "3" the text becomes "3", badge_count is 1 and
     * the badge shows; for null or "" the old text stays, badge_count is 0 and the badge hides.
     */
    private void updateBadge(String badgeNum, TextView badge) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        boolean nonEmptyCount = !TextUtils.isEmpty(badgeNum);
        if (nonEmptyCount)
            badge.setText(badgeNum);
        intent.putExtra("badge_count_package_name", getComponentName().getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherActivityName(this));
        intent.putExtra("badge_count", nonEmptyCount ? 1 : 0);
        this.sendBroadcast(intent);
        badge.setVisibility(nonEmptyCount ? View.VISIBLE : View.GONE);
    }

    /**
     * Queries this package's launcher activities and returns the first one's class name, or ""
     * when none is found.
     */
    private String getLauncherActivityName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty())
            return "";
        return resolveInfos.get(0).activityInfo.name;
    }


    private void postBadgeUpdate(TextView textView, String badgeNum) {
        if (textView != null) {
            // post runs updateBadge later on the thread that owns the view, whichever thread the
            // listener fires on.
            textView.post(() -> updateBadge(badgeNum, textView));
        }
    }

    /**
     * The index arrives as an Object and must be an Integer; an index with no tab is ignored.
     */
    private void selectTab(Object tabIndex) {
        TabLayout.Tab tab = tabLayout.getTabAt((Integer) tabIndex);
        if (tab != null) {
            tab.select();
        }
    }

    private void init() {
        tabLayout = findViewById(R.id.tabLayout);
        fragments = new Object[tabUrlKeys.length];
    }

    /**
     * Precondition: the slot at index is a non-null Fragment. The argument carries the extra
     * string whether it held a URL or a class name.
     */
    private void showFragment(int index) {
        String url = getIntent().getStringExtra(tabUrlKeys[index]);
        Bundle data = new Bundle();
        data.putString("com.calnotix.dangjib.cleaner.URL", url);

        ((Fragment) fragments[index]).setArguments(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * A missing value or one that does not name a class falls back to a WebBridgeFragment. If the
     * class exists but cannot be instantiated, its slot stays null.
     */
    private void createFragments() {
        Class<?> clazz;
        Intent intent = getIntent();
        // When the extra names a class, that class is used as a native fragment; otherwise the
        // same string becomes the web fragment's URL.
        for (int i = 0; i < tabUrlKeys.length; i++) {

            try {
                // A missing extra reads as "null", which names no class.
                clazz = Class.forName(String.valueOf(intent.getStringExtra(tabUrlKeys[i])));
                try {
                    // Class.newInstance needs an accessible no-argument constructor, and the class
                    // must be a Fragment for the casts in showFragment and setupTabs.
                    fragments[i] = clazz.newInstance();
                    showFragment(i);
                } catch (IllegalAccessException | InstantiationException ignored) {
                }

            } catch (ClassNotFoundException e) {
                fragments[i] = WebBridgeFragment.newInstance();
                showFragment(i);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts MessengerManager for this screen; onDestroy resets it.
        MessengerManager.initialize().start(this, MessengerManager.Category.MOVE_CLEANING);
        activities.add(b0_MainActivity.this);
        init();
        createFragments();
        setupTabs();
        // Shows tab 0 at first, because the tab listener saw no initial selection.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, (Fragment) fragments[0]).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessengerManager.initialize().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        newIntent = intent;
        // The tabLayout check covers a call that arrives before init has run.
        if (newIntent.hasExtra(TAB_INDEX_KEY) && tabLayout != null) {
            TabLayout.Tab tab;
            tab = tabLayout.getTabAt(newIntent.getIntExtra(TAB_INDEX_KEY, -1));
            if (tab != null)
                tab.select();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication starterApplication = (_StarterApplication) getApplication();

    }


    @Override
    protected void onStart() {
        super.onStart();

    }
}
