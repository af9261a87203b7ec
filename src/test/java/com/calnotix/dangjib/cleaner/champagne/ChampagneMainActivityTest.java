/*
 * Signs in as the MO provider and starts the MO main activity with one native tab and one web tab
 * taken from its extras. The test switches tabs and sends a badge command through the web tab's
 * URL bridge. It then delivers a new intent that selects a tab by index, and finally destroys the
 * activity, which must drop it from MainActivity.activities.
 */
package com.calnotix.dangjib.cleaner.champagne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.reservation.ReservationMainFragment;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChampagneMainActivityTest {
    private static final String SCHEDULE_PAGE = TestBackend.SERVER + "/web/MO/schedule";

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * Idling the main looper first lets pending fragment transactions from a tab change commit
     * before the container is queried.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void aNativeTabAndAWebTabFromTheExtras() {
        TestBackend.loginAs("MO");
        // as InitialActivity starts it for category MO, here with a native reservation tab
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", ReservationMainFragment.class.getName())
                .putExtra("com.calnotix.dangjib.cleaner.URL.scheduleTab", SCHEDULE_PAGE));
        MainActivity main = controller.setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertTrue(shown(main) instanceof ReservationMainFragment);

        tabs.getTabAt(1).select();
        Fragment web = shown(main);
        assertTrue(web instanceof WebBridgeFragment);
        assertEquals(SCHEDULE_PAGE, web.getArguments().getString("com.calnotix.dangjib.cleaner.URL"));
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.img_icon1).getVisibility());

        // the web tab's badge command reaches the tab's badge and the launcher
        WebView page = web.getView().findViewById(R.id.webView);
        // The client is called directly, as the WebView would call it when the page navigates to
        // that address, so no page has to load.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "djweb://badge?text=N");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView badge = tabs.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("N", badge.getText().toString());
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked: the tab badge shows the text N, and the launcher
        // count sent alongside it is 1.
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));

        // newIntent delivers the intent to the running activity instead of building a new one, and
        // index 0 returns to the native tab.
        controller.newIntent(new Intent().putExtra(MainActivity.TAB_INDEX_KEY, 0));
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(shown(main) instanceof ReservationMainFragment);

        controller.destroy();
        // activities is static and outlives the activity, so this checks that destroy removes the
        // entry.
        assertFalse(MainActivity.activities.contains(main));
    }
}
