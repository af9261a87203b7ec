/*
 * Hosts a two-tab screen whose tab contents are built from launch-intent extras, and shows one tab
 * at a time in the frame container. onCreate runs init, instantiateFragments and setupTabs in that
 * order: the fragment array must exist before it is filled, and it must be filled before tabs
 * attach listeners and badges to it. Each tab's extra holds either a fragment class name or, when
 * no class by that name loads, a URL for a WebBridgeFragment. Either way the same value is passed
 * on as the URL argument. One badge view follows the selected web tab, and tab switches can come
 * from web tabs or from a new intent.
 */
package com.calnotix.dangjib.cleaner.champagne;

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

public class MainActivity extends BaseLocationActivity {

    /**
     * Extra key for an int tab index read in onNewIntent; an index outside the tab range selects
     * nothing.
     */
    public final static String  TAB_INDEX_KEY    = MainActivity.class.getCanonicalName() + ".TAB_INDEX";
    /**
     * Every MainActivity instance adds itself here in onCreate and removes itself in onDestroy.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Key i names the extra for tab i, so this array's length sets how many fragments are made and
     * must match the two tab views inflated in setupTabs.
     */
    private final static String[] urlExtraKeys   = new String[]{ "com.calnotix.dangjib.cleaner.URL.reservationTab", "com.calnotix.dangjib.cleaner.URL.scheduleTab" };

    private TabLayout tabLayout;
    /**
     * Indexed by tab position. It holds Objects because an entry may be any class named by an
     * extra, and it is cast to Fragment where shown.
     */
    private Object[]  fragments = new Object[0];
    private Intent    newIntent;

    private void init() {
        tabLayout = findViewById(R.id.tab_layout);
        // Sized from the key array before instantiateFragments writes into it by index.
        fragments = new Object[urlExtraKeys.length];
    }

    private void setupTabs() {
        ArrayList<View> tabIcons = new ArrayList<>();
        // Inflated without attaching, because the tab that receives it as its custom view adds it
        // to the layout.
        tabIcons.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_icon_1, tabLayout, false));
        tabIcons.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_icon_2, tabLayout, false));
        // Tabs are added before the selection listener below, so the first tab's automatic
        // selection fires no callback; onCreate adds fragment 0 itself for that reason.
        for (View icon : tabIcons) tabLayout.addTab(tabLayout.newTab().setCustomView(icon));

        for (Object fragment : fragments) {
            // Web tabs can ask for a tab switch; the index they report goes through selectTab.
            if (fragment instanceof WebBridgeFragment) ((WebBridgeFragment) fragment).setTabListener(index -> selectTab(index));
        }

        // One badge view, the first with this id under the tab layout, is shared across tabs; tab
        // 0 drives it at start.
        final TextView badgeView = tabLayout.findViewById(R.id.badge);
        bindBadge(0, badgeView);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View   root       = tab.getCustomView();
                ImageView fill         = root.findViewById(R.id.img_icon1);
                ImageView stroke       = root.findViewById(R.id.img_icon2);
                TextView  text         = root.findViewById(R.id.txt_title);

                // The filled icon marks the selected state and the outline icon the unselected
                // one; onTabUnselected swaps them back.
                fill.setVisibility(View.VISIBLE);
                stroke.setVisibility(View.GONE);
                text.setTextColor(getResources().getColor(R.color.tabSelected));

                // Rebinds the shared badge to the newly selected tab's fragment when that fragment
                // is a WebBridgeFragment.
                bindBadge(tab.getPosition(), badgeView);

                // Replaces the container's content with the instance kept for this position, so
                // each tab reuses the same fragment object across switches.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, (Fragment) fragments[tab.getPosition()])
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View   root       = tab.getCustomView();
                ImageView fill         = root.findViewById(R.id.img_icon1);
                ImageView stroke       = root.findViewById(R.id.img_icon2);
                TextView  text         = root.findViewById(R.id.txt_title);

                fill.setVisibility(View.GONE);
                stroke.setVisibility(View.VISIBLE);
                text.setTextColor(getResources().getColor(R.color.tabUnselected));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    /**
     * Asks the package manager for this package's launcher entries and returns the first match's
     * class name, or an empty string when none resolves.
     */
    private String getLauncherActivityName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());

        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty())
            return "";

        return infos.get(0).activityInfo.name;
    }

    private void updateBadge(String text, TextView badgeView) {
        // A null or empty text counts as blank and hides the badge.
        boolean isBadgeBlank = TextUtils.isEmpty(text);

        // The launcher-badge broadcast carries only 0 or 1. Text "3" sends 1 and blank text sends
        // 0, so the actual number appears only in badgeView.
        sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", getComponentName().getPackageName())
                .putExtra("badge_count_class_name",   getLauncherActivityName(this))
                .putExtra("badge_count",              isBadgeBlank ? 0 : 1));

        // Blank text leaves the previous text in place; the view is hidden below instead.
        if (!isBadgeBlank) {
            badgeView.setText(text);
        }

        badgeView.setVisibility(isBadgeBlank ? View.GONE : View.VISIBLE);
    }

    private void postBadgeUpdate(TextView badgeView, String text) {
        // Posting queues the update on the badge view's message queue, so it runs on that view's
        // thread whatever thread the listener calls from; a null view drops the update.
        if (badgeView != null)
            badgeView.post(() -> updateBadge(text, badgeView));
    }

    /**
     * tabIndex must be an Integer, or the cast throws ClassCastException. A null tab is ignored.
     */
    private void selectTab(Object tabIndex) {
        TabLayout.Tab tabAt = tabLayout.getTabAt((int) tabIndex);
        if (tabAt != null) tabAt.select();
    }

    private void attachFragment(int index) {
        // The same extra that named the fragment class in instantiateFragments is passed on as the
        // fragment's URL argument.
        String url    = getIntent().getStringExtra(urlExtraKeys[index]);
        Bundle bundle = new Bundle();

        bundle.putString("com.calnotix.dangjib.cleaner.URL", url);

        ((Fragment) fragments[index]).setArguments(bundle);
    }

    private void instantiateFragments() {
        Intent intent = getIntent();

        for (int i = 0; i < urlExtraKeys.length; i++) {
            try {
                // The extra is tried first as a class name; if no class by that name loads, the
                // catch below builds a web tab instead.
                Class<?> fragClass = Class.forName(intent.getStringExtra(urlExtraKeys[i]));

                try {
                    // Class.newInstance needs an accessible no-argument constructor. On access or
                    // instantiation failure this slot stays null and gets no arguments.
                    fragments[i] = fragClass.newInstance();
                    attachFragment(i);
                } catch (IllegalAccessException | InstantiationException e) {
                    // do nothing
                }
            } catch (ClassNotFoundException e) {
                fragments[i] = WebBridgeFragment.newInstance();
                attachFragment(i);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_v3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started on each create; onDestroy calls reserved and then reset on the same manager.
        MessengerManager.initialize().start(this, MessengerManager.Category.DAY_BASE);
        activities.add(this);
        init();
        instantiateFragments();
        setupTabs();
        // Shows tab 0's fragment with add because the first tab was selected before the listener
        // existed; later switches use replace.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_container, (Fragment) fragments[0])
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
        MessengerManager.initialize().reserved();
        MessengerManager.initialize().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;

        // The tabLayout check covers a new intent arriving before init has run. A missing key, or
        // an index with no tab, leaves the selection alone.
        if (intent.hasExtra(TAB_INDEX_KEY) && tabLayout != null) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(intent.getIntExtra(TAB_INDEX_KEY, -1));
            if (tabAt != null) tabAt.select();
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
     * Only a WebBridgeFragment tab reports a badge; a native fragment tab leaves it as it is.
     */
    public void bindBadge(final int fragIndex, final TextView badgeView) {
        if (fragments[fragIndex] instanceof WebBridgeFragment)
            ((WebBridgeFragment) fragments[fragIndex]).setBadgeListener(text -> postBadgeUpdate(badgeView, text));
    }
}
