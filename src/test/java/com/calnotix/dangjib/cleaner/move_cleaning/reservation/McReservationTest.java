/*
 * Robolectric tests for the move-cleaning provider's reservations: the schedule card, the
 * coming-reservation list and the reservation detail with its arrival and departure reports. Every
 * test signs in as MC and restores today's seeded reservation (MC-R1) before and after running,
 * because the report tests change that reservation on the shared backend. Backend rows are edited
 * through Parse REST calls sent with the master key. The card and the list are hosted in
 * controllers, so tests can pause and resume them to trigger a reload.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.DParse;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import model.ReservationDetail2;

@RunWith(RobolectricTestRunner.class)
public class McReservationTest {

    /**
     * Resetting before each test as well as after keeps one test's reports from leaking into the
     * next, even if an earlier run stopped before its tearDown.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.loginAs("MC");
        resetToday();
    }

    @After
    public void tearDown() throws Exception {
        resetToday();
        TestBackend.logOutLocally();
    }

    /** Puts the seeded reservation of today (MC-R1) back before its reports, with the stub's master key. */
    public static void resetToday() throws Exception {
        // The where clause is URL-encoded JSON matching reservationId MC-R1, and it is reused for
        // both the reservation and its income rows.
        String where = "?where=" + URLEncoder.encode("{\"reservationId\":\"MC-R1\"}", "UTF-8");
        // Looks up MC-R1, takes the objectId of the first result and overwrites its details with
        // an empty object. If the query returns no rows, get(0) throws and the reset fails.
        master("PUT", "/classes/Reservation/" + com.google.gson.JsonParser.parseString(master("GET", "/classes/Reservation" + where, null))
                .getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject().get("objectId").getAsString(), "{\"details\":{}}");
        // Deletes every ProviderIncome row matching MC-R1 one by one. The loop does nothing when
        // there are none.
        for (com.google.gson.JsonElement row : com.google.gson.JsonParser.parseString(master("GET", "/classes/ProviderIncome" + where, null))
                .getAsJsonObject().getAsJsonArray("results")) {
            master("DELETE", "/classes/ProviderIncome/" + row.getAsJsonObject().get("objectId").getAsString(), null);
        }
    }

    /**
     * Sends one REST request to the Parse path under TestBackend.SERVER with the application id
     * and master key headers, and returns the response body as UTF-8 text. A body is written, with
     * a JSON content type, only when it is non-null. For an error status, getInputStream throws,
     * so a failed request fails the calling test.
     */
    private static String master(String method, String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(TestBackend.SERVER + "/parse" + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("X-Parse-Application-Id", "dangjib-dev");
        conn.setRequestProperty("X-Parse-Master-Key", "dangjib-master-dev");
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs check with the provider's coming reservations dated in the past, then puts their dates back. */
    private static void withoutComingReservations(Runnable check) throws Exception {
        // The four reservations are read before the try, so the finally block always has their
        // original bookedDate values to put back. If this read fails, nothing has been changed
        // yet.
        JsonObject rows = TestBackend.master("GET", "/classes/Reservation?where=" + URLEncoder.encode(
                "{\"reservationId\":{\"$in\":[\"MC-R1\",\"MC-R2\",\"MC-C1\",\"MC-R3\"]}}", "UTF-8"), null);
        try {
            for (JsonElement row : rows.getAsJsonArray("results")) {
                // Each row's bookedDate is set to a fixed past value, so none of them counts as a
                // coming reservation while check runs.
                TestBackend.master("PUT", "/classes/Reservation/" + row.getAsJsonObject().get("objectId").getAsString(), "{\"bookedDate\":\"20000101\"}");
            }
            check.run();
        } finally {
            // Restores each row from the snapshot taken above, even when check throws, so later
            // tests see the seeded dates again.
            for (JsonElement row : rows.getAsJsonArray("results")) {
                JsonObject put = new JsonObject();
                put.add("bookedDate", row.getAsJsonObject().get("bookedDate"));
                TestBackend.master("PUT", "/classes/Reservation/" + row.getAsJsonObject().get("objectId").getAsString(), put.toString());
            }
        }
    }

    /**
     * Returns the controller rather than the activity, so callers can pause and resume the host to
     * make the card reload.
     */
    private static ActivityController<AppCompatActivity> card() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new b1_Fragment_scheduleCard()).commitNow();
        View image = host.get().findViewById(R.id.state_img);
        // state_img turns visible only after the card has bound a reservation, which marks the
        // load as done.
        TestBackend.waitFor(() -> image.getVisibility() == View.VISIBLE, 10000);
        return host;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the report button, confirms in the report dialog and hands its result back to the detail. */
    private static Intent report(Activity detail, int button, int code) {
        detail.findViewById(button).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(code, started.getIntExtra("reportCode", 0));
        c_b1_RecentSchedule_DetailInformation_Report dialog =
                Robolectric.buildActivity(c_b1_RecentSchedule_DetailInformation_Report.class, started).setup().get();
        dialog.findViewById(R.id.confirm_button).performClick();
        TestBackend.waitFor(dialog::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void cardFollowsTodaysReservationThroughItsReports() {
        ActivityController<AppCompatActivity> host = card();
        // With a reservation today, the card shows the second status view.
        assertTrue(shown(host.get(), R.id.h_status_2));
        assertEquals("오늘 클리닝 예약이 있습니다.", text(host.get(), R.id.state_text1));

        host.get().findViewById(R.id.detail).performClick();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(c_b1_RecentSchedule_DetailInformation.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(c_b1_RecentSchedule_DetailInformation.class, open).setup().get();
        assertEquals("서지민 고객님께 연락하기", text(detail, R.id.customerLabel));
        assertTrue(shown(detail, R.id.cancelButton));

        // arrival: the service is under way, and the customer's chat room opens
        Intent arrived = report(detail, R.id.cancelButton, 1);
        assertTrue(shown(detail, R.id.beginButton));
        assertFalse(shown(detail, R.id.cancelButton));
        // The arrival result asks the detail to open the customer's chat room, and the detail then
        // starts ChattingRoomActivity for that room.
        assertTrue(arrived.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChattingRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("consumer-mc-r1", chat.getStringExtra("com.calnotix.dangjib.cleaner.chatRoom"));

        // Pausing and resuming the host makes the card reload and show the running counter for the
        // service in progress.
        host.pause().resume();
        TestBackend.waitFor(() -> shown(host.get(), R.id.linear1) && text(host.get(), R.id.counter).length() > 0, 10000);
        // The pattern requires zero hours and zero minutes with two-digit seconds, so the counter
        // must have started within the last minute, at arrival.
        assertTrue(text(host.get(), R.id.counter).matches("00시간\\s+00분\\s+\\d\\d초"));

        // departure: done, and the card moves on to the reservation in three days
        report(detail, R.id.beginButton, 2);
        assertTrue(shown(detail, R.id.endButton));
        host.pause().resume();
        TestBackend.waitFor(() -> shown(host.get(), R.id.h_status_1), 10000);
        // Once today's reservation is done, the reloaded card switches to the first status view
        // and counts down 3 days to the next reservation.
        assertEquals("3일", text(host.get(), R.id.day_counter));
    }

    @Test
    public void linkListsTheComingReservations() {
        ActivityController<AppCompatActivity> host = card();
        host.get().findViewById(R.id.detail_link).performClick();
        Activity list = Robolectric.buildActivity(c_b1_RecentSchedule.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Here the wait is only for the adapter; the first layout pass happens on the next lines.
        TestBackend.waitFor(() -> rows.getAdapter() != null, 10000);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        // today's, in 3 days, the cancelled one in 6 days, in 20 days
        assertEquals(4, rows.getAdapter().getItemCount());
        View canceled = rows.getChildAt(2);
        assertEquals(View.VISIBLE, canceled.findViewById(R.id.icon_done).getVisibility());
        // The cancelled reservation at position 2 shows the done icon and does not take clicks.
        assertFalse(canceled.isClickable());

        View next = rows.getChildAt(1);
        assertEquals("[24평]", ((TextView) next.findViewById(R.id.gp2)).getText().toString());
        next.performClick();
        Intent open = shadowOf(list.getApplication()).getNextStartedActivity();
        // The row at position 1 opens the detail for MC-R2, passed as a ReservationDetail2 under
        // "intentItem".
        assertEquals("MC-R2", ((ReservationDetail2) open.getSerializableExtra("intentItem")).getReservationId());
        ActivityController<c_b1_RecentSchedule_DetailInformation> controller =
                Robolectric.buildActivity(c_b1_RecentSchedule_DetailInformation.class, open).setup();
        Activity detail = controller.get();
        // a coming reservation has nothing to report yet
        assertTrue(shown(detail, R.id.reportButton));
        assertFalse(shown(detail, R.id.cancelButton));

        // a denied location prompt is not asked again on every resume
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertNotNull(asked);
        controller.pause().resume();
        assertSame(asked, shadowOf(detail).getLastRequestedPermission());
        // once granted, the location updates run only while the screen is resumed
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        ShadowLocationManager location = shadowOf(detail.getSystemService(LocationManager.class));
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller.pause();
        assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void cardAndListShowTheReservationsOfALoadAfterAnEmptyOne() throws Exception {
        // Both controllers are created before the dates are moved, but the card and the list load
        // only inside withoutComingReservations, so their first load sees no coming reservations.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ActivityController<c_b1_RecentSchedule> list = Robolectric.buildActivity(c_b1_RecentSchedule.class);
        withoutComingReservations(() -> {
            host.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new b1_Fragment_scheduleCard()).commitNow();
            // With nothing coming, the card's detail button stops taking clicks. The list shows
            // its empty view.
            TestBackend.waitFor(() -> !host.get().findViewById(R.id.detail).isClickable(), 10000);
            list.setup();
            TestBackend.waitFor(() -> shown(list.get(), R.id.emptyView), 10000);
        });
        // The dates are restored by now. Resuming both screens must reload them, and the stale
        // empty state must not stay on screen.
        host.pause().resume();
        TestBackend.waitFor(() -> shown(host.get(), R.id.state_img), 10000);
        assertTrue(host.get().findViewById(R.id.detail).isClickable());
        list.pause().resume();
        TestBackend.waitFor(() -> !shown(list.get(), R.id.emptyView), 10000);
        assertTrue(shown(list.get(), R.id.recyclerView));
    }

    @Test
    public void cardLeftBeforeItsSessionTurnsOutExpiredOpensNothing() throws Exception {
        JsonObject user = TestBackend.newUser();
        try {
            // Signs in locally with a fresh user's session token, then logs that token out on the
            // server, so the app holds a session the backend no longer accepts.
            DParse.ParseUser.becomeFromSessionToken(user.get("sessionToken").getAsString());
            TestBackend.parse("POST", "/logout", user.get("sessionToken").getAsString(), "{}");
            AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
            b1_Fragment_scheduleCard card = new b1_Fragment_scheduleCard();
            // The card is removed right after it is attached, so its load finds the session
            // expired after the fragment has left.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
            host.getSupportFragmentManager().beginTransaction().remove(card).commitNow();
            // The expired session still ends in a local sign-out, but the detached card must not
            // start any screen, for example the initial screen.
            TestBackend.waitFor(() -> ParseUser.getCurrentUser() == null, 10000);
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            // The temporary user is deleted with the master key whether or not the assertions
            // pass.
            TestBackend.master("DELETE", "/users/" + user.get("objectId").getAsString(), null);
        }
    }
}
