/*
 * Checks the move-cleaning home screen under Robolectric, with an MC login that tearDown removes
 * again. The first test follows the launch path: InitialActivity starts an activity, and the test
 * rebuilds b0_MainActivity from that exact intent. It then checks the two tabs, the web fragment
 * shown first, the switch to the native schedule card, and tab selection through onNewIntent. The
 * second test builds the main screen from a hand-made intent that carries only the reservation tab
 * URL, and still expects two tabs and a web page.
 */
package com.calnotix.dangjib.cleaner.move_cleaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;
import com.calnotix.dangjib.cleaner.move_cleaning.reservation.b1_Fragment_scheduleCard;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McMainTest {

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void startOpensTheMcHomeWithItsTwoTabs() {
        TestBackend.loginAs("MC");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        InitialActivity start = Robolectric.setupActivity(InitialActivity.class);
        // Waits up to 20 seconds for the start screen to launch its next activity, which must be
        // the MC main screen.
        Intent intent = TestBackend.nextStarted(start, 20000);
        assertEquals(b0_MainActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent keeps whatever extras the start screen put into it.
        b0_MainActivity main = Robolectric.buildActivity(b0_MainActivity.class, intent).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof WebBridgeFragment);
        // Once created, the main screen is present in the static activities list.
        assertTrue(b0_MainActivity.activities.contains(main));

        // the schedule tab is the native card; selecting it swaps the icons
        tabs.getTabAt(1).select();
        // The fragment swap is waited for, up to 5 seconds, rather than asserted at once after
        // select.
        TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof b1_Fragment_scheduleCard, 5000);
        // The selected tab shows its icon view, while the other tab shows iconUnselected.
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, tabs.getTabAt(0).getCustomView().findViewById(R.id.iconUnselected).getVisibility());
        // Calling onNewIntent directly with TAB_INDEX_KEY 0 must select the first tab again.
        main.onNewIntent(new Intent().putExtra(b0_MainActivity.TAB_INDEX_KEY, 0));
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void aTabWithoutItsExtraFallsBackToAWebPage() {
        TestBackend.loginAs("MC");
        // Only the reservation tab URL extra is supplied, pointing at a web page on the test
        // server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), b0_MainActivity.class)
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", TestBackend.SERVER + "/web/MC/faq");
        b0_MainActivity main = Robolectric.buildActivity(b0_MainActivity.class, intent).setup().get();
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        // Even so, the fragment shown is a WebBridgeFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof WebBridgeFragment);
    }
}
