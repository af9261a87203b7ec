/*
 * Compares ReservationList with provider.getReservation called directly with the same parameters.
 * The first test lists the coming reservations and opens the first one's detail. The second, as a
 * dealer, moves between the estimateState 0 and 1 lists with the right and left buttons. setUp
 * logs in before each test and keeps the token that coming() uses for its calls.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.booking.BookingInfo;

@RunWith(RobolectricTestRunner.class)
public class ChampagneReservationListTest {
    private String token;

    @Before
    public void setUp() {
        token = TestBackend.loginAs("MO");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /** The customers of the coming reservations the server gives for these parameters, in order. */
    private List<String> coming(String params) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement r : ChampagneData.call("provider.getReservation", token, params).getAsJsonArray()) {
            // Each name gets the " 고객님" suffix so the list compares directly with the text_name
            // views.
            names.add(r.getAsJsonObject().get("userFullName").getAsString() + " 고객님");
        }
        return names;
    }

    /**
     * Waits until the list is visible and shows exactly the expected names, then returns what it
     * shows. Returning the shown texts lets the caller's assertEquals report any mismatch in its
     * message.
     */
    private static List<String> shown(RecyclerView list, List<String> expected) {
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE
                && ChampagneData.texts(list, R.id.text_name).equals(expected), 10000);
        return ChampagneData.texts(list, R.id.text_name);
    }

    @Test
    public void listsTheComingReservationsAndOpensOne() throws Exception {
        List<String> expected = coming("{}");
        ReservationList screen = Robolectric.buildActivity(ReservationList.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.reservationRecyclerView);
        assertEquals(expected, shown(list, expected));
        assertEquals(View.GONE, screen.findViewById(R.id.estimate_container).getVisibility());

        // Tapping the first row's item_container starts ReservationDetail with a BookingInfo. The
        // customer name comes back through getAddress, so the suffix is added before comparing it
        // with the first expected name.
        ChampagneData.rows(list).get(0).findViewById(R.id.item_container).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReservationDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(0), ((BookingInfo) detail.getParcelableExtra("intentItem")).getAddress() + " 고객님");
    }

    @Test
    public void aDealerSwitchesBetweenRequestedAndConfirmedEstimates() throws Exception {
        // isDealer is set before both expected lists are fetched and the screen is built, so the
        // estimate container appears and the requested list is the first shown.
        ProviderInfo.getCurrentProvider().put("isDealer", true);
        List<String> requested = coming("{\"estimateState\":0}");
        List<String> confirmed = coming("{\"estimateState\":1}");
        ReservationList screen = Robolectric.buildActivity(ReservationList.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.reservationRecyclerView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.estimate_container).getVisibility());
        assertEquals(requested, shown(list, requested));

        // rightButton switches to the confirmed estimates and leftButton switches back, so the
        // list must reload in both directions.
        screen.findViewById(R.id.rightButton).performClick();
        assertEquals(confirmed, shown(list, confirmed));
        screen.findViewById(R.id.leftButton).performClick();
        assertEquals(requested, shown(list, requested));
    }
}
