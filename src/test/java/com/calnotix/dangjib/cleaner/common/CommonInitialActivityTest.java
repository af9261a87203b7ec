/*
 * Tests InitialActivity, the launcher, against the test backend. It covers registering and reusing
 * the installation, the splash with its service count, the notification permission step, routing
 * each provider category to its main screen with tab URLs, deep links from push data, a configure
 * failure, the fail popup's buttons and the forced update download. start() builds the activity
 * and waits until the configure reply is visible; next() then runs the clock past the splash and
 * returns what was started. Logging out locally before and after each test keeps sessions apart.
 * Granting POST_NOTIFICATIONS in setUp lets routing go on without the permission step, unless a
 * test denies it.
 */
package com.calnotix.dangjib.cleaner.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.app_guide.ApkInstall_GuideActivity;
import com.google.gson.JsonObject;
import com.parse.DParse;
import com.parse.Parse;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import camera.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class CommonInitialActivityTest {
    /**
     * APP prefixes class names and extra keys; URL plus a tab name ("reservationTab",
     * "scheduleTab", "tierTab") forms the key of that tab's URL extra.
     */
    private static final String APP = "com.calnotix.dangjib.cleaner.";
    private static final String URL = APP + "URL.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.logOutLocally();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /** Starts the launcher as the phone does and runs it until the configure reply has been shown. */
    private InitialActivity start() {
        ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class).setup();
        InitialActivity activity = controller.get();
        View ticker = activity.findViewById(R.id.splitLayout), fail = activity.findViewById(R.id.failTextView);
        // Any of the three outcomes means the configure reply arrived: the ticker has digits, the
        // fail text shows, or a screen was started at once.
        TestBackend.waitFor(() -> ((ViewGroup) ticker).getChildCount() > 0 || fail.getVisibility() == View.VISIBLE
                || shadowOf(activity).peekNextStartedActivity() != null, 20000);
        return activity;
    }

    /** The screen InitialActivity goes on to once its splash has run. */
    private Intent next(InitialActivity activity) {
        // Two seconds of simulated time cover the splash delay before the next screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("InitialActivity started nothing", intent);
        return intent;
    }

    @Test
    public void registersTheInstallationThenPatchesItOnTheNextStart() throws Exception {
        // Removing the stored installation id makes the first start register a new installation.
        new File(Parse.getApplicationContext().getDir("Parse", 0), "installationId").delete();

        next(start());
        String id = DParse.ParseInstallation.getInstallationIdInternal();
        assertFalse(id == null || id.isEmpty());
        // The second start must keep the same id, and the server must still hold exactly one
        // installation with it: patched, not duplicated.
        next(start());

        assertEquals(id, DParse.ParseInstallation.getInstallationIdInternal());
        assertEquals(id, InstallationRepository.RequestHeaders.getInstallationId());
        JsonObject found = TestBackend.master("GET", "/installations?where=" + java.net.URLEncoder.encode(
                "{\"installationId\":\"" + id + "\"}", "UTF-8"), null);
        assertEquals(1, found.getAsJsonArray("results").size());
        // appBuildVersion holds the build string the app sent, the same value the backend's
        // required version is reset to after the update test.
        assertEquals("68", found.getAsJsonArray("results").get(0).getAsJsonObject().get("appBuildVersion").getAsString());
    }

    @Test
    public void withoutSessionOpensTheWebLoginAfterTheSplash() {
        // Denied, so the activity has to ask for the permission itself.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        InitialActivity activity = start();

        TextView caption = activity.findViewById(R.id.aTextView);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("누적 서비스 건수", caption.getText().toString());
        ViewGroup ticker = activity.findViewById(R.id.splitLayout);
        assertTrue(ticker.getChildCount() >= 1);

        // API 33+: the notification permission is asked before going on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is the only started intent; nothing else is queued until the
        // result comes back.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Request code 1 is passed as the activity's own request code; the denial still lets
        // routing continue.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(APP + "URL").endsWith("/web/login"));
        // After the login page is started, the launcher finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApplicantKeepsItsSessionForTheWebPages() {
        JsonObject user = TestBackend.newUser();
        try {
            DParse.ParseUser.becomeFromSessionToken(user.get("sessionToken").getAsString());

            // A new user has no category, so it gets the web login while keeping its session and
            // an empty category.
            Intent intent = next(start());

            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getStringExtra(APP + "URL").endsWith("/web/login"));
            assertEquals(user.get("sessionToken").getAsString(), DParse.ParseUser.getCurrentSessionToken());
            assertEquals("", PrefsUtil.getString(app, "category"));
        } finally {
            // The user is deleted even when an assertion fails, so no test user is left on the
            // server.
            TestBackend.deleteUser(user);
        }
    }

    @Test
    public void routesEachCategoryToItsMainScreenWithItsTabs() {
        // Columns: category, expected main activity, reservation tab path, schedule tab fragment
        // class (null for WA, which gets none) and the user's provider field name (null when
        // unchecked).
        String[][] cases = {
                {"HC", APP + "home_cleaning.b0_MainActivity", "HC/reservation", APP + "home_cleaning.calendar.b2_Fragment_scheduleCalendar", "houseCleanCleaner"},
                {"MC", APP + "move_cleaning.b0_MainActivity", "MC/reservation", APP + "move_cleaning.reservation.b1_Fragment_scheduleCard", "moveCleanProvider"},
                {"MO", APP + "champagne.MainActivity", "MO/reservation", APP + "champagne.schedule.ScheduleMainFragment", "dayBaseProvider"},
                {"WA", APP + "white_appliance.b0_MainActivity", "WA/reservation", null, null},
        };
        for (String[] c : cases) {
            // Each case starts with its own category's token, since the loop ends with a local
            // logout.
            DParse.ParseUser.becomeFromSessionToken(TestBackend.token(c[0]));

            Intent intent = next(start());

            assertEquals(c[1], intent.getComponent().getClassName());
            assertTrue(intent.getStringExtra(URL + "reservationTab").endsWith("/web/" + c[2]));
            assertEquals(c[3], intent.getStringExtra(URL + "scheduleTab"));
            assertEquals(c[0], PrefsUtil.getString(app, "category"));
            // The username is the lower-cased category plus "_provider", e.g. "MC" gives
            // "mc_provider".
            assertEquals(c[0].toLowerCase() + "_provider", ParseUser.getCurrentUser().getString("username"));
            if (c[4] != null) {
                // the user's provider field holds the provider of its category, under the provider's id
                com.parse.ParseObject provider = ParseUser.getCurrentUser().getParseObject(c[4]);
                // The field's object class must match the field name ignoring case, e.g.
                // houseCleanCleaner and HouseCleanCleaner.
                assertTrue(c[4], provider.getClass().getSimpleName().equalsIgnoreCase(c[4]));
                assertEquals(DParse.ProviderInfo.getCurrentProvider().getObjectId(), provider.getObjectId());
            }
            assertEquals(ShadowToast.getTextOfLatestToast(), app.getString(R.string.home_you_are_cleaning_provider));
            TestBackend.logOutLocally();
        }
        // The tier tab and the review and reservation-detail URLs are checked once, for HC only.
        DParse.ParseUser.becomeFromSessionToken(TestBackend.token("HC"));
        assertTrue(next(start()).getStringExtra(URL + "tierTab").endsWith("/web/HC/tier"));
        assertTrue(camera.AppState.getInstance().reviewUrl.endsWith("/web/HC/review"));
        assertTrue(camera.AppState.getInstance().reservationUrl.endsWith("/web/HC/reservationDetail"));
    }

    @Test
    public void aPushWithADeepLinkOpensTheFirstTab() {
        DParse.ParseUser.becomeFromSessionToken(TestBackend.token("MC"));
        // The push payload arrives as a JSON string in the "data" extra, with the deep link under
        // dl.
        Intent launch = new Intent(app, InitialActivity.class).putExtra("data", "{\"dl\":\"http://localhost:1337/web/MC/reservation?id=1\"}");
        InitialActivity activity = Robolectric.buildActivity(InitialActivity.class, launch).setup().get();
        TestBackend.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.splitLayout)).getChildCount() > 0, 20000);

        Intent intent = next(activity);

        assertEquals(0, intent.getIntExtra(APP + "move_cleaning.b0_MainActivity.TAB_INDEX", -1));
        // The deep link opens tab 0 of the existing main screen with exactly CLEAR_TOP and
        // SINGLE_TOP, and the link waits in pendingUrl for the page's dynamicLink command.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        assertEquals("http://localhost:1337/web/MC/reservation?id=1", com.calnotix.dangjib.cleaner._StarterApplication.pendingUrl);
    }

    @Test
    public void aConfigureErrorOpensTheFailPopup() throws Exception {
        // a user whose provider pointer leads nowhere: the server cannot answer configure
        JsonObject user = TestBackend.newUser();
        String token = user.get("sessionToken").getAsString();
        // The provider field points at an objectId that does not exist, so configure cannot
        // answer.
        TestBackend.parse("PUT", "/users/" + user.get("objectId").getAsString(), token,
                "{\"houseCleanCleaner\":{\"__type\":\"Pointer\",\"className\":\"HouseCleanCleaner\",\"objectId\":\"missing0001\"}}");
        try {
            DParse.ParseUser.becomeFromSessionToken(token);
            InitialActivity activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
            // The fail popup is the next screen; nextStarted polls for it up to 20 seconds.
            assertEquals(Initial_fail_popup.class.getName(),
                    TestBackend.nextStarted(activity, 20000).getComponent().getClassName());
        } finally {
            TestBackend.deleteUser(user);
        }
    }

    @Test
    public void failPopupGoesHomeOrRetries() {
        Initial_fail_popup popup = Robolectric.buildActivity(Initial_fail_popup.class).setup().get();
        popup.findViewById(R.id.btn_retry).performClick();
        // Retry starts InitialActivity again and finishes the popup.
        assertEquals(InitialActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());

        Initial_fail_popup other = Robolectric.buildActivity(Initial_fail_popup.class).setup().get();
        other.findViewById(R.id.btn_home).performClick();
        assertTrue(other.isFinishing());
        // Home only finishes the popup and starts nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void anUpdateReplyShowsTheUpdateDialogAndDownloadsTheApk() throws Exception {
        InitialActivity activity;
        // A required version above the app's build makes configure answer with an update; it is
        // put back in finally, so later tests are not forced to update even if start throws.
        TestBackend.setRequiredVersion(69);
        try {
            activity = start();
        } finally {
            TestBackend.setRequiredVersion(68);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.failTextView).getVisibility());
        // The update dialog appears only after pending main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // no Play services here: the APK is downloaded, then its install guide opens
        dialog.findViewById(R.id.updateadd).performClick();
        Intent guide = TestBackend.nextStarted(activity, 20000);
        assertEquals(ApkInstall_GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getStringExtra("guideUrl").endsWith("/web/update/guide"));
        // The APK must have been written with some content before the guide opens, and the
        // launcher finishes.
        assertTrue(new File(guide.getStringExtra("filePath")).length() > 0);
        assertTrue(activity.isFinishing());
    }
}
