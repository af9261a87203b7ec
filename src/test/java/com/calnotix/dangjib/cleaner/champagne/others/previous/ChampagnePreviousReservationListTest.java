/*
 * Checks PreviousReservationList against provider.getReservationHistory. A plain provider sees one
 * list with no tabs, while a dealer sees the tab bar and switches between estimateState 0 and 1.
 * showsHistory builds the expected names from a direct backend call with the same parameters and
 * waits until the screen matches them.
 */
package com.calnotix.dangjib.cleaner.champagne.others.previous;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChampagnePreviousReservationListTest {
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /** What the screen should show for the server's history with these parameters: names, or the empty text. */
    private static void showsHistory(PreviousReservationList screen, String token, String params) throws Exception {
        List<String> expected = new ArrayList<>();
        for (JsonElement r : ChampagneData.call("provider.getReservationHistory", token, params).getAsJsonArray()) {
            // Each name gets the " 고객님" suffix so it compares directly with the text_name views,
            // in the server's order.
            expected.add(r.getAsJsonObject().get("userFullName").getAsString() + " 고객님");
        }
        RecyclerView list = screen.findViewById(R.id.reservation_list);
        View empty = screen.findViewById(R.id.empty_history);
        // An empty history must show the empty_history view rather than an empty list, so the
        // condition switches on expected.isEmpty(). A non-empty history needs the list visible
        // with exactly the expected names.
        TestBackend.waitFor(() -> expected.isEmpty() ? empty.getVisibility() == View.VISIBLE
                : list.getVisibility() == View.VISIBLE && ChampagneData.texts(list, R.id.text_name).equals(expected), 10000);
    }

    @Test
    public void listsThePastReservations() throws Exception {
        String token = TestBackend.loginAs("MO");
        PreviousReservationList screen = Robolectric.buildActivity(PreviousReservationList.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.transaction_tab_layout).getVisibility());
        // An empty JSON object asks for the unfiltered history, which a non-dealer screen shows
        // without tabs.
        showsHistory(screen, token, "{}");
    }

    @Test
    public void aDealerSwitchesTheEstimateTabs() throws Exception {
        String token = TestBackend.loginAs("MO");
        // isDealer must be set before the activity is built, since the tab visibility asserted
        // next is read right after setup.
        ProviderInfo.getCurrentProvider().put("isDealer", true);
        PreviousReservationList screen = Robolectric.buildActivity(PreviousReservationList.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.transaction_tab_layout).getVisibility());
        showsHistory(screen, token, "{\"estimateState\":0}");
        screen.findViewById(R.id.btn_tab2).performClick();
        showsHistory(screen, token, "{\"estimateState\":1}");
    }
}
