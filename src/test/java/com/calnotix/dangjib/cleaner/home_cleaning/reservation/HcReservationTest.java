package com.calnotix.dangjib.cleaner.home_cleaning.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import reservation.ReservationItem;

/** The HC reservation screens against the stub backend, signed in as the seeded HC provider. */
@RunWith(RobolectricTestRunner.class)
public class HcReservationTest {
    private String token;

    @Before
    public void setUp() {
        token = TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /** Puts the seeded visit of today (HC-0001) back before its arrival. */
    private void resetTodaysVisit() throws Exception {
        JsonObject found = TestBackend.parse("GET", "/classes/Reservation?where=%7B%22reservationId%22%3A%22HC-0001%22%7D", token, null);
        String objectId = found.getAsJsonArray("results").get(0).getAsJsonObject().get("objectId").getAsString();
        TestBackend.parse("PUT", "/classes/Reservation/" + objectId, token, "{\"details\":{}}");
    }

    private static ReservationItem todaysVisit() {
        return new ReservationItem("09:00", "13:00", "홍길동 고객님", "서울 강남구 역삼동 테헤란로 101, 1203호", 0, "상세 보기", 0,
                "HC-0001", 37.5006, 127.0364, "홍길동", "010-1234-0001", "09:00 ~ 13:00", "매주", "세탁 없음", null,
                "52,000 원", "출근 보고하기", 1, false);
    }

    /** Confirms a report and returns the screen once the server has answered. */
    private static c_b1_DetailInformation_Report report(ReservationItem item, int reportCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c_b1_DetailInformation_Report.class)
                .putExtra("intentItem", item).putExtra("reportCode", reportCode);
        c_b1_DetailInformation_Report screen = Robolectric.buildActivity(c_b1_DetailInformation_Report.class, intent).setup().get();
        ShadowToast.reset();
        screen.findViewById(R.id.btn_sure).performClick();
        TestBackend.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null, 20000);
        return screen;
    }

    @Test
    public void arrivalThenDepartureReportsMoveTheVisitOn() throws Exception {
        resetTodaysVisit();

        c_b1_DetailInformation_Report arrival = report(todaysVisit(), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(arrival).getResultCode());
        ReservationItem arrived = (ReservationItem) shadowOf(arrival).getResultIntent().getSerializableExtra("intentItem");
        assertEquals(2, arrived.getReservationStatus());
        assertEquals("퇴근 보고하기", arrived.getActionButtonText());

        c_b1_DetailInformation_Report departure = report(arrived, 2);
        ReservationItem done = (ReservationItem) shadowOf(departure).getResultIntent().getSerializableExtra("intentItem");
        assertEquals(3, done.getReservationStatus());
        assertEquals("서비스 완료", done.getActionButtonText());

        // A second departure report is refused: no result, and the button can be pressed again.
        c_b1_DetailInformation_Report again = report(done, 2);
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.btn_sure).isClickable());
        assertEquals(again.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }
}
