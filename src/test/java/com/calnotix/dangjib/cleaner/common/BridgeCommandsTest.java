package com.calnotix.dangjib.cleaner.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner._StarterApplication;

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
import java.util.List;

import camera.PrefsUtil;

/** The djweb:// commands of WebBridgeFragment, hosted by WebViewActivity as InitialActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {
    /**
     * Extra key under which WebViewActivity reads the page to load; the tests also read started
     * intents' URLs from it.
     */
    static final String URL = "com.calnotix.dangjib.cleaner.URL";
    static final String PAGE = TestBackend.SERVER + "/web/HC/reservation";

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebBridgeFragment fragment;
    private WebView webView;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(URL, PAGE)).setup();
        activity = controller.get();
        // The bridge fragment lives in frameLayout; the cast assumes WebBridgeFragment is what the
        // activity put there.
        fragment = (WebBridgeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        webView = fragment.requireView().findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /** The page navigates to a djweb:// URL, which the view then does not load itself. */
    private void run(String url) {
        // True means the bridge claimed the URL and the WebView does not load it; a command that
        // is not claimed fails here before its effects are checked.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        // Commands may post their work, so the looper is drained before any assertion.
        shadowOf(getMainLooper()).idle();
    }

    private String js() {
        // Only the last evaluated script is returned, so each check has to follow its own command;
        // it is null before any script runs.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void opensItsUrlExtraAndAnswersHeaderAndThis() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        run("djweb://header?callback=onHeader");
        // The headers are passed as one quoted JSON string, hence the "onHeader('{" start.
        assertTrue(js(), js().startsWith("onHeader('{") && js().contains("\"x-dangjib-application-id\":\"dangjib-dev\""));
        run("djweb://this?url=" + TestBackend.SERVER + "/web/login");
        // The this command loads the URL in the same WebView instead of starting a screen.
        assertEquals(TestBackend.SERVER + "/web/login", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anAlertOfThePageIsAnsweredSoItsScriptGoesOn() {
        boolean[] answered = {false};
        // The listener runs when the page's alert is answered, whether confirmed or canceled; the
        // flag records that.
        android.webkit.JsResult result = new android.webkit.JsResult(r -> answered[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, PAGE, "저장했습니다", result));
        assertTrue(answered[0]);
    }

    @Test
    public void withoutUrlTheScreenCloses() {
        // Built without the URL extra, the screen has nothing to show and finishes at once.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void startsPagesAndReturnsResults() {
        // The query is percent-encoded inside url, so it comes out decoded as "?a=1" on the new
        // screen; fromRight maps to slide_in_from_right as the enter animation.
        run("djweb://start?url=" + PAGE + "%3Fa%3D1&transition=fromRight");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE + "?a=1", started.getStringExtra(URL));
        assertEquals(R.anim.slide_in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        run("djweb://startForResult?url=" + PAGE + "&callback=onResult");
        Intent forResult = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result extra of the returned intent is handed to the callback named in
        // startForResult.
        shadowOf(activity).receiveResult(forResult, Activity.RESULT_OK, new Intent().putExtra("result", "saved"));
        assertEquals("onResult('saved')", js());

        // a queued command runs after the one before it
        run("djweb://multiple?size=1&1=" + android.net.Uri.encode("djweb://toast?text=next"));
        run("djweb://backPressed?callback=onBack");
        assertEquals("next", ShadowToast.getTextOfLatestToast());
        // Once backPressed registered a callback, back calls it in the page instead of finishing
        // the screen.
        activity.onBackPressed();
        assertEquals("onBack()", js());
        assertFalse(activity.isFinishing());

        run("djweb://finishForResult?result=done&transition=toBottom");
        assertTrue(activity.isFinishing());
        // finishForResult sets the result extra and finishes, with toBottom as the exit animation.
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(R.anim.slide_out_to_bottom, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backClosesThePageWithTheTransitionItAskedFor() {
        run("djweb://transitionForFinish?transition=toRight");
        // The transition stored earlier is used by this later back press, not by the command
        // itself.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void startFinishKeepsTheUrlWholeAndTheFinishTransition() {
        // The whole URL is encoded, so its "&b=2" stays part of url instead of becoming a command
        // parameter; transitionFinish picks the exit animation.
        run("djweb://startFinish?url=" + android.net.Uri.encode(PAGE + "?a=1&b=2") + "&transitionFinish=toLeft");
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PAGE + "?a=1&b=2", started.getStringExtra(URL));
        assertEquals(R.anim.slide_out_to_left, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void intentsAndRestartsByClassNameOrUrl() {
        run("djweb://intent/in?class=" + WebViewPopupActivity.class.getName());
        assertEquals(WebViewPopupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        run("djweb://intent/in?class=com.calnotix.dangjib.cleaner.NoSuchActivity&error=onError");
        // An unknown class is reported with 'activityStartError' through the error callback
        // instead of throwing.
        assertEquals("onError('activityStartError')", js());
        run("djweb://intent/out?action=android.intent.action.VIEW&uri=tel:0212345678");
        // intent/out builds an intent from the given action and uses uri as its data.
        assertEquals("tel:0212345678", shadowOf(activity).getNextStartedActivity().getDataString());
        run("djweb://chrome?url=" + PAGE);
        assertEquals(PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        // For settings, the input parameter becomes the intent's data.
        run("djweb://settings?action=android.settings.APPLICATION_DETAILS_SETTINGS&input=package:com.calnotix.dangjib.cleaner");
        assertEquals("package:com.calnotix.dangjib.cleaner", shadowOf(activity).getNextStartedActivity().getDataString());

        run("djweb://restart?class=" + InitialActivity.class.getName());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are exactly CLEAR_TASK and NEW_TASK, so the restarted screen begins a fresh
        // task, and the current one finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionBecomeGetAndClear() {
        String token = TestBackend.token("MC");
        // The token becomes the client's current session, which the get that follows and the
        // DParse check both see.
        run("djweb://session/become?session=" + token);
        run("djweb://session/get?callback=onSession");
        assertEquals("onSession('" + token + "')", js());
        assertEquals(token, com.parse.DParse.ParseUser.getCurrentSessionToken());

        run("djweb://session/clear?callback=onCleared");
        // clear answers through its callback with 'sessionClearError', but the get that follows
        // finds no session.
        assertEquals("onCleared('sessionClearError')", js());
        run("djweb://session/get?callback=onSession");
        assertEquals("onSession()", js());
    }

    @Test
    public void logoutEndsTheSessionAndRestartsTheApp() {
        TestBackend.loginAs("WA");
        run("djweb://logout?error=onLogoutError");
        // Logout goes to the server, so the restart is polled for up to 20 seconds.
        Intent restart = TestBackend.nextStarted(activity, 20000);
        assertEquals(InitialActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("로그아웃되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(com.parse.ParseUser.getCurrentUser());
        // Logout also resets the stored category to an empty string.
        assertEquals("", PrefsUtil.getString(activity, "category"));
    }

    @Test
    public void memoryCategoryAndDynamicLink() {
        // The parameter name is the key and its value is what gets stored, so draft holds the
        // decoded Korean text.
        run("djweb://memory/save?draft=" + android.net.Uri.encode("청소 메모"));
        run("djweb://memory/load?key=draft&callback=onLoad");
        assertEquals("onLoad('청소 메모')", js());
        // a quote in the value stays inside the string the page gets
        run("djweb://memory/save?note=" + android.net.Uri.encode("it's done"));
        run("djweb://memory/load?key=note&callback=onLoad");
        // The quote is escaped with a backslash in the script, so the string the page gets is not
        // cut short; the Java literal "\\'" is that backslash and quote.
        assertEquals("onLoad('it\\'s done')", js());
        run("djweb://memory/delete?key=draft");
        run("djweb://memory/load?key=draft&callback=onLoad");
        // A missing key calls the callback with no argument.
        assertEquals("onLoad()", js());

        run("djweb://category/get?callback=onCategory&fallback=onNone");
        // With no stored category the fallback is called instead of the callback.
        assertEquals("onNone()", js());
        PrefsUtil.putString(activity, "category", "MO");
        run("djweb://category/get?callback=onCategory&fallback=onNone");
        assertEquals("onCategory('MO')", js());

        _StarterApplication.pendingUrl = PAGE;
        run("djweb://dynamicLink?receiver=onLink");
        assertEquals("onLink('" + PAGE + "')", js());
        // dynamicLink hands the pending URL to the receiver and then clears it.
        assertNull(_StarterApplication.pendingUrl);
    }

    @Test
    public void cameraPermissionAndCameraResult() {
        run("djweb://permission/camera?callback=onPermission");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("onPermission('denyCompletely')", js());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        run("djweb://permission/camera?callback=onPermission");
        // With the permission already granted, the callback answers 'granted'.
        assertEquals("onPermission('granted')", js());

        run("djweb://camera?type=license&title=T&serverUrl=" + TestBackend.SERVER + "/camera/ocr&trace_url=x&callback=onShot");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("license", camera.getStringExtra("type"));
        // The page's trace_url parameter is forwarded under the extra name traceUrl.
        assertEquals("x", camera.getStringExtra("traceUrl"));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "true"));
        // The camera's result string is passed straight to the callback.
        assertEquals("onShot('true')", js());
    }

    @Test
    public void progressToastTabBarAndBadge() {
        run("djweb://progress/show?text=" + android.net.Uri.encode("저장 중"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        run("djweb://progress/cancel");
        // progress/cancel dismisses the dialog that progress/show opened.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        run("djweb://toast?text=" + android.net.Uri.encode("첫 줄\\n\"둘째\" 줄"));
        // The URL carries a literal backslash-n and double quotes; the toast shows a real line
        // break, and the quotes are gone.
        assertEquals("첫 줄\n둘째 줄", ShadowToast.getTextOfLatestToast());

        run("djweb://tabBar?index=schedule&error=onTabError");
        // With no tab listener set, tabBar reports 'tabBarClickError' through its error callback.
        assertEquals("onTabError('tabBarClickError')", js());
        List<Object> tabs = new ArrayList<>();
        List<String> badges = new ArrayList<>();
        fragment.setTabListener(tabs::add);
        fragment.setBadgeListener(badges::add);
        run("djweb://tabBar?index=schedule");
        run("djweb://tabBar?index=third");
        // Tab names map to indices: schedule to 1 and third to 2, handed to the listener as
        // integers.
        assertEquals(List.of(1, 2), tabs);
        run("djweb://badge?text=3");
        run("djweb://badge/clear");
        // badge/clear sends null to the badge listener, after the earlier "3".
        assertEquals(java.util.Arrays.asList("3", null), badges);
    }

    @Test
    public void gpsAsksTheHostForLocationFirst() {
        run("djweb://gps/get?callback=onGps&error=onGpsError");
        // The location permission is requested before any position is read.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void kakaoShareReportsTheMissingApp() {
        run("djweb://kakao/link?id=0&error=onShareError");
        // An id of 0 makes no script run at all, so js() stays null.
        assertNull(js());
        run("djweb://kakao/link?id=1234&args=" + android.net.Uri.encode("{\"title\":\"후기\"}") + "&error=onShareError");
        assertEquals("카카오톡 공유를 시작합니다.", ShadowToast.getTextOfLatestToast());
        // The share first shows its start toast, then reports the missing app through the error
        // callback.
        assertEquals("onShareError('KakaoTalk not installed')", js());
    }

    @Test
    public void lifecycleCallbacksFollowTheScreen() {
        run("djweb://lifecycle/onPause?callback=onHide");
        run("djweb://lifecycle/onResume?callback=onShow");
        controller.pause();
        // The registered callbacks run when the screen itself pauses and resumes.
        assertEquals("onHide()", js());
        controller.resume();
        assertEquals("onShow()", js());
    }

    @Test
    public void overlayOpensASizedPopupPageThatAnswersWithItsResult() {
        run("djweb://overlay?url=" + PAGE + "&width=300&height=200&cancelable=false&callback=onClosed");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        WebViewPopupActivity popup = Robolectric.buildActivity(WebViewPopupActivity.class, intent).setup().get();
        android.view.View inset = popup.findViewById(R.id.inset);
        float density = popup.getResources().getDisplayMetrics().density;
        // Width and height are given in dp and converted with density, then truncated by the int
        // cast: 300 at density 2.0 gives 600.
        assertEquals((int) (300 * density), inset.getLayoutParams().width);
        assertEquals((int) (200 * density), inset.getLayoutParams().height);
        WebView page = popup.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        // The popup's own bridge handles finishForResult and finishes it with the result extra
        // set.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "djweb://finishForResult?result=picked");
        assertTrue(popup.isFinishing());
        // The popup's result is handed to the opener by hand, since the two activities were built
        // separately.
        shadowOf(activity).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("onClosed('picked')", js());
    }

    @Test
    public void smsRetrieverHandsTheMessageOrItsErrorToThePage() {
        run("djweb://sms/retrieve?callback=onSms&error=onSmsError");
        // this device has no Play services: the retriever's start fails, the receiver still listens
        TestBackend.waitFor(() -> js() != null && js().startsWith("onSmsError('17: API: SmsRetriever.API is not available"), 10000);
        Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "[당집] 인증번호 123456\nABCDEF");
        // Status 0 carries the message; the receiver only accepts broadcasts sent with the
        // retriever's permission.
        activity.sendBroadcast(sms, SmsRetriever.SEND_PERMISSION);
        shadowOf(getMainLooper()).idle();
        // The message's line break reaches the script escaped as \n.
        assertEquals("onSms('[당집] 인증번호 123456\\nABCDEF')", js());
        activity.sendBroadcast(new Intent(sms.getAction())
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(15)), SmsRetriever.SEND_PERMISSION);
        shadowOf(getMainLooper()).idle();
        // Status 15 is reported as 'TIMEOUT' through the error callback.
        assertEquals("onSmsError('TIMEOUT')", js());
        // a receiver made without a listener drops the failure
        new SmsReceiver().onReceive(activity, new Intent(sms.getAction())
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(15)));
    }
}
