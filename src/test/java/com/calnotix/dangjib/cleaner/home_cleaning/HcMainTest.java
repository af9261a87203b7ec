package com.calnotix.dangjib.cleaner.home_cleaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;
import com.calnotix.dangjib.cleaner.home_cleaning.calendar.b2_Fragment_scheduleCalendar;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The HC home with the tabs InitialActivity hands it (the seeded HC tab config), as the seeded HC provider. */
@RunWith(RobolectricTestRunner.class)
public class HcMainTest {

    @Before
    public void setUp() {
        TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * Fills the three tab slots by index: 0 is the web tab URL, 1 is the name of the fragment
     * class and 2 is the tier page. setup() runs the activity through to resumed, so its tabs
     * exist when it is returned.
     */
    private static b0_MainActivity start(String tier) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), b0_MainActivity.class)
                .putExtra(b0_MainActivity.tabExtraKeys[0], TestBackend.SERVER + "/web/HC/reservation")
                .putExtra(b0_MainActivity.tabExtraKeys[1], b2_Fragment_scheduleCalendar.class.getName())
                .putExtra(b0_MainActivity.tabExtraKeys[2], tier);
        return Robolectric.buildActivity(b0_MainActivity.class, intent).setup().get();
    }

    /** A djweb:// command from the page of the web tab shown. */
    private static void fromPage(b0_MainActivity home, String command) {
        WebView web = findWebView(home.findViewById(R.id.container));
        // This calls shouldOverrideUrlLoading directly, as a navigation from the page would, so
        // the activity's handling of the command runs without any page being loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, command);
    }

    /**
     * Searches depth first in child order and returns the first WebView found. It returns null
     * when the subtree has none, which makes fromPage fail on a null WebView.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheWebTabAndTheCalendarTabWithTheLauncherBadge() {
        b0_MainActivity home = start(TestBackend.SERVER + "/web/HC/tier");
        TabLayout tabs = home.findViewById(R.id.tabs);
        // With a non-empty tier the home has three tabs. The other test shows that it has two
        // without one.
        assertEquals(3, tabs.getTabCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebBridgeFragment);

        fromPage(home, "djweb://badge?text=3");
        // Idling the main looper runs the work the command posted, so the badge view and the
        // broadcast exist before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView badge = tabs.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        // The page asked for the text "3", but the launcher broadcast is asserted to carry the
        // count 1.
        assertEquals(1, last.getIntExtra("badge_count", -1));

        // The index is the name "schedule", not a number. It selects tab position 1 and swaps the
        // container to the calendar fragment.
        fromPage(home, "djweb://tabBar?index=schedule");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof b2_Fragment_scheduleCalendar);
    }

    @Test
    public void withoutATierPageTheHomeHasTwoTabs() {
        // InitialActivity hands an empty tier when the tab config has none
        assertEquals(2, ((TabLayout) start("").findViewById(R.id.tabs)).getTabCount());
        // an intent without the tier extra leaves the slot empty too
        assertEquals(2, ((TabLayout) start(null).findViewById(R.id.tabs)).getTabCount());
    }
}
