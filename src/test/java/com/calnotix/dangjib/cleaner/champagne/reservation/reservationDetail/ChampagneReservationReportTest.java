/*
 * Starts ReservationReport the way the detail screen does, with a BookingInfo whose phone slot
 * holds the reservation id and an int reportCode, then taps the positive button. Code 1 reports
 * arrival: it records serviceBeginAt, returns RESULT_OK with a flag to jump to the chat room, and
 * shows a success toast. If the reservation already has a start time, the dialog stays open
 * instead. Code 4 confirms an estimate and writes estimateState 1 both to the returned item and on
 * the backend.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import app.booking.BookingInfo;

@RunWith(RobolectricTestRunner.class)
public class ChampagneReservationReportTest {
    /**
     * The copy returned by updateReservation; restoring it leaves MO-R1 or MO-E1 unchanged for
     * later tests, and null means nothing was changed.
     */
    private JsonObject saved;

    @Before
    public void setUp() {
        TestBackend.loginAs("MO");
    }

    @After
    public void tearDown() throws Exception {
        if (saved != null) ChampagneData.restore(saved);
        TestBackend.logOutLocally();
    }

    /** ReservationReport as ReservationDetail starts it: the reservation id sits in the phone slot. */
    private static ReservationReport start(String reservationId, int reportCode) {
        BookingInfo item = new BookingInfo("고객", "010-1234-0000", reservationId, "사무실 청소", ChampagneData.day(0), null,
                "주소", "", "80,000 원", new ArrayList<>(), 37.5, 126.9, new HashMap<>(), 0, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationReport.class)
                .putExtra("intentItem", item).putExtra("reportCode", reportCode);
        ActivityController<ReservationReport> controller = Robolectric.buildActivity(ReservationReport.class, intent);
        return controller.setup().get();
    }

    @Test
    public void arrivingRecordsTheStartAndOpensTheChat() throws Exception {
        saved = ChampagneData.updateReservation("MO-R1", "{\"bookedDate\":\"" + ChampagneData.day(0) + "\",\"details\":{}}");
        ReservationReport report = start("MO-R1", 1);
        assertEquals("출근 보고하기", ((TextView) report.findViewById(R.id.dialog_title)).getText().toString());

        report.findViewById(R.id.dialog_btn_positive).performClick();
        // Finishing signals that the report went through, so the result is read only after it.
        TestBackend.waitFor(report::isFinishing, 10000);

        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        Intent result = shadowOf(report).getResultIntent();
        BookingInfo updated = result.getParcelableExtra("intentItem");
        assertTrue(updated.getExtras().containsKey("serviceBeginAt"));
        assertTrue(result.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false));
        assertEquals(report.getString(R.string.toast_arrive_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedReportKeepsTheDialogOpenForAnotherTry() throws Exception {
        // A start time already recorded for today makes this arrival report one the backend
        // refuses.
        saved = ChampagneData.updateReservation("MO-R1", "{\"details\":{\"serviceBeginAt\":\"" + ChampagneData.day(0) + "T090000\"}}");
        ReservationReport report = start("MO-R1", 1);
        Button positive = report.findViewById(R.id.dialog_btn_positive);

        positive.performClick();
        // The positive button stops being clickable while the request runs and becomes clickable
        // again when it fails, which is the state the wait watches.
        assertFalse(positive.isClickable());
        TestBackend.waitFor(positive::isClickable, 10000);

        // The activity stays open with the network error toast, so the same dialog can be tapped
        // again.
        assertFalse(report.isFinishing());
        assertEquals(report.getString(R.string.toast_network_error2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingAnEstimateConfirmsIt() throws Exception {
        saved = ChampagneData.updateReservation("MO-E1", "{\"details\":{\"estimateState\":0}}");
        ReservationReport report = start("MO-E1", 4);
        assertEquals("계약 확정", ((TextView) report.findViewById(R.id.dialog_title)).getText().toString());

        report.findViewById(R.id.dialog_btn_positive).performClick();
        TestBackend.waitFor(report::isFinishing, 10000);

        BookingInfo updated = shadowOf(report).getResultIntent().getParcelableExtra("intentItem");
        // The returned extras hold estimateState as the int 1, and a fresh fetch of MO-E1 shows
        // the same value on the backend.
        assertEquals(1, updated.getExtras().get("estimateState"));
        assertEquals(1, ChampagneData.reservation("MO-E1").getAsJsonObject("details").get("estimateState").getAsInt());
    }
}
