package com.calnotix.dangjib.cleaner.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.booking.AppDialogBuilder;
import com.afollestad.materialdialogs.MaterialDialog;
import app.booking.LocationActivity;
import app.chat.MessengerManager;
import app.session.LogOutUtils;

import camera.MemoryCache;
import camera.PrefsUtil;

import com.flarelane.webview.jsinterface.DFlareLaneJavascriptInterface;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kakao.sdk.link.LinkClient;
import com.kakao.sdk.link.model.LinkResult;
import com.parse.DParse;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridgeFragment extends Fragment {
    /**
     * Request codes passed to requestPermissions and read back in onRequestPermissionsResult.
     * Activity results use the literal codes 1 (child web screens, popup, camera) and 2 (file
     * chooser), which onActivityResult checks separately.
     */
    private static final int REQUEST_PHONE_STATE = 101;
    private static final int REQUEST_CAMERA = 103;
    private static final int REQUEST_LOCATION = 125;
    /**
     * Argument and Intent extra keys: ARG_URL holds the first page to load and ARG_MULTIPLE the
     * queued djweb command URLs. The same keys are put on the Intents that start WebViewActivity
     * and WebViewPopupActivity, so a child screen receives its URL and queue the same way.
     */
    private static final String ARG_URL = "com.calnotix.dangjib.cleaner.URL";
    private static final String ARG_MULTIPLE = "com.calnotix.dangjib.cleaner.MULTIPLE";

    private WebView webView;
    private RelativeLayout errorLayout;
    /**
     * Set in onAttach and cleared in onDetach. Several handlers refill activity from getActivity()
     * when it is null before finishing or starting screens.
     */
    private Activity activity = null;
    private Context context = null;
    /**
     * Both are false from onCreate until onDestroy sets them to true. The websocket handlers add
     * listeners only while their flag is false, so a command that arrives during teardown cannot
     * register a listener again after onDestroy removed it.
     */
    private Boolean websocketDisabled, connectionDisabled;

    /**
     * Both are set by the gps commands. gps/off and onPause stop updates only when both are
     * non-null, so stopping before any start does nothing.
     */
    private FusedLocationProviderClient fusedLocationClient = null;
    private LocationCallback locationCallback;
    /**
     * Built in onCreate from the attached activity. The gps commands ask it whether location is
     * ready, and the REQUEST_LOCATION permission result reports back to it.
     */
    private LocationActivity permissionManager;

    /**
     * Each listener is created the first time its command arrives and reused afterwards, so the
     * callback names captured by that first command stay in use for later commands. onDestroy
     * removes both from MessengerManager.
     */
    private MessengerManager.StatusListener websocketListener = null;
    private MessengerManager.SyncListener connectionListener = null;
    /**
     * Shared by progress/show and progress/cancel: show creates a dialog only while this is null,
     * and cancel dismisses it and resets it to null. The logout command uses a separate local
     * dialog.
     */
    MaterialDialog progressDialog = null;
    /**
     * Created on the first sms/retrieve, reused for later ones, and unregistered in onDestroy when
     * non-null.
     */
    private SmsReceiver smsReceiver;

     /**
      * Fine and coarse location are requested together by requestLocationOnce. The result arrives
      * under REQUEST_LOCATION.
      */
     private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Queue of djweb command strings. It is filled from the ARG_MULTIPLE argument or by the
     * multiple command. popMultipleUrl takes from the front, and takeMultipleUrls moves the whole
     * queue into a child screen's Intent and leaves this field null.
     */
    private ArrayList<String> multipleUrls;
    private HashMap<String, String> lifecycleCallbacks = new HashMap<>();
    /**
     * transitionOnFinish is applied once in onDestroyView and then reset to "". callbackName is
     * written by startForResult, overlay, permission, camera and phoneNumber, so the latest of
     * these commands decides which function receives the next activity or permission result.
     * errorCallbackName is set only by phoneNumber. A non-empty backPressedCallback makes
     * handleBackPressed consume the back press.
     */
    private String transitionOnFinish = "", callbackName, errorCallbackName, backPressedCallback;
    /**
     * Pending WebView file-chooser callback. It must be answered once: onShowFileChooser answers
     * an older one with null before storing a new one, and onActivityResult answers it and clears
     * it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Raw-typed listener; the tabBar command always passes an Integer tab index.
     */
    private TabListener tabListener;
    private BadgeListener badgeListener;

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * fragment.
     */
    public WebBridgeFragment() {
    }

    public interface TabListener<T> {
        void onTabSelected(T type);
    }

    /**
     * Delivers either a JSON location string or an error string. The gps command turns these into
     * calls to the page's callback or error function.
     */
    public interface ResultListener {
        void onSuccess(String response);
        void onError(String error);
    }

    public interface BadgeListener {
        void onBadgeUpdated(String text);
    }

    /**
     * Creates the fragment with no arguments. onCreateView finishes the host activity when
     * getArguments() is null or has no ARG_URL, so callers must set the arguments before the
     * fragment is attached.
     */
    public static WebBridgeFragment newInstance() {
        WebBridgeFragment fragment = new WebBridgeFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(lifecycleCallbacks.get("onStart") != null){
            String callback = lifecycleCallbacks.get("onStart");
            callJs(webView, callback, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(lifecycleCallbacks.get("onStop") != null){
            String callback = lifecycleCallbacks.get("onStop");
            callJs(webView, callback, "");
        }
    }

    public boolean handleBackPressed() {
        if (!TextUtils.isEmpty(backPressedCallback)) {
            callJs(webView, backPressedCallback, "");
            return true;
        }
        return false;
    }

    /**
     * Both animations default to R.anim.wait, so each named transition changes only one side. For
     * example, "toRight" keeps enter as wait and sets exit to slide_out_to_right. "blank" sets
     * both to 0, which turns the animation off, and an unknown name leaves both as wait. Callers
     * check the name is non-empty first and call this right after startActivity or finish, because
     * overridePendingTransition applies to the transition that was just requested.
     */
    public void overrideTransition(String transitionName) {
        int enter, exit;
        enter = R.anim.wait;
        exit = R.anim.wait;
        switch (transitionName) {
            case "toRight"  : exit = R.anim.slide_out_to_right;     break;
            case "toLeft"   : exit = R.anim.slide_out_to_left;      break;
            case "fromRight": enter = R.anim.slide_in_from_right;   break;
            case "fromLeft" : enter = R.anim.slide_in_from_left;    break;
            case "fromBottom":
                enter = R.anim.slide_in_from_bottom;
                break;
            case "toBottom" :
                exit = R.anim.slide_out_to_bottom;
                break;
            case "blank":
                enter = 0;
                exit = 0;
                break;
        }
        activity.overridePendingTransition(enter, exit);
    }

    public void setTabListener(@NonNull TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setBadgeListener(BadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    /**
     * Request code 1 comes from screens started by start, startForResult, overlay and camera.
     * Their "result" extra is handed to the page function in callbackName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled result, missing data or an empty callbackName sends nothing to the
                // page.
                if (data != null) {
                    if (!TextUtils.isEmpty(callbackName)) {
                        callJs(webView, callbackName, data.getStringExtra("result"));
                    }
                }
            }
        }

        // Request code 2 is the file chooser started by onShowFileChooser. It returns early if no
        // chooser is pending.
        if (requestCode == 2) {
            if (filePathCallback == null) return;
            Uri[] results = null;
            if (Activity.RESULT_OK == resultCode) {
                // With EXTRA_ALLOW_MULTIPLE a multi-pick arrives as ClipData, and every item's URI
                // is collected. A single pick has no ClipData, so parseResult reads the data URI
                // instead.
                if (data.getClipData() != null) {
                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        uriArrayList.add(uri);
                    }
                    results = uriArrayList.toArray(new Uri[0]);
                } else {
                    results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                }
            }
            // Called even when results is null (cancelled), so the WebView's pending chooser
            // request is always completed before the field is cleared.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // activity stays null when the context is not an Activity, and later code either refills
        // it from getActivity() or skips the step.
        if (context instanceof Activity) {
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags are reset so websocket commands can register listeners for this fragment
        // instance.
        websocketDisabled = connectionDisabled = false;
        // Uses the activity recorded in onAttach. If location was already denied permanently, the
        // manager's denied callback opens the app-settings dialog.
        permissionManager = new LocationActivity(activity);
        if (permissionManager.isDeniedPermanently()) {
            LocationActivity.LocationCallback callback = this::onLocationDenied;
            permissionManager.setCallback(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, configures the WebView and its clients, loads the start URL, and
        // then runs the first queued command.
        View rootView = inflater.inflate(R.layout.activity_web_view, container, false);
        errorLayout = rootView.findViewById(R.id.errorLayout);

        // The request-header store is initialised before any page command can read it through
        // header or session.
        InstallationRepository.RequestHeaders.initialize(activity);

        webView = rootView.findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);

        // The FlareLane JavaScript interface is exposed to the page as FlareLaneBridge only when
        // the fragment has a context.
        Context context = getContext();
        if (context != null) {
            DFlareLaneJavascriptInterface flareLaneJSInterface = new DFlareLaneJavascriptInterface(context, webView);
            webView.addJavascriptInterface(flareLaneJSInterface, "FlareLaneBridge");
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage let the page run its bridge code. A fixed text zoom of 100
        // keeps the system font size from scaling the page. Wide viewport plus overview mode fit
        // the page to the screen width, and zoom is disabled.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);

        final Button retryButton = rootView.findViewById(R.id.retryButton);
        // Retry hides the error overlay and reloads. A repeated connection failure shows the
        // overlay again through onReceivedError.
        retryButton.setOnClickListener(this::onErrorRetry);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Lets https pages load http subresources, and lets this WebView store third-party
        // cookies.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is made visible only after a page has finished loading. Its starting
                // visibility comes from the layout.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only these four connection-level error codes show the retry overlay. Any other
                // error leaves whatever the WebView displays.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_BAD_URL || errorCode == WebViewClient.ERROR_CONNECT) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                Uri uri = Uri.parse(urlString);
                if (uri.getScheme() != null && uri.getScheme().equals("djweb") && uri.getHost() != null) {
                    // Commands are taken only from the app's own server pages.
                    if (isOwnPage(view)) {
                        new UrlHandler().handleUri(view, uri);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Forwards the newer callback to the legacy overload so both share one error
                // check. This overload is called for any failed resource, such as an image or
                // iframe, not only for the main page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Intent launchIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

                launchIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                if (WebBridgeFragment.this.filePathCallback != null) {
                    // An earlier chooser still waiting is answered with null first, because the
                    // WebView expects each callback to be answered once.
                    WebBridgeFragment.this.filePathCallback.onReceiveValue(null);
                    WebBridgeFragment.this.filePathCallback = null;
                }
                WebBridgeFragment.this.filePathCallback = filePathCallback;
                startActivityForResult(launchIntent, 2);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // Page alert() calls are confirmed at once without showing a dialog. Returning
                // true marks the alert as handled, so the WebView shows nothing either.
                jsResult.confirm();
                return true;
            }
        });

        // Reads the start URL and the command queue from the arguments. Missing arguments or an
        // empty URL finish the host activity, and the method then carries on to the end.
        String url = "";
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString(ARG_URL) != null) {
                url = args.getString(ARG_URL);
            }
            multipleUrls = args.getStringArrayList(ARG_MULTIPLE);
        } else {
            if (activity == null) {
                activity = getActivity();
            }
            if (activity != null) {
                activity.finish();
            }
        }
        if (TextUtils.isEmpty(url)) {
            if (activity == null) {
                activity = getActivity();
            }
            if (activity != null) {
                activity.finish();
            }
        }
        webView.loadUrl(url);

        // The first queued command runs straight away, without waiting for the page to load.
        // handleUri pops the next entry when each command ends, so a queue [A, B] runs A, then B,
        // and then stops when popMultipleUrl returns null.
        String path = popMultipleUrl();
        new UrlHandler().handleUrlString(webView, path);

        return rootView;
    }

    /**
     * Dispatches one djweb command. A new instance is made for each incoming URL; it keeps no
     * state of its own and reads and writes the fragment's fields.
     */
    private class UrlHandler {
        // Handles one djweb:// command, then runs the next queued command if there is one.
        private boolean handleUri(WebView webView, Uri uri) {
            String[] paths = null;
            if (uri.getPath() != null && !TextUtils.isEmpty(uri.getPath())) {
                paths = uri.getPath().split("/");
            }
            switch (uri.getHost()) {
                case "header": {
                    // Sends the JSON from InstallationRepository.RequestHeaders to the named
                    // function. Without a callback nothing is sent.
                    String callback = uri.getQueryParameter("callback");
                    if (!TextUtils.isEmpty(callback)) {
                        callJs(webView, callback, InstallationRepository.RequestHeaders.toJson());
                    }
                    break;
                }
                case "this": {
                    // Loads the given URL in this same WebView. An empty url is ignored.
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                    break;
                }
                case "finish": {
                    // The transition is applied after finish(), since overridePendingTransition
                    // affects the transition that was just requested.
                    String transition = uri.getQueryParameter("transition");
                    if (activity == null) {
                        activity = getActivity();
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                    if (!TextUtils.isEmpty(transition) && transition != null) {
                        overrideTransition(transition);
                    }
                    break;
                }
                case "backPressed": {
                    String callback = uri.getQueryParameter("callback");
                    // Stores the function name as given. A missing or empty callback clears it,
                    // and the back press falls back to the host's default.
                    backPressedCallback = callback;
                    break;
                }
                case "transitionForFinish": {
                    String transition = uri.getQueryParameter("transition");
                    // Stored and applied only in onDestroyView, once, when this screen's view is
                    // torn down.
                    transitionOnFinish = transition;
                    break;
                }
                case "finishForResult": {
                    // Returns RESULT_OK with the "result" extra and closes the screen. A
                    // WebBridgeFragment that started this screen with request code 1 passes that
                    // extra to its own callbackName.
                    String result = uri.getQueryParameter("result");
                    String transition = uri.getQueryParameter("transition");
                    if (activity == null) {
                        activity = getActivity();
                    }
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    if (!TextUtils.isEmpty(transition) && transition != null) {
                        overrideTransition(transition);
                    }
                    break;
                }
                case "startForResult": {
                    String url = uri.getQueryParameter("url");
                    String transition = uri.getQueryParameter("transition");
                    String callback = uri.getQueryParameter("callback");
                    // callbackName is replaced even when url is empty. The child screen takes the
                    // whole queue through takeMultipleUrls, so the trailing popMultipleUrl finds
                    // nothing and no queued command runs here.
                    callbackName = callback;
                    if (!TextUtils.isEmpty(url)) {
                        startActivityForResult(
                                new Intent(activity, WebViewActivity.class)
                                        .putExtra(ARG_MULTIPLE, takeMultipleUrls())
                                        .putExtra(ARG_URL, url), 1);
                        if (!TextUtils.isEmpty(transition) && transition != null) {
                            overrideTransition(transition);
                        }
                    }
                    break;
                }
                case "lifecycle": {
                    String callback = uri.getQueryParameter("callback");
                    // The function is stored under the event named by the first path segment,
                    // replacing any earlier one. A missing callback stores null, which turns that
                    // event's call off. For example, lifecycle/onPause?callback=p makes onPause
                    // run p().
                    if (paths != null && paths[1].equals("onStart")) {
                        lifecycleCallbacks.put("onStart", callback);
                    } else if (paths != null && paths[1].equals("onRestart")) {
                        lifecycleCallbacks.put("onRestart", callback);
                    } else if (paths != null && paths[1].equals("onResume")) {
                        lifecycleCallbacks.put("onResume", callback);
                    } else if (paths != null && paths[1].equals("onPause")) {
                        lifecycleCallbacks.put("onPause", callback);
                    } else if (paths != null && paths[1].equals("onStop")) {
                        lifecycleCallbacks.put("onStop", callback);
                    } else if (paths != null && paths[1].equals("onDestroy")) {
                        lifecycleCallbacks.put("onDestroy", callback);
                    }
                    break;
                }
                // Works like startForResult but leaves callbackName unchanged. It returns at once
                // instead of breaking, so the trailing queue pop is skipped; the queue has already
                // gone to the child.
                case "start": {
                    String url = uri.getQueryParameter("url");
                    String transition = uri.getQueryParameter("transition");
                    if (!TextUtils.isEmpty(url)) {
                        startActivityForResult(
                                new Intent(activity, WebViewActivity.class)
                                        .putExtra(ARG_MULTIPLE, takeMultipleUrls())
                                        .putExtra(ARG_URL, url), 1);
                        if (!TextUtils.isEmpty(transition) && transition != null) {
                            overrideTransition(transition);
                        }
                    }
                    return true;
                }
                case "multiple": {
                    // Replaces the queue with the parameters named "1" to "size". A missing,
                    // non-numeric or non-positive size leaves the queue as it is. The trailing pop
                    // runs the first entry straight away. For example, size=2 with 1=start?url=X
                    // and 2=toast?text=hi runs start, which takes the remaining toast into the new
                    // screen. A missing numbered parameter adds null, which stops the chain when
                    // it is popped.
                    int size = parseIntSafe(uri.getQueryParameter("size"));
                    if (size <= 0) {
                        break;
                    } else {
                        multipleUrls = new ArrayList<>();
                        for (int i = 1; i <= size; i++) {
                            multipleUrls.add(uri.getQueryParameter(Integer.toString(i)));
                        }
                    }
                    break;
                }
                case "overlay": {
                    // Needs url, width, height and an attached activity; otherwise nothing starts.
                    // width and height are parsed as ints. Boolean.valueOf makes cancelable true
                    // only for the text "true" in any case, so a missing value gives false.
                    String url = uri.getQueryParameter("url");
                    String width = uri.getQueryParameter("width");
                    String height = uri.getQueryParameter("height");

                    String callback = uri.getQueryParameter("callback");
                    callbackName = callback;

                    String cancelable = uri.getQueryParameter("cancelable");
                    String transition = uri.getQueryParameter("transition");
                    if (!TextUtils.isEmpty(url) && width != null && height != null && activity != null) {
                        startActivityForResult(
                                new Intent(activity, WebViewPopupActivity.class)
                                        .putExtra(ARG_URL, url)
                                        .putExtra(ARG_MULTIPLE, takeMultipleUrls())
                                        .putExtra("width", Integer.parseInt(width))
                                        .putExtra("height", Integer.parseInt(height))
                                        .putExtra("cancelable", Boolean.valueOf(cancelable)), 1);
                        if (!TextUtils.isEmpty(transition) && transition != null) {
                            overrideTransition(transition);
                        }
                    }
                    break;
                }
                case "chrome" : {
                    // Opens the URL in a Custom Tab outside the WebView.
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        CustomTabsIntent launchIntent = new CustomTabsIntent.Builder().build();
                        launchIntent.launchUrl(activity, Uri.parse(url));
                    }
                    break;
                }
                case "intent" : {
                    // intent/in starts one of the app's own screens by class name, which
                    // screenClass checks. On API 30 and above the start is tried and a failure is
                    // caught. Below that, resolveActivity is checked first, and only that branch
                    // applies the transition. Every failure reports "activityStartError" to the
                    // error function.
                    String error = uri.getQueryParameter("error");
                    if (paths != null && paths[1].equals("in")) {
                        try {
                            String className = uri.getQueryParameter("class");
                            if (className != null) {
                                String transition = uri.getQueryParameter("transition");
                                Class<?> cls = screenClass(className);
                                Intent intent = new Intent(context, cls);
                                if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        if (!TextUtils.isEmpty(error)) {
                                            callJs(webView, error, "activityStartError");
                                        }
                                    }
                                } else {
                                    if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                                        startActivity(intent);
                                        if (!TextUtils.isEmpty(transition) && transition != null) {
                                            overrideTransition(transition);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(error)) {
                                            callJs(webView, error, "activityStartError");
                                        }
                                    }
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            if (!TextUtils.isEmpty(error)) {
                                callJs(webView, error, "activityStartError");
                            }
                            e.printStackTrace();
                        }
                    } else if (paths != null && paths[1].equals("out")) {
                        // intent/out builds an Intent from the action and uri parameters for other
                        // apps. A failure calls the error function with no argument.
                        String url = uri.getQueryParameter("uri");
                        String action = uri.getQueryParameter("action");
                        Intent intent = new Intent(action, Uri.parse(url));
                        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                if (!TextUtils.isEmpty(error)) {
                                    callJs(webView, error, "");
                                }
                            }
                        } else {
                            if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                if (!TextUtils.isEmpty(error)) {
                                    callJs(webView, error, "");
                                }
                            }
                        }
                    }
                    break;
                }
                case "session" : {
                    // session/get sends the stored session token. session/become stores the token,
                    // even an empty one, and signs the user in only when it is non-empty.
                    // session/clear empties both stores before calling the callback.
                    if (paths != null && paths[1].equals("get")) {
                        String callback = uri.getQueryParameter("callback");
                        if (!TextUtils.isEmpty(callback)) {
                            callJs(webView, callback, InstallationRepository.RequestHeaders.getSessionToken());
                        }
                    } else if (paths != null && paths[1].equals("become")) {
                        String session = uri.getQueryParameter("session");
                        InstallationRepository.RequestHeaders.setSessionToken(uri.getQueryParameter("session"));
                        if (!TextUtils.isEmpty(session))
                            DParse.ParseUser.becomeFromSessionToken(session);
                    } else if (paths != null && paths[1].equals("clear")) {
                        InstallationRepository.RequestHeaders.clearSessionToken();
                        DParse.ParseUser.clearUserSession();
                        String callback = uri.getQueryParameter("callback");
                        if (!TextUtils.isEmpty(callback)) {
                            callJs(webView, callback, "sessionClearError");
                        }
                    }
                    break;
                }
                case "logout" : {
                    // The progress dialog is a local one, not the field used by progress/show.
                    // Both outcomes move UI work onto the main thread: a failure shows the
                    // logout-error dialog and sends the exception message to the error function,
                    // and a success posts finishLogout.
                    MaterialDialog progressDialog = new AppDialogBuilder(context)
                            .content(R.string.loading)
                            .show();
                    LogOutUtils.logOutWithCallback(new LogOutCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDialog.dismiss();
                            String error = uri.getQueryParameter("error");
                            if (e != null) {
                                activity.runOnUiThread(this::showLogoutError);
                                if (!TextUtils.isEmpty(error)) {
                                    callJs(WebBridgeFragment.this.webView, error, e.getMessage());
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).post(()-> {
                                    finishLogout(uri);
                                });

                            }
                        }

                        // Clears the stored category, the user session and the provider info. It
                        // then starts InitialActivity as a new task with the top cleared and
                        // finishes every activity in this task below the current one, so the user
                        // cannot go back into signed-in screens.
                        private void finishLogout(Uri uri) {
                            if (context != null) {
                                Toast.makeText(context, getString(R.string.success_logout), Toast.LENGTH_LONG).show();
                                PrefsUtil.remove(context, "category");
                            }

                            DParse.ParseUser.clearUserSession();
                            DParse.ProviderInfo.clearProviderInfo();

                            String transition = uri.getQueryParameter("transition");
                            Intent intent = new Intent(context, InitialActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            ActivityCompat.finishAffinity(activity);

                            if (!TextUtils.isEmpty(transition) && transition != null) {
                                overrideTransition(transition);
                            }
                        }

                        private void showLogoutError() {
                            if (context != null) {
                                new MaterialDialog.Builder(context)
                                        .title(R.string.title_logout_error)
                                        .content(R.string.msg_logout_error)
                                        .show();
                            }
                        }
                    });
                    break;
                }
                case "permission" : {
                    String callback = uri.getQueryParameter("callback");
                    // callbackName is set before the check, so a denied request, answered later in
                    // onRequestPermissionsResult, reaches the same function with "deny" or
                    // "denyCompletely". An existing grant answers "granted" at once.
                    callbackName = callback;

                    if ((paths != null) && paths[1].equals("camera")) {
                        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            callJs(WebBridgeFragment.this.webView, callbackName, "granted");
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        }
                    }
                    break;
                }
                case "camera" : {
                    // The camera screen starts only when serverUrl is given; type, guideUrl, title
                    // and trace_url are optional extras. Its result returns under request code 1
                    // to the callbackName set here.
                    Intent intent = new Intent(activity, CameraActivity.class);

                    String callback = uri.getQueryParameter("callback");
                    callbackName = callback;

                    String type = uri.getQueryParameter("type");
                    String guideUrl = uri.getQueryParameter("guideUrl");
                    String title = uri.getQueryParameter("title");
                    String serverUrl = uri.getQueryParameter("serverUrl");
                    String traceUrl = uri.getQueryParameter("trace_url");
                    String transition = uri.getQueryParameter("transition");

                    if (!TextUtils.isEmpty(type)) {
                        intent.putExtra("type", type);
                    }
                    if (!TextUtils.isEmpty(guideUrl)) {
                        intent.putExtra("guideUrl", guideUrl);
                    }
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    if (!TextUtils.isEmpty(traceUrl)) {
                        intent.putExtra("traceUrl", traceUrl);
                    }
                    if (!TextUtils.isEmpty(serverUrl)) {
                        intent.putExtra("serverUrl", serverUrl);
                        startActivityForResult(intent, 1);
                        if (!TextUtils.isEmpty(transition) && transition != null) {
                            overrideTransition(transition);
                        }
                    }
                    break;
                }
                case "memory" : {
                    // load sends the value stored under key. save uses the first parameter name in
                    // the URL as the key: memory/save?token=abc stores "abc" under "token". delete
                    // removes one key, and clear empties the cache.
                    if (paths != null && paths[1].equals("load")) {
                        String callback = uri.getQueryParameter("callback");
                        if (!TextUtils.isEmpty(callback)) {
                            String loaded = MemoryCache.get(uri.getQueryParameter("key"));
                            callJs(webView, callback, loaded);
                        }
                    } else if (paths != null && paths[1].equals("save")) {
                        Set<String> keySet = uri.getQueryParameterNames();
                        ArrayList<String> keys = new ArrayList<>();
                        for (String key : keySet) {
                            keys.add(key);
                        }
                        MemoryCache.put(keys.get(0), uri.getQueryParameter(keys.get(0)));
                    } else if (paths != null && paths[1].equals("delete")) {
                        MemoryCache.remove(uri.getQueryParameter("key"));
                    } else if (paths != null && paths[1].equals("clear")) {
                        MemoryCache.clear();
                    }
                    break;
                }
                case "sms" : {
                    // The receiver is reused, but its listener is replaced on every call, so the
                    // latest command's callback and error names get the message. Registering with
                    // SmsRetriever.SEND_PERMISSION limits who may deliver the broadcast, and API
                    // 33 and above also require the exported flag. Starting the retriever can
                    // fail, and the failure message goes to the error function.
                    if (paths != null && paths[1].equals("retrieve")) {
                        if (smsReceiver == null) {
                            smsReceiver = new SmsReceiver();
                        }
                        smsReceiver.setListener(new SmsReceiver.SmsListener() {
                            @Override
                            public void onSmsReceived(String message) {
                                String callback = uri.getQueryParameter("callback");
                                if (!TextUtils.isEmpty(callback)) {
                                    callJs(webView, callback, message);
                                }
                            }
                            @Override
                            public void onError(Exception e) {
                                String error = uri.getQueryParameter("error");
                                if (!TextUtils.isEmpty(error)) {
                                    callJs(webView, error, e.getMessage());
                                }

                            }

                        });

                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
                        } else {
                            context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
                        }

                        Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();

                        task.addOnSuccessListener(aVoid -> { });
                        task.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                String error = uri.getQueryParameter("error");
                                if (!TextUtils.isEmpty(error)) {
                                    callJs(webView, error, e.getMessage());
                                }
                            }
                        });
                    }
                    break;
                }
                case "phoneNumber" : {
                    String callback = uri.getQueryParameter("callback");
                    // Both names are kept in fields because, when permission is missing, the
                    // answer comes later from onRequestPermissionsResult. With the permission
                    // held, the device line number goes to callbackName, or "phoneNumberIsNull"
                    // goes to the error function when the number is null. hintPicker only sends
                    // "phoneNumberIsNull" to the error function.
                    callbackName = callback;

                    String error = uri.getQueryParameter("error");
                    errorCallbackName = error;

                    if (paths != null && paths[1].equals("permission")) {
                        if (ContextCompat.checkSelfPermission(context, phoneStatePermission())
                                == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager telephonyManager =
                                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            String phoneNo = telephonyManager.getLine1Number();

                            if (phoneNo == null && !TextUtils.isEmpty(errorCallbackName)) {
                                callJs(WebBridgeFragment.this.webView, errorCallbackName, "phoneNumberIsNull");
                            } else if(phoneNo != null && !TextUtils.isEmpty(callbackName)) {
                                callJs(WebBridgeFragment.this.webView, callbackName, phoneNo);
                            }
                        } else {
                            requestPermissions(new String[]{phoneStatePermission()}, REQUEST_PHONE_STATE);
                        }
                    } else if (paths != null && paths[1].equals("hintPicker")) {
                        if (!TextUtils.isEmpty(errorCallbackName)) {
                            callJs(webView, errorCallbackName, "phoneNumberIsNull");
                        }
                    }
                    break;
                }
                case "websocket" : {
                    // received forwards each payload to the callback on the main thread through
                    // postCallJs. send parses value as a JSON object and sends it through the
                    // messenger. connection runs the "fail" function when a sync starts and the
                    // "success" function when it completes, both posted to the main thread.
                    // disconnect resets the manager.
                    if (paths != null && paths[1].equals("received")) {
                        String callback = uri.getQueryParameter("callback");
                        if (!websocketDisabled) {
                            if (websocketListener == null) {
                                websocketListener = payload -> postCallJs(callback, payload);
                            }
                            MessengerManager.initialize().addStatusListener(websocketListener);
                        }
                    } else if (paths != null && paths[1].equals("send")) {
                        String value = uri.getQueryParameter("value");
                        if (value != null && !TextUtils.isEmpty(value)) {
                            JsonParser stringToJsonObject = new JsonParser();
                            JsonObject jsonObject =
                                    stringToJsonObject.parse(value).getAsJsonObject();
                            MessengerManager.initialize().getController().getMessenger().send(jsonObject);
                        }
                    } else if (paths != null && paths[1].equals("connection")) {
                        String successCallback = uri.getQueryParameter("success");
                        String errorCallback = uri.getQueryParameter("fail");
                        if (!connectionDisabled) {
                            if (connectionListener == null) {
                                connectionListener = new MessengerManager.SyncListener() {
                                    @Override
                                    public void onSyncComplete() {
                                        new Handler(Looper.getMainLooper()).post(()-> {
                                            callJsOnComplete(successCallback);
                                        });
                                    }

                                    @Override
                                    public void onSyncStart() {
                                        new Handler(Looper.getMainLooper()).post(()-> {
                                            callJsOnStart(errorCallback);
                                        });
                                    }

                                    private void callJsOnStart(String callback) {
                                        callJs(WebBridgeFragment.this.webView, callback, "");
                                    }

                                    private void callJsOnComplete(String callback) {
                                        callJs(WebBridgeFragment.this.webView, callback, "");
                                    }
                                };
                            }
                            MessengerManager.initialize().addSyncListener(connectionListener);
                        }
                    } else if (paths != null && paths[1].equals("disconnect")) {
                        MessengerManager.initialize().reset();
                    }
                    break;
                }
                case "messenger" : {
                    // Checks the segment count before reading paths[1]. watch subscribes to the
                    // opponent's channel with this fragment's context, and unwatch unsubscribes.
                    // Nothing happens without an opponent.
                    if (paths != null && 2 <= paths.length && !TextUtils.isEmpty(paths[1])) {
                        String opponent = uri.getQueryParameter("opponent");
                        if (!TextUtils.isEmpty(opponent)) {
                            switch (paths[1]) {
                                case "watch" :
                                    MessengerManager.initialize().subscribe(opponent, getContext());
                                    break;
                                case "unwatch" :
                                    MessengerManager.initialize().unsubscribe(opponent);
                                    break;
                            }
                        }
                    }
                    break;
                }
                case "dynamicLink" : {
                    // Hands the pending link stored on the application to the receiver function,
                    // or no argument if none is stored. The stored link is cleared even when no
                    // receiver is given, so each link is delivered at most once.
                    String url = _StarterApplication.pendingUrl;
                    String name = uri.getQueryParameter("receiver");
                    if(!TextUtils.isEmpty(name)) {
                        callJs(webView, name, TextUtils.isEmpty(url) ? "" : url);
                    }
                    _StarterApplication.pendingUrl = null;
                    break;
                }
                case "settings" : {
                    // Starts an Intent for the given action with optional data. If no screen
                    // handles it, the exception message is sent to the error function.
                    String action = uri.getQueryParameter("action");
                    String intentUri = uri.getQueryParameter("input");
                    String error = uri.getQueryParameter("error");
                    Intent intent = new Intent(action);
                    if (!TextUtils.isEmpty(intentUri)) {
                        intent.setData(Uri.parse(intentUri));
                    }
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        callJs(WebBridgeFragment.this.webView, error, e.getMessage());
                    }
                    break;
                }
                case "debug" : {
                    // Switches WebView content debugging on or off. The setting is static, so it
                    // applies to every WebView in the app process.
                    if (paths != null && 2 <= paths.length) {
                        switch (paths[1]) {
                            case "on" :
                                WebView.setWebContentsDebuggingEnabled(true);
                                break;
                            case "off" :
                                WebView.setWebContentsDebuggingEnabled(false);
                                break;
                        }
                    }
                    break;
                }
                case "startFinish" : {
                    String url = uri.getQueryParameter("url");
                    String transitionStart = uri.getQueryParameter("transitionStart");
                    String transitionFinish = uri.getQueryParameter("transitionFinish");
                    if (activity == null) {
                        activity = getActivity();
                    }

                    if (activity != null) {
                        activity.finish();
                    }
                    if (!TextUtils.isEmpty(transitionStart) && transitionStart != null) {
                        overrideTransition(transitionStart);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        String finalUrl = "djweb://start" + "?url=" + Uri.encode(url)
                                + (TextUtils.isEmpty(transitionFinish) ? "" : "&transition=" + transitionFinish);
                        return handleUrlString(webView, finalUrl);
                    }
                    break;
                }
                case "restart": {
                    // A class name is used in preference to url. Either way the new screen starts
                    // as a fresh task, the current task's activities are finished, and the
                    // transition is applied last. A class outside the app package is rejected by
                    // screenClass and logged.
                    String url = uri.getQueryParameter("url");
                    String transition = uri.getQueryParameter("transition");

                    String className = uri.getQueryParameter("class");
                    if (!TextUtils.isEmpty(className) && className != null) {
                        try {
                            Class<?> cls = screenClass(className);
                            startActivity(new Intent(activity, cls)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            );

                            if (activity != null) {
                                ActivityCompat.finishAffinity(activity);
                            } else if (getActivity() != null) {
                                activity = getActivity();
                                ActivityCompat.finishAffinity(activity);
                            }

                            if (!TextUtils.isEmpty(transition) && transition != null) {
                                overrideTransition(transition);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(url)) {
                        startActivity(new Intent(activity, WebViewActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(ARG_MULTIPLE, takeMultipleUrls())
                                .putExtra(ARG_URL, url));

                        if (activity != null) {
                            ActivityCompat.finishAffinity(activity);
                        } else if (getActivity() != null) {
                            activity = getActivity();
                            ActivityCompat.finishAffinity(activity);
                        }

                        if (!TextUtils.isEmpty(transition) && transition != null) {
                            overrideTransition(transition);
                        }
                    }
                    break;
                }
                case "progress": {
                    // Shows a dialog only when the text is non-empty and no dialog is already
                    // showing, so the text of a visible dialog does not change. cancel dismisses
                    // it and allows a new one.
                    if (paths != null && paths[1].equals("show")) {
                        String text = uri.getQueryParameter("text");
                        if (!TextUtils.isEmpty(text) && text != null) {
                            if (progressDialog == null) {
                                MaterialDialog.Builder progress = new AppDialogBuilder(context);
                                progressDialog = progress.content(text).show();
                            }
                        }
                    } else if (paths != null && paths[1].equals("cancel")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    break;
                }
                case "tabBar": {
                    // Accepts a tab name or position word: reservation/first gives 0,
                    // schedule/second gives 1, tier/third gives 2. An unrecognised name sends
                    // "tabBarClickError" to the error function, and so does any name when no
                    // listener is set.
                    String index = uri.getQueryParameter("index");
                    Integer tabIndex = 0;
                    String error = uri.getQueryParameter("error");
                    if (!TextUtils.isEmpty(index) && index != null) {
                        if (index.equals("reservation") || index.equals("first")) {
                            tabIndex = 0;
                        } else if (index.equals("schedule") || index.equals("second")) {
                            tabIndex = 1;
                        } else if ("tier".equals(index) || "third".equals(index)) {
                            tabIndex = 2;
                        } else if (!TextUtils.isEmpty(error)) {
                            callJs(WebBridgeFragment.this.webView, error, "tabBarClickError");
                        }
                        if (tabListener != null) {
                            tabListener.onTabSelected(tabIndex);
                            break;
                        }
                        if (!TextUtils.isEmpty(error)) {
                            callJs(WebBridgeFragment.this.webView, error, "tabBarClickError");
                        }
                    }
                    break;
                }
				case "gps": {
                    // get sends one last known location and on sends continuous updates, both as
                    // JSON to the callback. If the permission manager is not ready, it starts its
                    // permission flow and the page gets no reply this time, so the page must send
                    // the command again. off stops updates started by on.
                    String callback = uri.getQueryParameter("callback");
                    String errorCallback = uri.getQueryParameter("error");
                    if (paths != null && paths[1].equals("get")) {
                        if (!permissionManager.isLocationReady()) {
                            permissionManager.checkPermissionsAndStart();
                            break;
                        }
                        requestLocationOnce(new ResultListener() {
                            @Override
                            public void onSuccess(String response) {
                                callJs(WebBridgeFragment.this.webView, callback, response);
                            }

                            @Override
                            public void onError(String error) {
                                callJs(WebBridgeFragment.this.webView, errorCallback, error);
                            }
                        });
                    } else if (paths != null && paths[1].equals("on")) {
                        if (!permissionManager.isLocationReady()) {
                            permissionManager.checkPermissionsAndStart();
                            break;
                        }
                        startLocationUpdates(new ResultListener() {
                            @Override
                            public void onSuccess(String response) {
                                callJs(WebBridgeFragment.this.webView, callback, response);
                            }

                            @Override
                            public void onError(String error) {
                                callJs(WebBridgeFragment.this.webView, errorCallback, error);
                            }
                        });
                    } else if (paths != null && paths[1].equals("off")) {
                        if (fusedLocationClient != null && locationCallback != null) {
                            try {
                                fusedLocationClient.removeLocationUpdates(locationCallback);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case "toast": {
                    // Turns each literal two-character backslash-n into a line break and removes
                    // every double quote. For example, a\nb"c" shows as "a", a line break, then
                    // "bc".
                    String toastMessage = uri.getQueryParameter("text");
                    if (!TextUtils.isEmpty(toastMessage) && toastMessage != null) {
                        toastMessage = toastMessage.replaceAll("\\\\n", "\n");
                        if (!TextUtils.isEmpty(toastMessage)) {
                            toastMessage = toastMessage.replaceAll("\"", "");
                        }
                    }
                    if (!TextUtils.isEmpty(toastMessage) && context != null) {
                        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "vibrate" : {
                    // repeat=1 gives one buzz of duration milliseconds. amplitude must be 1 to
                    // 255, otherwise the default is used. Any other repeat count needs interval
                    // and builds a waveform of 2×repeat slots: slot 0 is a zero delay, odd slots
                    // vibrate for duration and even slots pause for interval. For example,
                    // repeat=3, duration=200, interval=100 gives [0,200,100,200,100,200], and -1
                    // plays it once.
                    String repeatString = uri.getQueryParameter("repeat");
                    String durationString = uri.getQueryParameter("duration");
                    String intervalString = uri.getQueryParameter("interval");
                    String intensityString = uri.getQueryParameter("amplitude");

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (!TextUtils.isEmpty(repeatString) && repeatString != null &&
                            !TextUtils.isEmpty(durationString) && durationString != null &&
                            vibrator != null) {
                        if (repeatString.equals("1")) {
                            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                                int amplitude = !TextUtils.isEmpty(intensityString) && intensityString != null ?
                                        Integer.parseInt(intensityString) : VibrationEffect.DEFAULT_AMPLITUDE;
                                if (Integer.parseInt("1") > amplitude || amplitude > Integer.parseInt("255")) {
                                    amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                                }
                                vibrator.vibrate(VibrationEffect.createOneShot(
                                        Integer.parseInt(durationString), amplitude));
                            } else {
                                vibrator.vibrate(Integer.parseInt(durationString));
                            }
                        } else if (!TextUtils.isEmpty(intervalString) && intervalString != null) {
                            long[] duration = new long[2 * Integer.parseInt(repeatString)];
                            duration[0] = 0;
                            for (int i = 1; i < (2 * Integer.parseInt(repeatString)); i++) {
                                duration[i] = i % 2 == 0 ?
                                        Integer.parseInt(intervalString) : Integer.parseInt(durationString);
                            }
                            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                                int[] amplitude = new int[2 * Integer.parseInt(repeatString)];
                                int value = !TextUtils.isEmpty(intensityString) && intensityString != null ?
                                        Integer.parseInt(intensityString) : VibrationEffect.DEFAULT_AMPLITUDE;
                                if (Integer.parseInt("1") > value || value > Integer.parseInt("255")) {
                                    value = VibrationEffect.DEFAULT_AMPLITUDE;
                                }
                                amplitude[0] = 0;
                                for (int i = 1; i < (2 * Integer.parseInt(repeatString)); i++) {
                                    amplitude[i] = i % 2 == 0 ? 0 : value;
                                }
                                vibrator.vibrate(VibrationEffect.createWaveform(duration, amplitude, -1));
                            } else {
                                vibrator.vibrate(duration, -1);
                            }
                        }
                    }
                    break;
                }
                case "badge": {
                    // badge/clear sends null. Any other path sends the text parameter, which may
                    // be null. With no listener set, nothing happens.
                    if (badgeListener != null) {
                        if (paths != null && paths[1].equals("clear")) {
                            badgeListener.onBadgeUpdated(null);
                        } else {
                            String text = uri.getQueryParameter("text");
                            badgeListener.onBadgeUpdated(text);
                        }
                    }
                    break;
                }
                case "kakao" : {
                    // A missing, non-numeric or non-positive template id does nothing. args and
                    // server are JSON objects turned into string maps by parseJsonMap. The result
                    // is handled in onKakaoLinkResult.
                    if (paths != null && paths[1].equals("link") && context != null) {
                        long templateId = parseLongSafe(uri.getQueryParameter("id"));
                        if (templateId <= 0) {
                            break;
                        }
                        Toast.makeText(context, getString(R.string.kakao_share_launching), Toast.LENGTH_SHORT).show();
                        LinkClient.getInstance().customTemplate(
                                context,
                                templateId,
                                parseJsonMap(uri.getQueryParameter("args")),
                                parseJsonMap(uri.getQueryParameter("server")),
                                (result, throwable) -> onKakaoLinkResult(uri, result, throwable)
                        );
                    }
                    break;
                }
                case "category" : {
                    // The local callbackName hides the field of the same name, so this command
                    // does not change which function receives activity results. If the callback is
                    // missing or no category is stored, the fallback function gets the stored
                    // value; an empty value means it is called with no argument.
                    String callbackName = uri.getQueryParameter("callback");
                    String fallback = uri.getQueryParameter("fallback");

                    if(paths != null && paths[1].equals("get")){
                        String category = PrefsUtil.getString(context, "category");
                        if(TextUtils.isEmpty(callbackName) || TextUtils.isEmpty(category)){
                            if (!TextUtils.isEmpty(fallback)) {
                                callJs(webView, fallback, category);
                            }
                        } else {
                            callJs(webView, callbackName, category);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Every command that breaks ends here and runs the next queued command. The chain
            // recurses once per queue entry and ends when the queue is empty or yields null.
            return handleUrlString(webView, popMultipleUrl());
        }

        /**
         * A null or empty string returns false, which ends the queue chain.
         */
        private boolean handleUrlString(WebView webView, String urlString) {
            if (!TextUtils.isEmpty(urlString)) {
                return handleUri(webView, Uri.parse(urlString));
            }
            return false;
        }

        /**
         * A failed share sends the throwable's message to the error function. A successful one
         * starts the Intent carried by the result. null is returned where the Kotlin callback
         * expects Unit.
         */
        private Unit onKakaoLinkResult(Uri uri, LinkResult result, Throwable throwable) {
            if (throwable != null) {
                String error = uri.getQueryParameter("error");
                if (!TextUtils.isEmpty(error)) {
                    callJs(webView, error, throwable.getMessage());
                }
            } else {
                startActivity(result.getIntent());
            }
            return null;
        }

        /**
         * Returns null for empty or malformed JSON. Values are read with optString, so nested
         * objects become their JSON text, and empty values are dropped. For example,
         * {"a":"1","b":""} gives {a=1}.
         */
        private HashMap<String, String> parseJsonMap(String jsonText) {
            if (TextUtils.isEmpty(jsonText)) {
                return null;
            }

            JSONObject json;
            try {
                json = new JSONObject(jsonText);
            } catch (JSONException e) {
                return null;
            }

            HashMap<String, String> result = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    result.put(key, value);
                }
            }
            return result;
        }

        /**
         * Returns 0 for empty or non-numeric text, which the callers treat the same as a missing
         * value.
         */
        private int parseIntSafe(String value) {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private long parseLongSafe(String value) {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Moves the page call onto the main thread, so the listener can call this from any thread
         * while the WebView is used only from the UI thread.
         */
        private void postCallJs(String receiver, String param) {
            new Handler(Looper.getMainLooper()).post(()-> {
                callJsDirect(receiver, param);
            });
        }

        private void callJsDirect(String functionName, String value) {
            callJs(webView, functionName, value);
        }
    }

    /**
     * Receives the value returned by evaluateJavascript, which is discarded.
     */
    private void ignoreResult(String value) {}

    /**
     * Removes and returns the front of the queue. It returns null when the queue is absent or
     * empty.
     */
    private String popMultipleUrl() {
        if (multipleUrls != null && !multipleUrls.isEmpty()) {
            return multipleUrls.remove(0);
        }
        return null;
    }

    /**
     * Copies the queue for a child screen's Intent and leaves this fragment with none. Later pops
     * then return null, so no queued command runs here as well. Returns null when there is no
     * queue.
     */
    private ArrayList<String> takeMultipleUrls() {
        if (multipleUrls == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>(multipleUrls);
        multipleUrls.clear();
        multipleUrls = null;
        return result;
    }

    // Only the app's own screens are opened by class name; any other class reads as not found.
    private static Class<?> screenClass(String className) throws ClassNotFoundException {
        // The prefix is the package of the app's R class plus a dot, so
        // com.calnotix.dangjib.cleaner.home_cleaning.X passes. A class in any other package is
        // reported as not found before Class.forName runs.
        if (!className.startsWith(R.class.getPackage().getName() + ".")) {
            throw new ClassNotFoundException(className);
        }
        return Class.forName(className);
    }

    private static boolean isOwnPage(WebView view) {
        Uri page = Uri.parse(String.valueOf(view.getUrl()));
        Uri server = Uri.parse(view.getContext().getString(R.string.parse_server_new));
        return TextUtils.equals(page.getScheme(), server.getScheme())
                && TextUtils.equals(page.getAuthority(), server.getAuthority());
    }

    /**
     * Both helpers check ACCESS_FINE_LOCATION, so coarse location alone counts as not granted.
     */
    private boolean hasFineLocation() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Uses the attached context, so it may only be called between onAttach and onDetach.
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets a new client on every call. Without permission it asks for both location permissions,
     * and that result only updates the permission manager, so this listener is not called.
     * Otherwise the last known location is delivered on the activity's lifecycle, and a null
     * location produces no reply.
     */
    private void requestLocationOnce(@NonNull ResultListener resultListener) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if (!hasLocationPermission() ||
                !hasFineLocation()) {
            requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        } else {
            try {
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(activity, location ->
                                sendCurrentLocation(resultListener, location));
            } catch (SecurityException e) {
                resultListener.onError("");
            }
        }
    }

    /**
     * Each delivered fix overwrites the static latitude and longitude on b0_MainActivity and is
     * sent to the listener. The callback is kept in locationCallback so gps/off and onPause can
     * remove it. A SecurityException from a missing permission is reported as an empty error.
     */
    private void startLocationUpdates(@NonNull ResultListener resultListener) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        try {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    for (Location location : locationResult.getLocations()) {
                        b0_MainActivity.latitude = location.getLatitude();
                        b0_MainActivity.longitude = location.getLongitude();
                        // Both coordinates are written as strings. For example, 37.5 and 127.0
                        // become {"latitude":"37.5","longitude":"127.0"}.
                        JSONObject jsonLocation = new JSONObject();
                        try {
                            jsonLocation.put("latitude", b0_MainActivity.latitude.toString());
                            jsonLocation.put("longitude", b0_MainActivity.longitude.toString());
                        } catch (JSONException e) {
                            resultListener.onError("");
                        }
                        resultListener.onSuccess(jsonLocation.toString());
                    }
                }
            };
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,null);
        } catch (SecurityException e) {
            resultListener.onError("");
        }
    }

    /**
     * Static helper for requestLocationOnce. It records the fix in the shared coordinates and
     * sends the same JSON shape as the continuous updates; a null location is ignored.
     */
    private static void sendCurrentLocation(ResultListener resultListener, Location location) {
        if (location != null) {
            b0_MainActivity.latitude = location.getLatitude();
            b0_MainActivity.longitude = location.getLongitude();
            JSONObject jsonlocation = new JSONObject();
            try {
                jsonlocation.put("latitude" , b0_MainActivity.latitude.toString());
                jsonlocation.put("longitude" , b0_MainActivity.longitude.toString());
            } catch (JSONException e) {
                resultListener.onError("");
            }
            resultListener.onSuccess(jsonlocation.toString());
        }
    }

    /**
     * Set as the permission manager's denied callback when location was denied permanently before
     * this fragment was created.
     */
    private void onLocationDenied() {
        showSettingsDialog();
    }

    /**
     * READ_PHONE_STATE is asked for up to API 29 and READ_PHONE_NUMBERS from API 30. The request
     * and the result check both call this, so they always agree.
     */
    private String phoneStatePermission() {
        return Build.VERSION.SDK_INT <=  Build.VERSION_CODES.Q ?
                    Manifest.permission.READ_PHONE_STATE : Manifest.permission.READ_PHONE_NUMBERS;
    }

    /**
     * Shows one positive button that opens this app's settings page and has no negative button.
     * The user leaves by dismissing the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.permission_title);
        alertDialog.setMessage(R.string.permission_location_request);
        alertDialog.setPositiveButton("\uc124\uc815\ud558\ub7ec\uac00\uae30", this::onSettingsDialogClick);
        alertDialog.show();
    }

    /**
     * Hides the error overlay before reloading. If the reload fails with a connection error,
     * onReceivedError shows it again.
     */
    private void onErrorRetry(View view) {
        errorLayout.setVisibility(View.GONE);
        webView.reload();
    }

    private void onSettingsDialogClick(DialogInterface dialogInterface, int i) {
        openAppSettings();
    }

    /**
     * Refills context from getContext() if it was cleared, and does nothing when still detached.
     * The package: URI opens this app's details page in system settings.
     */
    private void openAppSettings() {
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    // Calls a page function, passing the value as a single-quoted string literal when present
    // (backslashes, quotes and line breaks escaped, so the page gets the value as it is).
    private void callJs(WebView webView, String function, String values) {
        // Backslashes are escaped first, so the backslashes added by the later replacements are
        // not doubled. For example, the value O'Neil followed by a line break becomes
        // f('O\'Neil\n'). A null or empty value gives f(). The function name is inserted as given.
        String command = TextUtils.isEmpty(values) ? function + "()" :
                function + "('" + values.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                        .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "')";
        // evaluateJavascript must run on the UI thread, which is why callbacks from other threads
        // post to the main looper first.
        webView.evaluateJavascript(command, this::ignoreResult);
    }

    /**
     * Returns true for an empty result array, since no entry is denied.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA : {
                // The callback gets "granted" only when both the result and a fresh check agree. A
                // denial reports "denyCompletely" when no rationale should be shown, as after the
                // user chose not to be asked again, and "deny" otherwise.
                if (Manifest.permission.CAMERA.equals(permissions[0]) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                    callJs(webView, callbackName, "granted");
                } else if (!TextUtils.isEmpty(callbackName)) {
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        callJs(webView, callbackName, "denyCompletely");
                    } else {
                        callJs(webView, callbackName, "deny");
                    }
                }
                break;
            }
            case REQUEST_PHONE_STATE : {
                // Repeats the phoneNumber/permission lookup once permission is granted. A denial
                // calls the error function with no argument.
                if (phoneStatePermission().equals(permissions[0]) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, phoneStatePermission())
                                == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String phoneNo = telephonyManager.getLine1Number();
                    if (phoneNo == null && !TextUtils.isEmpty(errorCallbackName)) {
                        callJs(webView, errorCallbackName, "phoneNumberIsNull");
                    } else if (phoneNo != null && !TextUtils.isEmpty(callbackName)) {
                        callJs(webView, callbackName, phoneNo);
                    }
                } else if (!TextUtils.isEmpty(errorCallbackName)) {
                    callJs(webView, errorCallbackName, "");
                }
                break;
            }
            case REQUEST_LOCATION: {
                // Any answer restarts the permission manager's location flow. A denial with no
                // rationale for coarse location is marked as permanent, and the settings dialog is
                // set as the denied callback; other outcomes clear both.
                if (grantResults.length > 0) {
                    permissionManager.startLocationFlow();
                }
                if (!allGranted(grantResults)) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        LocationActivity.LocationCallback callback = new LocationActivity.LocationCallback() {
                            @Override
                            public void onDenied() {
                                showSettingsDialog();
                            }
                        };
                        permissionManager.setDeniedPermanently(true);
                        permissionManager.setCallback(callback);
                    } else {
                        permissionManager.setDeniedPermanently(false);
                        permissionManager.setCallback(null);
                    }
                } else {
                    permissionManager.setDeniedPermanently(false);
                    permissionManager.setCallback(null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _StarterApplication application =
                (_StarterApplication) activity.getApplication();
        // Runs the page's onResume function, if one was registered, each time the fragment
        // resumes.
        if (lifecycleCallbacks.get("onResume") != null) {
            String callback = lifecycleCallbacks.get("onResume");
            callJs(webView, callback, "");
        }
    }

    @Override
    public void onDestroy() {
        // The flags are set before the listeners are removed, so a command handled during teardown
        // cannot add them back. The page's onDestroy function and the SMS receiver unregistration
        // run while context is still set, since onDetach comes later.
        websocketDisabled = connectionDisabled = true;
        MessengerManager.initialize().removeStatusListener(websocketListener);
        MessengerManager.initialize().removeSyncListener(connectionListener);

        if(lifecycleCallbacks.get("onDestroy") != null){
            String callback = lifecycleCallbacks.get("onDestroy");
            callJs(webView, callback, "");
        }

        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Applies the transition saved by transitionForFinish once, and clears it so a later
        // teardown does not repeat it.
        if (!TextUtils.isEmpty(transitionOnFinish)) {
            overrideTransition(transitionOnFinish);
            transitionOnFinish = "";
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both makes handlers refill activity from getActivity() or skip their work once
        // the fragment is detached.
        activity = null;
        context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the page's onPause function and stops continuous location updates. The page must
        // send gps/on again after resuming to get updates.
        if(lifecycleCallbacks.get("onPause") != null){
            String callback = lifecycleCallbacks.get("onPause");
            callJs(webView, callback, "");
        }

        if (fusedLocationClient != null && locationCallback != null) {
            try {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
