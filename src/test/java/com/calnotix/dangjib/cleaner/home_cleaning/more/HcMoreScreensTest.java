/*
 * Runs each HC "more" screen against the stub backend while signed in as the seeded HC provider.
 * Each test builds its screen through to resumed with Robolectric and waits for asynchronously
 * loaded lists or pages to fill. It then clicks rows or buttons and checks the intent that was
 * started, the result that came back, or the visibility of views. Several tests take the provider
 * record from the getProviderInformation cloud function and pass it in as the "intentItem" extra.
 * Shared state includes the launcher badge broadcasts, the AppState reservation URL and the
 * current Parse session.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.common.WebViewActivity;
import com.google.gson.JsonObject;
import com.parse.DParse;
import com.parse.ParseCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;
import java.util.function.Supplier;

import reservation.ReservationItem;
import java.util.HashMap;
import java.util.Locale;

/** The HC "more" screens against the stub backend, signed in as the seeded HC provider. */
@RunWith(RobolectricTestRunner.class)
public class HcMoreScreensTest {

    @Before
    public void setUp() {
        TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * setup() runs create, start, resume and visible, so the screen's views and its initial loads
     * have already started when it is returned.
     */
    private static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Calls the cloud function directly with serviceId "HC". The generic return is taken as the
     * provider information type.
     */
    private static HouseCleanCleanerInformation provider() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceId", "HC");
        return ParseCloud.callFunction("getProviderInformation", params);
    }

    /** Lays a list out and returns its row. */
    private static View row(RecyclerView list, int position) {
        // Measures unspecified, then lays the list out 1000 by 3000, so the holders for the
        // requested position exist before it is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    @Test
    public void evaluationShowsTheProviderStarsAndReviews() throws Exception {
        HouseCleanCleanerInformation provider = provider();

        c_b4_Evaluation screen = start(c_b4_Evaluation.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_Evaluation.class).putExtra("intentItem", provider));
        RecyclerView list = screen.findViewById(R.id.recyclerview_customer_evaluation_list);
        // The three seeded reviews arrive asynchronously. The star checks below assume they have
        // all loaded.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3, 20000);

        assertEquals("김가사", text(screen, R.id.textview_evaluation_name));
        // seeded grades 5, 4 and 3: four whole stars (odd images), no half star
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageviewstar_07).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageviewstar_08).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageviewstar_09).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void incomeFillsTheFourBlocksWithWeeksFromMonday() {
        IncomeActivity screen = start(IncomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), IncomeActivity.class));
        TestBackend.waitFor(() -> !text(screen, R.id.textview_this_week_income).isEmpty(), 20000);

        Calendar monday = Calendar.getInstance();
        // (DAY_OF_WEEK + 5) % 7 counts the days since Monday: Monday (2) gives 0, Wednesday (4)
        // gives 2 and Sunday (1) gives 6. Subtracting 7 more lands on the Monday of the previous
        // week.
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7);
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DATE, 6);
        View previous = screen.findViewById(R.id.layout_previous_week_income);
        // The period reads "year.month.day ~ year.month.day", with zero-padded fields, running
        // from that Monday to the Sunday six days later.
        assertEquals(String.format(Locale.US, "%1$tY.%1$tm.%1$td ~ %2$tY.%2$tm.%2$td", monday, sunday),
                ((TextView) previous.findViewById(R.id.period)).getText().toString());
        // the visit seeded a week ago (56,000) is paid in the previous week
        String previousIncome = ((TextView) previous.findViewById(R.id.income)).getText().toString();
        // The pattern accepts either of two totals, each followed by a space and 원.
        assertTrue(previousIncome, previousIncome.matches("(56,000|108,000) 원"));
        assertTrue(((TextView) screen.findViewById(R.id.layout_total_income).findViewById(R.id.income)).getText().toString().endsWith(" 원"));
    }

    @Test
    public void educationalVideoRowOpensItsUrl() {
        c_b4_educationalVideo screen = start(c_b4_educationalVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_educationalVideo.class));
        RecyclerView list = screen.findViewById(R.id.videoList);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3, 20000);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // The click target is the row's loadingPopupContainer, not the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loadingPopupContainer).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The row opens its URL through a plain ACTION_VIEW intent. Only the end of the URL is
        // checked.
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/web/HC/video-basic"));
    }

    @Test
    public void helpLoadsTheFaqPageOfHc() {
        c_b4_help screen = start(c_b4_help.class, new Intent(RuntimeEnvironment.getApplication(), c_b4_help.class));
        WebView web = screen.findViewById(R.id.faqWebView);
        // The page URL is set asynchronously. The wait ends once the WebView has recorded any
        // load.
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);

        assertEquals(TestBackend.SERVER + "/web/HC/faq", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void alarmRowsOpenTheReviewTheReservationOrTheCancelNotice() {
        // Set on the shared AppState before the screen starts, because the reservation row builds
        // its link from this base, as the later check shows.
        camera.AppState.getInstance().reservationUrl = TestBackend.SERVER + "/web/HC/reservationDetail";
        c_b4_alarm screen = start(c_b4_alarm.class, new Intent(RuntimeEnvironment.getApplication(), c_b4_alarm.class));
        RecyclerView list = screen.findViewById(R.id.list);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 4, 20000);
        // loading the alarms clears the launcher badge
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is checked because earlier tests or screens may have sent other badge
        // updates.
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(sent.size() - 1).getAction());
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));

        // newest first: review (0), new reservation (2), cancel requested (3), cancelled (5)
        View review = row(list, 0);
        assertEquals(View.VISIBLE, review.findViewById(R.id.status_icon_3).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.status_icon_2).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.status_icon_1).getVisibility());

        // Clicking the review row opens the evaluation screen with the provider record. The row
        // stays disabled until the result comes back.
        review.performClick();
        Intent evaluation = TestBackend.nextStarted(screen, 20000);
        assertEquals(c_b4_Evaluation.class.getName(), evaluation.getComponent().getClassName());
        assertEquals("김가사", ((HouseCleanCleanerInformation) evaluation.getParcelableExtra("intentItem")).getUserFullName());
        assertFalse(review.isEnabled());
        // Delivering a cancelled result re-enables the row. That is why row 0 is looked up again
        // and checked as enabled.
        shadowOf(screen).receiveResult(evaluation, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(row(list, 0).isEnabled());

        row(list, 1).performClick();
        Intent page = TestBackend.nextStarted(screen, 20000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The link is the AppState base with a reservationId query for the visit in that row.
        assertEquals(TestBackend.SERVER + "/web/HC/reservationDetail?reservationId=HC-0002", page.getStringExtra("com.calnotix.dangjib.cleaner.URL"));

        row(list, 2).performClick();
        // Both cancel-related rows, the cancel requested row and the cancelled row, open the same
        // popup.
        assertEquals(c_b4_alarm_cancel_popup.class.getName(), TestBackend.nextStarted(screen, 20000).getComponent().getClassName());
        row(list, 3).performClick();
        Intent popup = TestBackend.nextStarted(screen, 20000);
        assertEquals(c_b4_alarm_cancel_popup.class.getName(), popup.getComponent().getClassName());
        // the list shrinks so that the chosen row is no longer laid out when the popup closes
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1);
        // The result arrives while the chosen row has no holder laid out. The check only requires
        // that the screen keeps running.
        shadowOf(screen).receiveResult(popup, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void myInfoShowsTheProviderAndLogsOut() throws Exception {
        // Logs in through the backend's /login endpoint to get a fresh session token.
        // becomeFromSessionToken then makes it the app's current session, so the logout below acts
        // on a session the test can check afterwards.
        JsonObject session = TestBackend.parse("POST", "/login", null, "{\"username\":\"hc_provider\",\"password\":\"hc-pass-1234\"}");
        DParse.ParseUser.becomeFromSessionToken(session.get("sessionToken").getAsString());
        c_b4_MyInfo screen = start(c_b4_MyInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_MyInfo.class).putExtra("intentItem", provider()));
        assertEquals("김가사", text(screen, R.id.textview_name));
        assertEquals("010-0000-0001", text(screen, R.id.textview_region));

        screen.findViewById(R.id.change_customer_info2).performClick();
        // The change button opens the change popup, which is checked by its class name only.
        assertEquals(d_b4_changeSth_popup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.myinfo_logOut).performClick();
        assertEquals(InitialActivity.class.getName(), TestBackend.nextStarted(screen, 20000).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // After logout, asking /users/me with the old token gives null, which shows the session is
        // gone on the backend.
        assertEquals(null, TestBackend.parse("GET", "/users/me", session.get("sessionToken").getAsString(), null));
    }

    @Test
    public void previousCleaningListsPastVisitsAndOpensTheirDetail() {
        c_b4_previousCleaning screen = start(c_b4_previousCleaning.class, new Intent(RuntimeEnvironment.getApplication(), c_b4_previousCleaning.class));
        RecyclerView list = screen.findViewById(R.id.reservationList);
        // At least three past visits are required. Other tests may have added more.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() >= 3, 20000);

        // the oldest is the cancelled visit HC-0005
        row(list, list.getAdapter().getItemCount() - 1).performClick();
        // The last row is the oldest one. The detail opens with that visit as the serializable
        // "intentItem".
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(c_b4_previousCleaning_DetailInformation.class.getName(), opened.getComponent().getClassName());
        ReservationItem cancelled = (ReservationItem) opened.getSerializableExtra("intentItem");
        assertEquals("HC-0005", cancelled.getReservationId());

        // The detail screen is started with the same intent the list produced, so it shows exactly
        // what the list passed on.
        c_b4_previousCleaning_DetailInformation detail = start(c_b4_previousCleaning_DetailInformation.class, opened);
        assertEquals("취소", text(detail, R.id.statusLabel));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.warningIcon).getVisibility());
        assertEquals("서울 서초구 서초동 서초대로 77", text(detail, R.id.addressText));
        assertEquals("고객 사정으로 취소", text(detail, R.id.memoText));

        detail.findViewById(R.id.walkButton).performClick();
        String route = shadowOf(detail).getNextStartedActivity().getDataString();
        // The route runs from the current coordinates to the visit's coordinates, on foot. The
        // start only has to be numeric, while the end must match the seeded visit.
        assertTrue(route, route.matches("daummaps://route\\?sp=[-0-9.]+,[-0-9.]+&ep=37\\.4918\\d*,127\\.0076\\d*&by=FOOT"));
    }

    @Test
    public void previousCleaningDetailListensForLocationOnlyWhileShown() {
        // Without these permissions, the screen's registration for GPS updates could not be
        // observed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The visit is built locally, so this test does not depend on the backend list. Only the
        // coordinates and the id matter here.
        ReservationItem visit = new ReservationItem("HC-0005", "김가사", "가사 청소", "10:00", "2026.01.01", "취소", "", "서울", null, false, "p", 37.49, 127.0, false);
        ActivityController<c_b4_previousCleaning_DetailInformation> detail = Robolectric.buildActivity(c_b4_previousCleaning_DetailInformation.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_previousCleaning_DetailInformation.class).putExtra("intentItem", visit)).setup();
        ShadowLocationManager location = shadowOf((LocationManager) detail.get().getSystemService(Context.LOCATION_SERVICE));
        // After setup, exactly one GPS listener is registered.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        detail.pause().stop().destroy();
        // By the time the screen is destroyed, the listener has been removed. The test does not
        // show which step removed it.
        assertEquals(0, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void dangjibOpensTheOperatorChat() {
        c_b4_dangjib screen = start(c_b4_dangjib.class, new Intent(RuntimeEnvironment.getApplication(), c_b4_dangjib.class));
        assertEquals("ver. 3.6.2", text(screen, R.id.versionText));

        screen.findViewById(R.id.c_b4_chatting).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChattingRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens on the room named "Operator", passed as the chatRoom extra.
        assertEquals("Operator", chat.getStringExtra("com.calnotix.dangjib.cleaner.chatRoom"));
    }

    @Test
    public void changePasswordPageClosesFromItsToolbar() {
        d_b4_changepw screen = start(d_b4_changepw.class, new Intent(RuntimeEnvironment.getApplication(), d_b4_changepw.class));
        // A RoboMenuItem with android.R.id.home stands in for the toolbar's up button, which
        // finishes the screen.
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
