/*
 * Checks that PopupEstimate, opened for tomorrow's date, closes that day and cancels estimate
 * MO-E1 booked on it. setUp moves MO-E1 onto that date, uncancelled, and keeps its previous state.
 * tearDown restores that state and posts availableState 0 for the date, so later runs start from
 * the same schedule.
 */
package com.calnotix.dangjib.cleaner.champagne.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChampagnePopupEstimateTest {
    /**
     * day(1) is taken once per test instance, so setUp, the test and tearDown all use the same
     * date even if the run crosses midnight.
     */
    private final String date = ChampagneData.day(1);
    private String token;
    private JsonObject saved;

    @Before
    public void setUp() throws Exception {
        token = TestBackend.loginAs("MO");
        saved = ChampagneData.updateReservation("MO-E1", "{\"bookedDate\":\"" + date + "\",\"isCanceled\":false}");
    }

    @After
    public void tearDown() throws Exception {
        ChampagneData.restore(saved);
        ChampagneData.call("provider.postProviderSchedule", token, "{\"scheduleDate\":\"" + date + "\",\"availableState\":0}");
        TestBackend.logOutLocally();
    }

    @Test
    public void aHolidayClosesTheDayAndCancelsItsEstimates() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupEstimate.class).putExtra("curDate", date);
        PopupEstimate popup = Robolectric.buildActivity(PopupEstimate.class, intent).setup().get();

        popup.findViewById(R.id.dialog_btn_positive).performClick();
        TestBackend.waitFor(popup::isFinishing, 10000);

        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(ChampagneData.reservation("MO-E1").get("isCanceled").getAsBoolean());
        boolean closed = false;
        // The schedule is fetched by month, using the first six characters of the date, and
        // scanned for an entry on the date with availableState 3.
        for (JsonElement day : ChampagneData.call("dayBase.getProviderSchedule", token,
                "{\"yearMonth\":\"" + date.substring(0, 6) + "\"}").getAsJsonArray()) {
            JsonObject entry = day.getAsJsonObject();
            // Using |= keeps closed true once any entry matches, whatever order the days come in.
            closed |= date.equals(entry.get("scheduleDate").getAsString()) && entry.get("availableState").getAsInt() == 3;
        }
        assertTrue(closed);
    }
}
