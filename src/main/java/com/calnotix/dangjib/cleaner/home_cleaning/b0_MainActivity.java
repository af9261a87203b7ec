/*
 * Hosts up to three tabs whose pages come from intent extras: each extra names either a Fragment
 * class to instantiate or content handed to a WebBridgeFragment. onCreate runs init (permission
 * check, tab bar lookup, array sizing), createFragments and setupTabs in that order, then adds
 * slot 0 to the container; setupTabs relies on the array being filled. Selecting a tab swaps its
 * fragment into the container and moves the badge listener to it. Web fragments can switch tabs
 * through selectTab, and onNewIntent selects a tab by index. Badge text from a web fragment
 * updates one shared badge view and broadcasts a launcher badge count.
 */
package com.calnotix.dangjib.cleaner.home_cleaning;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;

import app.booking.LocationActivity;
import app.chat.MessengerManager;

import java.util.ArrayList;
import java.util.List;

public class b0_MainActivity extends AppCompatActivity {
    /**
     * Every created instance is appended in onCreate, and nothing in this class removes it.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * An int extra under this key selects that tab position when the activity receives a new
     * intent.
     */
    public static final String tabIndexKey = b0_MainActivity.class.getCanonicalName() + ".TAB_INDEX";
    /**
     * Shared static coordinates that both start at 0.0, because longitude is initialised from
     * latitude, which already holds 0.0.
     */
    public static Double latitude = 0.0, longitude = latitude;
    /**
     * The array order sets the tab positions: key i fills fragments[i] and feeds tab i, and the
     * third tab is added only when its extra produced a fragment.
     */
    public static final String[] tabExtraKeys = {
            "com.calnotix.dangjib.cleaner.URL.reservationTab",
            "com.calnotix.dangjib.cleaner.URL.scheduleTab",
            "com.calnotix.dangjib.cleaner.URL.tierTab"
    };

    private TabLayout tabLayout;
    /**
     * Typed as Object so a slot can hold any instantiated class. init resizes it to one slot per
     * key, and a slot stays null when nothing could be built.
     */
    private Object[] fragments = new Object[]{};
    /**
     * Drives the location permission request, and onRequestPermissionsResult reports the outcome
     * back to it.
     */
    private LocationActivity permissionHelper;
    private Intent newIntent;

    /**
     * Must run before createFragments and setupTabs, because it sizes fragments and looks up
     * tabLayout, and both are used there.
     */
    private void init() {
        tabLayout = findViewById(R.id.tabs);
        fragments = new Object[tabExtraKeys.length];
        permissionHelper = new LocationActivity(this);

        // The request result arrives later in onRequestPermissionsResult.
        permissionHelper.checkPermissionsAndStart();
    }

    /**
     * Queries MAIN/LAUNCHER activities limited to this package and returns the first match's class
     * name for the badge broadcast.
     */
    private String getLauncherActivityName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        final List<ResolveInfo> intentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        // With no match, the broadcast carries an empty class name.
        if (intentActivities == null || intentActivities.isEmpty()) return "";
        final ActivityInfo info = intentActivities.get(0).activityInfo;
        return info.name;
    }

    /**
     * Returns true for an empty array, because the loop then finds no denial.
     */
    private boolean allPermissionsGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blank text (null or empty) hides the badge and broadcasts 0, and any other text is shown and
     * broadcasts 1. The broadcast therefore carries only presence: for example, "3" displays 3 but
     * sends 1.
     */
    private void updateBadge(String text, TextView badgeView) {
        boolean isBlank = TextUtils.isEmpty(text);

        if (!isBlank) {
            badgeView.setText(text);
        }

        sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", getComponentName().getPackageName())
                .putExtra("badge_count_class_name", getLauncherActivityName(this))
                .putExtra("badge_count", isBlank ? 0 : 1));
        badgeView.setVisibility(isBlank ? View.GONE : View.VISIBLE);
    }

    /**
     * Posting onto the view's queue makes the update run on the UI thread, whatever thread the
     * listener calls from. A null view, when no R.id.badge was found, drops the update.
     */
    private void postBadgeUpdate(TextView badgeView, String text) {
        if (badgeView != null) {
            badgeView.post(() -> updateBadge(text, badgeView));
        }
    }

    /**
     * The position arrives as an Object from a web fragment and must be an Integer. An
     * out-of-range index gives a null tab and is ignored.
     */
    private void selectTab(Object position) {
        TabLayout.Tab tab = tabLayout.getTabAt((Integer) position);
        if (tab != null) tab.select();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0_cleaner_main);

        // Started with this activity's category, and reset again in onDestroy.
        MessengerManager.initialize().start(this, MessengerManager.Category.HOME_CLEANING);

        activities.add(this);

        init();
        createFragments();
        setupTabs();

        // Slot 0 must hold a fragment here; setupTabs hooks the badge to it only when it is a
        // WebBridgeFragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, (Fragment)fragments[0])
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the start made in onCreate.
        MessengerManager.initialize().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;
        // The tabLayout check covers a new intent arriving before init. A negative or out-of-range
        // index gives no tab, so nothing is selected.
        if (intent.hasExtra(tabIndexKey) && tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(intent.getIntExtra(tabIndexKey, -1));
            if (tab != null) tab.select();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Any non-empty result starts the location flow, whether or not it was granted. An empty
        // array, which the platform passes for a cancelled request, skips it.
        if (grantResults.length > 0) {
            permissionHelper.startLocationFlow();
        }

        // A denial with no rationale to show counts as permanent, because the user can no longer
        // be asked. Only coarse location is consulted, whichever permissions were requested.
        if (allPermissionsGranted(grantResults)) {
            permissionHelper.setDeniedPermanently(false);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionHelper.setDeniedPermanently(false);
            } else {
                permissionHelper.setDeniedPermanently(true);
            }
        }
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

    /**
     * Each intent extra is either a fragment class name, instantiated by reflection, or, when no
     * such class exists, the content for a WebBridgeFragment. A slot stays null if the extra is
     * missing or empty or instantiation fails.
     */
    private void createFragments() {
        Intent currentIntent = getIntent();

        // Each slot is handled on its own, so a failure in one leaves the others untouched.
        for (int index = 0; index < tabExtraKeys.length; index++) {
            try {
                // A missing extra reads as "null", which names no class.
                Class<?> fragmentClass = Class.forName(String.valueOf(currentIntent.getStringExtra(tabExtraKeys[index])));

                try {
                    // Needs an accessible no-argument constructor; otherwise the catch below
                    // leaves the slot empty.
                    fragments[index] = fragmentClass.newInstance();
                    initFragment(index);
                } catch (IllegalAccessException | InstantiationException e) {
                    // the tab stays without a fragment
                }
            } catch (ClassNotFoundException e) {
                // A non-empty value that names no class is taken as page content for a web
                // fragment.
                if (!TextUtils.isEmpty(currentIntent.getStringExtra(tabExtraKeys[index]))) {
                    fragments[index] = WebBridgeFragment.newInstance();
                    initFragment(index);
                }
            }
        }
    }

    /**
     * Only web fragments get a badge listener, and nothing is registered for other slots. Called
     * for tab 0 at setup and again on each selection.
     */
    public void observeBadge(int index, TextView badgeView) {
        if (fragments[index] instanceof WebBridgeFragment)
            ((WebBridgeFragment)fragments[index]).setBadgeListener(text -> postBadgeUpdate(badgeView, text));
    }

    /**
     * Passes the raw extra, whether class name or page content, under one argument key, so both
     * kinds of fragment read the same argument.
     */
    private void initFragment(int index) {
        String url = getIntent().getStringExtra(tabExtraKeys[index]);
        Bundle bundle = new Bundle();
        bundle.putString("com.calnotix.dangjib.cleaner.URL", url);
        ((Fragment)fragments[index]).setArguments(bundle);
    }

    /**
     * The first two tabs are always inflated, and the third only when slot 2 holds a fragment, so
     * the bar has two or three tabs.
     */
    private void setupTabs() {
        ArrayList<View> tabs = new ArrayList<>();
        // Inflating with tabLayout as parent but attachToRoot false gives proper layout params,
        // and addTab attaches the view.
        tabs.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.b0_cleaner_main_tab_1, tabLayout, false));
        tabs.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.b0_cleaner_main_tab_2, tabLayout, false));
        if(fragments[2] != null) {
            tabs.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.b0_cleaner_main_tab_3, tabLayout, false));
        }
        // Adding the first tab selects it before the listener below is registered, so
        // onTabSelected does not run for it. This is why onCreate adds slot 0 to the container
        // itself.
        for (View tab : tabs) {
            tabLayout.addTab(tabLayout
                    .newTab()
                    .setCustomView(tab));
        }

        // Lets each web fragment switch tabs by calling back into selectTab.
        for (Object fragment : fragments) {
            if (fragment instanceof WebBridgeFragment) {
                ((WebBridgeFragment)fragment).setTabListener(this::selectTab);
            }
        }

        // Looks up R.id.badge across all tab views and uses the first match. observeBadge(0) then
        // ties it to the first tab's fragment.
        TextView badgeView = (TextView) tabLayout.findViewById(R.id.badge);
        observeBadge(0, badgeView);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Every tab got a custom view in setupTabs, so getCustomView is non-null here.
                View view = tab.getCustomView();
                ImageView icon = view.findViewById(R.id.tab_icon_active);
                ImageView iconPassive = view.findViewById(R.id.tab_icon_ampty);
                TextView text = view.findViewById(R.id.tab_text);
                icon.setVisibility(View.GONE);
                iconPassive.setVisibility(View.VISIBLE);
                text.setTextColor(getResources().getColor(R.color.app_main_Color_512));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This callback shows the active icon, moves the badge listener to this tab's
                // fragment when it is a web page, and swaps that fragment into the container.
                View view = tab.getCustomView();
                ImageView icon = view.findViewById(R.id.tab_icon_active);
                ImageView iconPassive = view.findViewById(R.id.tab_icon_ampty);
                TextView text = view.findViewById(R.id.tab_text);
                icon.setVisibility(View.VISIBLE);
                iconPassive.setVisibility(View.GONE);
                text.setTextColor(getResources().getColor(R.color.white));
                // tab.getPosition() indexes fragments directly, so the tab order must match the
                // order of tabExtraKeys.
                observeBadge(tab.getPosition(), badgeView);

                //Replace fragment
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, (Fragment) fragments[tab.getPosition()])
                        .commit();
            }
        });
    }
}
