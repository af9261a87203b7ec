/*
 * End-to-end Robolectric tests of the native login path against the running stub backend. Each
 * test builds _RootActivity or a_LoginActivity and lets the app talk to the server. It then waits
 * through TestBackend for the next started activity or a toast. Finally it follows
 * GoToMainActivity and InitialActivity to the HC main screen, or checks that nothing started and
 * the login button works again. Users created by a test are deleted in finally.
 */
package com.calnotix.dangjib.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleaner;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older native start (_RootActivity), its login (a_LoginActivity) and GoToMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommonLoginFlowTest {
    private static final String HC_MAIN = "com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity";

    @Before
    public void setUp() {
        TestBackend.logOutLocally();
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static a_LoginActivity logIn(String username, String password) {
        // setup runs create, start and resume, so the views exist before the fields are filled.
        a_LoginActivity login = Robolectric.buildActivity(a_LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.f0_a1_a)).setText(username);
        ((EditText) login.findViewById(R.id.f0_a1_b)).setText(password);
        // The click leads either to an input check with an immediate toast or to a server request
        // whose outcome arrives later.
        login.findViewById(R.id.a1_c).performClick();
        return login;
    }

    /** Runs until a toast shows; returns its text with the loading dialog's state checked. */
    private static String toastAfterLoading() {
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        // Idling lets main-thread work posted alongside the toast run before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Passes when no dialog was ever shown or the last one is closed.
        assertFalse("the loading dialog is closed", loading != null && loading.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Follows the hand-off as the phone does: GoToMainActivity restarts the task at InitialActivity, which reads the
     * configure reply and opens the HC main screen; builds that screen from its intent and checks its tabs.
     */
    private static void followToTheHcMainScreen(Intent goToMain) {
        assertEquals(GoToMainActivity.class.getName(), goToMain.getComponent().getClassName());
        GoToMainActivity trampoline = Robolectric.buildActivity(GoToMainActivity.class, goToMain).setup().get();
        Intent initial = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), initial.getComponent().getClassName());
        // Exact equality, so the intent carries these two flags and no others; CLEAR_TASK with
        // NEW_TASK drops the task's old screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, initial.getFlags());
        assertTrue(trampoline.isFinishing());

        // Granted before InitialActivity is built, so the screen starts with the notification
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        InitialActivity start = Robolectric.buildActivity(InitialActivity.class, initial).setup().get();
        Intent main = TestBackend.nextStarted(start, 20000);
        assertEquals(HC_MAIN, main.getComponent().getClassName());
        b0_MainActivity home = Robolectric.buildActivity(b0_MainActivity.class, main).setup().get();
        // The HC main screen counts as ready when it has three tabs and a WebBridgeFragment in its
        // container.
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebBridgeFragment);
    }

    @Test
    public void logsInWithIdAndPasswordAndOpensTheProvidersMainScreen() {
        a_LoginActivity login = logIn("hc_provider", "hc-pass-1234");

        // Waits up to 20 seconds for the login's server round trip to start the next activity.
        Intent goToMain = TestBackend.nextStarted(login, 20000);

        assertEquals(string(R.string.toast_login_success_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(ProviderInfo.getCurrentProvider() instanceof HouseCleanCleaner);
        assertEquals("hc_provider", ParseUser.getCurrentUser().getUsername());
        assertTrue(login.isFinishing());
        followToTheHcMainScreen(goToMain);
    }

    @Test
    public void loginChecksItsInputsAndReportsEachServerError() {
        // Empty fields are checked without waiting, so these toasts can be read at once.
        logIn("", "x");
        assertEquals(string(R.string.toast_id_validation_notice), ShadowToast.getTextOfLatestToast());
        logIn("hc_provider", "");
        assertEquals(string(R.string.toast_pw_validation_notice), ShadowToast.getTextOfLatestToast());

        // Resetting matters because toastAfterLoading waits for any toast, and an earlier one
        // would end the wait at once.
        ShadowToast.reset();
        // nanoTime makes a name no account has, so the server answers with the unknown-user error.
        logIn("nobody_" + System.nanoTime(), "x");
        assertEquals(string(R.string.toast_parse_cloud_invalid_user), toastAfterLoading());
        ShadowToast.reset();
        a_LoginActivity login = logIn("hc_provider", "wrong-password");
        assertEquals(string(R.string.toast_parse_cloud_invalid_password), toastAfterLoading());
        // The button is clickable again, so the user can retry after a failed reply.
        assertTrue(login.findViewById(R.id.a1_c).isClickable());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aUserWhoIsNoProviderIsRefusedAndTheLoadingDialogCloses() {
        // A fresh user with no provider record, removed in finally even when an assertion fails.
        JsonObject user = TestBackend.newUser();
        try {
            ShadowToast.reset();
            a_LoginActivity login = logIn(user.get("username").getAsString(), "pw-1234");
            assertEquals(string(R.string.toast_login_no_permission_notice), toastAfterLoading());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            TestBackend.deleteUser(user);
        }
    }

    @Test
    public void aProviderWhoseRecordIsGoneIsToldTheLoginFailed() throws Exception {
        JsonObject user = TestBackend.newUser();
        // Points the user's houseCleanCleaner at an object id with no record, using the user's own
        // session token, so login finds a link but no provider.
        TestBackend.parse("PUT", "/users/" + user.get("objectId").getAsString(), user.get("sessionToken").getAsString(),
                "{\"houseCleanCleaner\":{\"__type\":\"Pointer\",\"className\":\"HouseCleanCleaner\",\"objectId\":\"missing0001\"}}");
        try {
            ShadowToast.reset();
            a_LoginActivity login = logIn(user.get("username").getAsString(), "pw-1234");
            assertEquals(string(R.string.toast_login_failed_notice), toastAfterLoading());
            assertTrue(login.findViewById(R.id.a1_c).isClickable());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            TestBackend.deleteUser(user);
        }
    }

    @Test
    public void rootActivityRoutesBySession() throws Exception {
        _RootActivity root = Robolectric.buildActivity(_RootActivity.class).setup().get();
        // With no session the root screen goes straight to the login screen.
        assertEquals(a_LoginActivity.class.getName(), TestBackend.nextStarted(root, 20000).getComponent().getClassName());

        // Restores the seeded HC session, after which the same start reaches GoToMainActivity with
        // the provider loaded.
        ParseUser.become(TestBackend.token("HC"));
        root = Robolectric.buildActivity(_RootActivity.class).setup().get();
        Intent goToMain = TestBackend.nextStarted(root, 20000);
        assertTrue(ProviderInfo.getCurrentProvider() instanceof HouseCleanCleaner);
        assertTrue(root.isFinishing());
        followToTheHcMainScreen(goToMain);
    }

    @Test
    public void rootActivityAsksForTheRequiredUpdate() throws Exception {
        _RootActivity root;
        // The server's required version is raised for this start and put back in finally, so later
        // tests are not asked to update even if the wait fails.
        TestBackend.setRequiredVersion(69);
        try {
            root = Robolectric.buildActivity(_RootActivity.class).setup().get();
            TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        } finally {
            TestBackend.setRequiredVersion(68);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing later closes the dialog and finishes the root screen without starting another
        // one.
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(root.isFinishing());
        assertNull(shadowOf(root).getNextStartedActivity());
    }
}
