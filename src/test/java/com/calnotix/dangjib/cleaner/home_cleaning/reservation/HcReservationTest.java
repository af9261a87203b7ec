/*
 * Drives the home-cleaning reservation screens under Robolectric against the stub backend, with
 * setUp signing in and tearDown signing out. The report tests build c_b1_DetailInformation_Report
 * from a ReservationItem extra and a reportCode, then press confirm. They wait until the screen
 * finishes or shows a toast, and read the ReservationItem it hands back. The detail tests open
 * c_b1_DetailInformation with the same item and check its text, its outgoing intents, how it takes
 * a returned result, and when it listens for location. All tests share the seeded HC-0001 row on
 * the backend, so the arrival test first clears that row's details.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import reservation.ReservationItem;

/** The HC reservation screens against the stub backend, signed in as the seeded HC provider. */
@RunWith(RobolectricTestRunner.class)
public class HcReservationTest {
    /**
     * Session token returned by loginAs. Every direct backend request passes it, so those requests
     * act as the same provider the screens are signed in as.
     */
    private String token;

    @Before
    public void setUp() {
        token = TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * Queries Reservation with a URL-encoded JSON where clause on reservationId HC-0001 and
     * returns the first result. If the query matches no row, get(0) throws.
     */
    private JsonObject todaysRow() throws Exception {
        JsonObject found = TestBackend.parse("GET", "/classes/Reservation?where=%7B%22reservationId%22%3A%22HC-0001%22%7D", token, null);
        return found.getAsJsonArray("results").get(0).getAsJsonObject();
    }

    /** Puts the seeded visit of today (HC-0001) back before its arrival. */
    private void resetTodaysVisit() throws Exception {
        // The objectId comes from a fresh lookup, so this makes two requests. The PUT replaces the
        // row's details with an empty JSON object.
        TestBackend.parse("PUT", "/classes/Reservation/" + todaysRow().get("objectId").getAsString(), token, "{\"details\":{}}");
    }

    /**
     * The item the screens receive as intentItem, mirroring the seeded row. Its coordinates
     * 37.5006 and 127.0364 are what the route assertion later matches, and its button text is the
     * arrival report.
     */
    private static ReservationItem todaysVisit() {
        return new ReservationItem("09:00", "13:00", "홍길동 고객님", "서울 강남구 역삼동 테헤란로 101, 1203호", 0, "상세 보기", 0,
                "HC-0001", 37.5006, 127.0364, "홍길동", "010-1234-0001", "09:00 ~ 13:00", "매주", "세탁 없음", null,
                "52,000 원", "출근 보고하기", 1, false);
    }

    /** Confirms a report and returns the screen once the server has answered. */
    private static c_b1_DetailInformation_Report report(ReservationItem item, int reportCode) {
        // The screen reads both the item and the report code from these extras. In the tests, code
        // 1 is sent for the arrival report and code 2 for the departure report.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c_b1_DetailInformation_Report.class)
                .putExtra("intentItem", item).putExtra("reportCode", reportCode);
        c_b1_DetailInformation_Report screen = Robolectric.buildActivity(c_b1_DetailInformation_Report.class, intent).setup().get();
        // Cleared before the click, so a toast left by an earlier report cannot end the wait early
        // or be read as this screen's answer.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_sure).performClick();
        // Waits up to 20 seconds for either outcome. The tests treat finishing as an accepted
        // report and a toast as a refused one, and tell the two apart by their own assertions.
        TestBackend.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null, 20000);
        return screen;
    }

    @Test
    public void arrivalThenDepartureReportsMoveTheVisitOn() throws Exception {
        // Starts from a visit with empty details, so the sequence of status 2 then status 3 below
        // can hold on every run.
        resetTodaysVisit();

        c_b1_DetailInformation_Report arrival = report(todaysVisit(), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(arrival).getResultCode());
        // The returned item is the one passed into the next report, so the departure report starts
        // from the state the arrival produced.
        ReservationItem arrived = (ReservationItem) shadowOf(arrival).getResultIntent().getSerializableExtra("intentItem");
        assertEquals(2, arrived.getReservationStatus());
        assertEquals("퇴근 보고하기", arrived.getActionButtonText());

        c_b1_DetailInformation_Report departure = report(arrived, 2);
        ReservationItem done = (ReservationItem) shadowOf(departure).getResultIntent().getSerializableExtra("intentItem");
        assertEquals(3, done.getReservationStatus());
        assertEquals("서비스 완료", done.getActionButtonText());

        // A second departure report is refused: no result, and the button can be pressed again.
        c_b1_DetailInformation_Report again = report(done, 2);
        // A refusal leaves the screen open rather than finishing it, which means the helper
        // returned because of the toast.
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.btn_sure).isClickable());
        assertEquals(again.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsTheVisitAndOffersRouteCallAndReport() throws Exception {
        // Reads the counter before the screen opens, counting a missing field as 0. The wait below
        // then expects exactly one more hit. Note that this calls todaysRow twice.
        int hits = todaysRow().has("detailHits") ? todaysRow().get("detailHits").getAsInt() : 0;
        Context app = RuntimeEnvironment.getApplication();
        // Grants location permission and enables the GPS provider before setup, so the screen
        // starts with location available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        c_b1_DetailInformation screen = Robolectric.buildActivity(c_b1_DetailInformation.class,
                new Intent(app, c_b1_DetailInformation.class).putExtra("intentItem", todaysVisit())).setup().get();

        assertEquals("서울 강남구 역삼동 테헤란로 101, 1203호", ((TextView) screen.findViewById(R.id.txt_location)).getText().toString());
        assertEquals("52,000 원", ((TextView) screen.findViewById(R.id.rsv_price)).getText().toString());
        // After setup, the map container must hold exactly one child view.
        assertEquals(1, ((FrameLayout) screen.findViewById(R.id.map_thing)).getChildCount());
        Button status = screen.findViewById(R.id.btn_status);
        assertEquals("출근 보고하기", status.getText().toString());
        // Polls the backend until detailHits has grown by exactly one, showing that opening the
        // detail recorded a hit. Lookup exceptions are rethrown as AssertionError so they fail the
        // test.
        TestBackend.waitFor(() -> {
            try {
                return todaysRow().get("detailHits").getAsInt() == hits + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);

        screen.findViewById(R.id.btn_c_navi).performClick();
        String route = shadowOf(screen).getNextStartedActivity().getDataString();
        // The start point may be any signed decimal pair. The end point must begin with the
        // visit's latitude and then its longitude, with extra digits allowed. The pattern also
        // fixes the URI scheme and the CAR mode.
        assertTrue(route, route.matches("daummaps://route\\?sp=[-0-9.]+,[-0-9.]+&ep=37\\.5006\\d*,127\\.0364\\d*&by=CAR"));

        screen.findViewById(R.id.btn_out_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the visit's number as a tel: URI; it does not
        // place the call.
        assertEquals("tel:010-1234-0001", dial.getDataString());

        status.performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(c_b1_DetailInformation_Report.class.getName(), report.getComponent().getClassName());
        // Report code 1 is sent while the button still shows the arrival text.
        assertEquals(1, report.getIntExtra("reportCode", 0));

        // the arrival came back: the button turns to the departure report
        ReservationItem arrived = todaysVisit();
        arrived.setReportProgress(2);
        arrived.setActionButtonText("퇴근 보고하기");
        // Feeds back a result as if the report screen had finished with RESULT_OK. The screen
        // takes the returned item and relabels its button, so the next click sends report code 2.
        shadowOf(screen).receiveResult(report, Activity.RESULT_OK, new Intent().putExtra("intentItem", arrived));
        assertEquals("퇴근 보고하기", status.getText().toString());
        status.performClick();
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("reportCode", 0));
    }

    @Test
    public void detailListensForLocationOnlyWhileResumed() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<c_b1_DetailInformation> screen = Robolectric.buildActivity(c_b1_DetailInformation.class,
                new Intent(app, c_b1_DetailInformation.class).putExtra("intentItem", todaysVisit())).setup();
        ShadowLocationManager location = shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE));

        screen.pause().resume();
        // Exactly one GPS listener exists after pause then resume, so registering again on resume
        // does not stack listeners.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        screen.pause().stop().destroy();
        // No listener remains once the screen is paused, stopped and destroyed.
        assertEquals(0, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void recentScheduleListScrollsSmoothly() {
        // The layout manager is tested on a bare RecyclerView with no adapter or activity. The
        // check only needs smoothScrollToPosition to start a smooth scroller.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        c_b1_RecentSchedule_recyclerviewLayoutManager manager = new c_b1_RecentSchedule_recyclerviewLayoutManager();
        list.setLayoutManager(manager);
        list.smoothScrollToPosition(3);
        assertTrue(manager.isSmoothScrolling());
    }
}
