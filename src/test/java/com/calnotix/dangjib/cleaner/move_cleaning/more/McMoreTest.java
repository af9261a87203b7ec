/*
 * Robolectric tests for the move-cleaning provider's "others" tab and the screens it opens:
 * profile, reviews, past cleanings, help, app info and alarms. Each test signs in against
 * TestBackend, hosts the fragment or activity, and waits for its asynchronous load before
 * asserting. When a click starts a screen, the test reads the started Intent and builds that
 * activity from the same Intent, so extras pass through unchanged. tearDown signs out after every
 * test, so every test that needs an account signs in again.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_alarm_cancel_popup;
import com.calnotix.dangjib.cleaner.move_cleaning.reservation.c_b1_RecentSchedule_DetailInformation;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import app.reservation2.CleaningHistory;
import model.ReservationDetail2;

@RunWith(RobolectricTestRunner.class)
public class McMoreTest {

    /**
     * Clears the local session after every test, so no test inherits the previous test's signed-in
     * user or its failing-load state.
     */
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * Takes the oldest recorded start off Robolectric's shared queue and removes it, so successive
     * calls must match the clicks in the order they happened.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the list only once its adapter is attached and has at least one item, then forces a
     * measure and layout pass. RecyclerView creates child views only during layout, so without the
     * 1000 by 3000 layout getChildAt would return null.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** The others tab, once it has the provider's information. */
    private static AppCompatActivity others() {
        // The others tab loads the signed-in provider's data, so the MC account must be signed in
        // before the fragment is attached.
        TestBackend.loginAs("MC");
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow attaches the fragment and inflates its views synchronously, so findViewById
        // works right after this line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new b4_Fragment_others()).commitNow();
        // A non-empty provider name is the sign that the asynchronous provider load has finished
        // and bound its data.
        TestBackend.waitFor(() -> text(host.getWindow().getDecorView(), R.id.providerName).length() > 0, 10000);
        return host;
    }

    /**
     * Clicks the button on the host, asserts that the next started screen is the expected class,
     * then builds that screen from the same Intent through create, start and resume.
     */
    private static <T extends Activity> T open(AppCompatActivity host, int button, Class<T> screen) {
        host.findViewById(button).performClick();
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void othersTabShowsTheProviderAndOpensTheProfile() {
        AppCompatActivity host = others();
        View root = host.getWindow().getDecorView();
        assertEquals("이이사", text(root, R.id.providerName));
        assertEquals("입주 청소 후 새집 같아졌어요.", text(root, R.id.bestReview));
        // grades 5, 4, 3 average 4.0: four whole stars
        assertEquals(View.VISIBLE, host.findViewById(R.id.starFour).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.starFive).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.starHalfFive).getVisibility());

        // The profile screen is opened through open, which also asserts its class, and it shows
        // the same provider data the tab loaded.
        c_b4_MyInfo info = open(host, R.id.myInfo, c_b4_MyInfo.class);
        View page = info.getWindow().getDecorView();
        assertEquals("이이사", text(page, R.id.text_provider_name));
        assertEquals("입주·이사 청소", text(page, R.id.text_provider_service));
        assertEquals("010-0000-0002", text(page, R.id.text_phone));
        info.findViewById(R.id.button_change_phone).performClick();
        // The change-phone button starts a popup screen rather than editing in place.
        assertEquals(d_b4_changeSth_popup.class.getName(), next().getComponent().getClassName());

        // Signing out finishes the profile, starts the initial screen and clears the Parse user.
        // The wait covers the sign-out completing off the click.
        info.findViewById(R.id.button_sign_out).performClick();
        TestBackend.waitFor(info::isFinishing, 10000);
        assertEquals(InitialActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(null, ParseUser.getCurrentUser());
    }

    @Test
    public void evaluationListsTheReviewsWithTheirStars() {
        // The reviews are loaded after the screen opens, so laidOut waits for the adapter before
        // rows are read.
        c_b4_Evaluation activity = open(others(), R.id.evaluationButton, c_b4_Evaluation.class);
        RecyclerView list = laidOut(activity, R.id.list_reviews);
        assertEquals("이이사", text(activity.getWindow().getDecorView(), R.id.text_evaluation_provider_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_move_clean_four).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // Child 0 is expected to be the newest review and child 2 the oldest, so the list is
        // ordered newest first.
        View newest = list.getChildAt(0);
        assertEquals("홍다은", text(newest, R.id.title_view3));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.star5_view).getVisibility());
        View oldest = list.getChildAt(2);
        // The oldest review has grade 3, so the third star is shown and the fourth is hidden.
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.star3_view).getVisibility());
        assertEquals(View.GONE, oldest.findViewById(R.id.star4_view).getVisibility());
    }

    @Test
    public void previousCleaningListsPastReservationsAndTheirRoutes() {
        c_b4_previousCleaning activity = open(others(), R.id.previousCleaningButton, c_b4_previousCleaning.class);
        // The list is looked up by a literal resource id rather than an R constant. The literal
        // ids below are used the same way.
        RecyclerView list = laidOut(activity, 2131362496);
        // the cancelled one in 6 days, the one 5 days ago, the cancelled one 12 days ago
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the cancelled reservation: it shows the done icon and does not take clicks.
        assertFalse(list.getChildAt(0).isClickable());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon_done).getVisibility());

        View done = list.getChildAt(1);
        assertEquals("입주청소", text(done, R.id.title_view5));
        // Clicking the completed row starts the detail screen with that row's CleaningHistory
        // under "intentItem". The next line consumes that start.
        done.performClick();
        Intent intent = next();
        CleaningHistory item = (CleaningHistory) intent.getSerializableExtra("intentItem");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<c_b4_previousCleaning_DetailInformation> controller =
                Robolectric.buildActivity(c_b4_previousCleaning_DetailInformation.class, intent).setup();
        Activity detail = controller.get();
        View page = detail.getWindow().getDecorView();
        assertEquals("010-2345-0000", text(page, 2131362687));
        // The detail page shows the same booking date that the clicked row's item carries.
        assertEquals(item.getBookingDate(), text(page, 2131362688));
        // Each route button starts a view Intent whose data ends with its travel mode parameter.
        detail.findViewById(2131361979).performClick();
        assertTrue(next().getDataString().endsWith("&by=PUBLICTRANSIT"));
        detail.findViewById(2131361999).performClick();
        assertTrue(next().getDataString().endsWith("&by=FOOT"));

        // the location updates stop while the screen is paused
        ShadowLocationManager location = shadowOf(detail.getSystemService(LocationManager.class));
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Pausing the controller must remove the GPS listener registered during resume.
        controller.pause();
        assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void othersTabLeftBeforeItsLoadFailsShowsNoToast() {
        // nobody signed in: the provider information call fails
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // Nobody is signed in here, so the provider load fails. The fragment is removed right
        // after it is attached, while that load is still running.
        b4_Fragment_others others = new b4_Fragment_others();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, others).commitNow();
        // The loading dialog shown by the attached fragment is captured before removal, so the
        // test can tell when the failed load has finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        host.getSupportFragmentManager().beginTransaction().remove(others).commitNow();
        // The dialog closing marks the end of the failed load. Only after that can the absence of
        // a toast be asserted.
        TestBackend.waitFor(() -> !loading.isShowing(), 10000);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void helpAndDangjibShowTheSupportPages() {
        AppCompatActivity host = others();
        c_b4_help help = open(host, R.id.helpButton, c_b4_help.class);
        WebView webView = help.findViewById(R.id.webview);
        // The WebView URL is set asynchronously, so the test polls the shadow until some URL has
        // been loaded.
        TestBackend.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000);
        assertEquals(TestBackend.SERVER + "/web/MC/faq", shadowOf(webView).getLastLoadedUrl());

        c_b4_dangjib dangjib = open(host, R.id.dangjibButton, c_b4_dangjib.class);
        assertEquals("ver. 3.6.2", text(dangjib.getWindow().getDecorView(), R.id.text_version));
        dangjib.findViewById(R.id.button_operator).performClick();
        Intent chat = next();
        assertEquals(ChattingRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The operator button opens a chat room whose room extra is "Operator".
        assertEquals("Operator", chat.getStringExtra("com.calnotix.dangjib.cleaner.chatRoom"));
        dangjib.findViewById(R.id.button_website).performClick();
        assertEquals(TestBackend.SERVER + "/web/MC/support", next().getDataString());
    }

    @Test
    public void alarmRowsOpenTheScreenOfTheirType() {
        TestBackend.loginAs("MC");
        // The alarm screen is set up directly. Its rows are expected to be, in order, types 9,
        // another type, 10 and 0, as the step comments below show.
        c_b4_alarm alarms = Robolectric.setupActivity(c_b4_alarm.class);
        RecyclerView list = laidOut(alarms, R.id.list_alarm);
        assertEquals(4, list.getAdapter().getItemCount());

        // 9: a new reservation opens its detail; the row waits until the screen comes back
        View row = list.getChildAt(0);
        row.performClick();
        // The clicked row is disabled at once and stays disabled until the started screen returns
        // a result, which keeps a second click from starting it twice.
        assertFalse(row.isEnabled());
        // The detail is started only after the reservation loads, so nextStarted waits for a start
        // from this activity.
        Intent intent = TestBackend.nextStarted(alarms, 10000);
        assertEquals(c_b1_RecentSchedule_DetailInformation.class.getName(), intent.getComponent().getClassName());
        assertEquals("MC-R2", ((ReservationDetail2) intent.getSerializableExtra("intentItem")).getReservationId());
        // Any result, even RESULT_CANCELED, re-enables the row that started the screen.
        shadowOf(alarms).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(row.isEnabled());

        // 10: a cancelled reservation
        list.getChildAt(2).performClick();
        assertEquals(c_b4_alarm_cancel_popup.class.getName(), TestBackend.nextStarted(alarms, 10000).getComponent().getClassName());

        // 0: a new review opens the evaluation with the provider's information
        list.getChildAt(3).performClick();
        intent = TestBackend.nextStarted(alarms, 10000);
        assertEquals(c_b4_Evaluation.class.getName(), intent.getComponent().getClassName());
        // The evaluation receives the provider information as a Parcelable under "intentItem".
        assertNotNull((MoveCleanProviderInformation) intent.getParcelableExtra("intentItem"));
    }

    @Test
    public void alarmRowsComeBackAfterAFailedLoadAndWhenBoundAgain() {
        TestBackend.loginAs("MC");
        c_b4_alarm alarms = Robolectric.setupActivity(c_b4_alarm.class);
        RecyclerView list = laidOut(alarms, R.id.list_alarm);
        // signed out, the reservation (9) and the provider information (0) fail to load
        TestBackend.logOutLocally();
        View reservation = list.getChildAt(0), review = list.getChildAt(3);
        reservation.performClick();
        review.performClick();
        // Both rows are disabled as soon as they are clicked, before either load has failed.
        assertFalse(reservation.isEnabled() || review.isEnabled());
        // A failed load must re-enable its row. Otherwise the row would stay dead until a result
        // that never comes.
        TestBackend.waitFor(() -> reservation.isEnabled() && review.isEnabled(), 10000);

        // a waiting row bound again to the review shows only the review's icon and can be clicked
        reservation.performClick();
        // Rebinding must reset the row to the state of its new item: it is enabled, shows the
        // review icon and hides the cleaning icon. No waiting state from the earlier click is
        // carried over.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(reservation), 3);
        assertTrue(reservation.isEnabled());
        assertEquals(View.VISIBLE, reservation.findViewById(R.id.icon_evaluation).getVisibility());
        assertEquals(View.GONE, reservation.findViewById(R.id.icon_cleaning).getVisibility());
    }

    @Test
    public void alarmResultForARowNoLongerLaidOutEnablesItWhenShownAgain() {
        TestBackend.loginAs("MC");
        c_b4_alarm alarms = Robolectric.setupActivity(c_b4_alarm.class);
        RecyclerView list = laidOut(alarms, R.id.list_alarm);
        // Row 3 (type 0) starts the evaluation. The test then takes the started Intent so it can
        // return a result for it later.
        list.getChildAt(3).performClick();
        Intent intent = TestBackend.nextStarted(alarms, 10000);
        // the list has room for its first row only when the evaluation returns
        list.layout(0, 0, 1000, list.getChildAt(0).getHeight());
        // The result arrives while row 3 has no view, so the screen must record it rather than
        // enable a view it cannot find.
        shadowOf(alarms).receiveResult(intent, Activity.RESULT_CANCELED, null);
        list.layout(0, 0, 1000, 3000);
        // After the full layout binds row 3 again, the row is enabled, which shows the recorded
        // result was applied at bind time.
        assertTrue(list.getChildAt(3).isEnabled());
    }
}
