/*
 * A launch screen that checks for a network, registers or refreshes this installation with the
 * server, then fetches a payload that decides where the app goes next. Control runs through nested
 * callbacks: the post or patch sync, then a "get" sync, then an animated splash, then a delayed
 * step. That step shows a forced update dialog, or it restores the session and opens a
 * category-specific main screen or a web screen. Any failed server call opens Initial_fail_popup.
 * permissionTask is shared between onCreate and onRequestPermissionsResult, so navigation waits
 * until the notification permission prompt has been answered.
 */
package com.calnotix.dangjib.cleaner.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import camera.AppState;
import camera.Callback;
import camera.PrefsUtil;

import app.session.LogOutUtils;

import bolts.TaskCompletionSource;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.DParse;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.app_guide.ApkInstall_GuideActivity;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialActivity extends Activity {
    /**
     * Completed once: at once when no notification prompt is needed, otherwise from
     * onRequestPermissionsResult. Both navigation paths chain their startActivity call onto its
     * task.
     */
    private final TaskCompletionSource<Void> permissionTask = new TaskCompletionSource<>();
    /**
     * Intent extra keys for tab URLs. This class only uses indexes 0 and 1.
     */
    private static final String[] tabUrlKeys = new String[]{
            "com.calnotix.dangjib.cleaner.URL.reservationTab", "com.calnotix.dangjib.cleaner.URL.scheduleTab",
            "com.calnotix.dangjib.cleaner.URL.messangerTab", "com.calnotix.dangjib.cleaner.URL.bonusTab",
            "com.calnotix.dangjib.cleaner.URL.incomeTab", "com.calnotix.dangjib.cleaner.URL.moreTab",
            "com.calnotix.dangjib.cleaner.URL.nabBar",
    };
    NetworkInfo activeNetworkInfo;
    ConnectivityManager connectivityManager;
    InstallationRepository apiClient;
    /**
     * Shown for any failed sync call. It starts the popup on top and leaves this activity running.
     */
    public void openFailPopup() {
        final Intent intent = new Intent(getApplicationContext(), Initial_fail_popup.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_initial_view);

        connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case ends
        // the screen with a toast.
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.home_check_the_network_state), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The headers are initialized before the repository is built and before the stored
            // installation id is read below.
            InstallationRepository.RequestHeaders.initialize(this);
            apiClient = new InstallationRepository(this);

            // With no stored installation id the installation is created with "post"; otherwise
            // the existing one is updated with "patch".
            String method = TextUtils.isEmpty(InstallationRepository.RequestHeaders.getInstallationId()) ? "post" : "patch";
            apiClient.syncInstallation(method, new Callback<String>() {
                @Override
                public void onFailure(String installationId) {
                    openFailPopup();
                }

                @Override
                public void onSuccess(final String installationId) {
                    // The returned id is stored in DParse and in the request headers before the
                    // "get" call, so that call goes out with the new id.
                    DParse.ParseInstallation.set(installationId);
                    InstallationRepository.RequestHeaders.setInstallationId(installationId);
                    apiClient.syncInstallation("get", new Callback<ResultPayload>() {

                        @Override
                        public void onFailure(ResultPayload resultPayload) {
                            openFailPopup();
                        }

                        @Override
                        public void onSuccess(ResultPayload resultPayload) {
                            final LinearLayout splitLayout = (LinearLayout) findViewById(R.id.splitLayout);
                            TextView titleView = (TextView) findViewById(R.id.aTextView);
                            TextView failLayout = (TextView) findViewById(R.id.failTextView);

                            // Stays 0 when there is no splash text, so the delayed step below runs
                            // without waiting.
                            int splashDelay = 0;
                            String animatedText = resultPayload.getHit();
                            String splashTitle = resultPayload.getSplashTitle();

                            // The ticker animation runs only when both the splash title and the
                            // hit text are non-empty; otherwise the fail text view is shown
                            // instead.
                            if (!(splashTitle == null || TextUtils.isEmpty(splashTitle)) && !(animatedText == null || TextUtils.isEmpty(animatedText))) {
                                splashDelay = 2000;
                                int currentDigitIndex = 0;
                                int commaCount = 0;
                                // This counts the pieces after splitting on commas, not the commas
                                // themselves. For "1,234" it gives 2.
                                for (String item : animatedText.split(",")) {
                                    commaCount += 1;
                                }
                                int totalLength = animatedText.length();
                                int numberOfDigits = totalLength - commaCount;
                                // Traced for "1,234": length 5 minus 2 pieces gives numberOfDigits
                                // 3, so duration is 2000 - 3 * 100 = 1700 ms per digit.
                                int duration = splashDelay - (numberOfDigits * 100);

                                titleView.setText(resultPayload.getSplashTitle());
                                titleView.setVisibility(View.VISIBLE);

                                // One TickerView is added per character, in order, to splitLayout.
                                for (int i = 0; i < animatedText.length(); i++) {
                                    boolean isNumber = Character.isDigit(animatedText.charAt(i));
                                    int index = i + 1;
                                    final TickerView characterLayout = new TickerView(
                                            new ContextThemeWrapper(InitialActivity.this, R.style.Home_TextStyle));
                                    characterLayout.setPreferredScrollingDirection(TickerView.ScrollingDirection.UP);
                                    // The number list lets each ticker scroll through digits to
                                    // reach its target.
                                    characterLayout.setCharacterLists(TickerUtils.provideNumberList());
                                    characterLayout.setAnimationInterpolator(
                                            PathInterpolatorCompat.create(0.715f, 0.12f, 0.26f, 0.9f));
                                    if (isNumber) {
                                        // Each digit first shows "0" and starts 100 ms after the
                                        // previous digit. For "1,234" the four digits start at 0,
                                        // 100, 200 and 300 ms.
                                        characterLayout.setAnimationDuration(duration);

                                        long animationDelay = currentDigitIndex * 100;
                                        currentDigitIndex++;
                                        characterLayout.setAnimationDelay(animationDelay);
                                        characterLayout.setText("0");
                                    } else {
                                        // Non-digit characters such as the comma are shown at
                                        // once, with no animation.
                                        characterLayout.setAnimationDuration(0);
                                        characterLayout.setAnimationDelay(0);
                                        characterLayout.setText(",");
                                    }
                                    // Setting the real character after the initial value is what
                                    // starts the scroll from "0" to the target digit.
                                    characterLayout.setText(animatedText.substring(i, index));
                                    splitLayout.addView(characterLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                            } else {
                                failLayout.setVisibility(View.VISIBLE);
                            }

                            // new Handler() binds to the Looper of the current thread. The
                            // runnable runs after splashDelay, which is 2000 ms when the splash
                            // animates and 0 otherwise.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-null update takes priority: only the update dialog is
                                    // shown, and no session restore or navigation happens.
                                    if (resultPayload.getUpdate() != null) {
                                        final ConnectionInfo payload = resultPayload.getUpdate();
                                        final Dialog dialog = new Dialog(InitialActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.home_alram);
                                        // The dialog cannot be cancelled, so the user must pick
                                        // exit or update.
                                        dialog.setCancelable(false);
                                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        if (dialog.getWindow() != null) {
                                            dialog.getWindow().setAttributes(params);
                                        }
                                        dialog.show();

                                        // Exit dismisses the dialog and closes this screen without
                                        // updating.
                                        dialog.findViewById(R.id.exitadd).setOnClickListener(view -> {
                                            dialog.dismiss();
                                            finish();
                                        });
                                        dialog.findViewById(R.id.updateadd).setOnClickListener(view -> {
                                            dialog.dismiss();
                                            String downloadUrl = payload.getDirectUpdate().getUrl();
                                            String guideUrl = payload.getDirectUpdate().getGuide();

                                            boolean isPlayServicesExist;

                                            // The store is used only if Google Play services
                                            // report SUCCESS and a market package is present.
                                            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
                                                isPlayServicesExist = true;
                                            } else {
                                                isPlayServicesExist = false;
                                            }

                                            List<String> marketPackageNames = Arrays.asList("com.google.market", "com.android.vending");

                                            boolean isGooglePlayMarketExist = false;
                                            // A market counts as present only if one of the two
                                            // package names is installed and also has a launch
                                            // intent.
                                            for (PackageInfo pInfo : getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
                                                if (marketPackageNames.contains(pInfo.packageName) && getPackageManager().getLaunchIntentForPackage(pInfo.packageName) != null) {
                                                    isGooglePlayMarketExist = true;
                                                    break;
                                                }
                                            }

                                            // If either check fails, the APK is downloaded into
                                            // app cache and handed to the install guide. Otherwise
                                            // the store page is opened and this screen finishes.
                                            if (isPlayServicesExist == false || isGooglePlayMarketExist == false) {
                                                ApkDownloadTask downloadTask = new ApkDownloadTask(InitialActivity.this, downloadUrl, guideUrl, "dangil.apk");
                                                downloadTask.execute();
                                            } else {
                                                String storeUrl = payload.getMarketUri();
                                                try {
                                                    // A null market URI makes Uri.parse throw
                                                    // NullPointerException, and a missing handler throws
                                                    // ActivityNotFoundException. Both fall back to the
                                                    // web market URL.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                                                } catch (NullPointerException | ActivityNotFoundException exception) {
                                                    String marketUrl = payload.getMarketUrl();
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                                                }
                                                finish();
                                            }
                                        });
                                    } else {
                                        // The session is restored only when the payload carries a
                                        // provider and user pair, a token, or an applicant token.
                                        if ((resultPayload.getProvider() != null && resultPayload.getUser() != null) || resultPayload.getToken() != null || resultPayload.getApplicantToken() != null) {

                                            if (!TextUtils.isEmpty(resultPayload.getToken())) {
                                                // A non-empty token is adopted as the current
                                                // session before the user is read back below.
                                                DParse.ParseUser.becomeFromSessionToken(resultPayload.getToken());
                                            }

                                            if (resultPayload.getProvider() != null && resultPayload.getUser() != null) {
                                                // Provider and user are set together, only when both
                                                // are present.
                                                DParse.ParseUser.setCurrentUser(resultPayload);
                                                DParse.ProviderInfo.setCurrentProvider(resultPayload);
                                            }
                                            ParseUser currentUser = ParseUser.getCurrentUser();
                                            // The push token is fetched asynchronously and posted
                                            // only if non-empty. Navigation does not wait for it.
                                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(pushToken -> {
                                                if (!TextUtils.isEmpty(pushToken)) {
                                                    LogOutUtils.postInstallation(pushToken);
                                                }
                                            });
                                            if (currentUser != null) {
                                                _StarterApplication application = (_StarterApplication) getApplication();
                                            }
                                        }

                                        String category = resultPayload.getCode();
                                        // A null direct value skips all routing and opens the fail
                                        // popup.
                                        if (!(resultPayload.getDirect() == null)) {
                                            // Notification channels exist only from API 26. The
                                            // "messenger" channel is created here with high
                                            // importance before any main screen can post to it.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                // Get the Android notification manager and call the method to create the notofication channel.
                                                NotificationManager notificationManager =
                                                        getSystemService(NotificationManager.class);
                                                if (notificationManager != null) {
                                                    // Create the Notification channel.
                                                    NotificationChannel channel = new NotificationChannel(
                                                            "messenger", "메신저", NotificationManager.IMPORTANCE_HIGH
                                                    );

                                                    // Set the channel's initial configuration.
                                                    channel.setDescription("메신저");
                                                    channel.enableLights(true);
                                                    channel.setLightColor(getColor(R.color.home_main));
                                                    channel.enableVibration(true);
                                                    notificationManager.createNotificationChannel(channel);
                                                }
                                            }

                                            Config config = resultPayload.getConfig();
                                            @Nullable TabInfo hcTab = null;
                                            @Nullable TabInfo mcTab = null;
                                            @Nullable TabInfo moTab = null;
                                            @Nullable TabInfo waTab = null;
                                            @Nullable Class mainActivityClass = null;
                                            // direct holds either a class name or a URL. If
                                            // Class.forName resolves it, a native main screen
                                            // opens; if it throws ClassNotFoundException, the
                                            // value is opened as a URL in WebViewActivity.
                                            String mainActivityClassName = resultPayload.getDirect();
                                            try {
                                                mainActivityClass = Class.forName(mainActivityClassName);
                                                // The category is saved before it is checked. It is
                                                // removed again below if it turns out to be
                                                // unsupported.
                                                PrefsUtil.putString(InitialActivity.this, "category", category);

                                                // Only HC also publishes the review and reservation
                                                // detail URLs through AppState.
                                                if (category.equals("HC") && config != null) {
                                                    hcTab = config.getHcTab();
                                                    AppState.getInstance().reviewUrl = config.getReview();
                                                    AppState.getInstance().reservationUrl = config.getReservationDetail();
                                                } else if (category.equals("MC") && config != null) {
                                                    mcTab = config.getMcTab();
                                                } else if (category.equals("MO") && config != null) {
                                                    moTab = config.getMoTab();
                                                } else if (category.equals("WA") && config != null) {
                                                    waTab = config.getWaTab();
                                                } else {
                                                    // An unknown category, or a missing config, clears
                                                    // the class so the reset path below runs.
                                                    mainActivityClass = null;
                                                }

                                                if (mainActivityClass == null) {
                                                    // The reset path clears the user session, provider
                                                    // info and stored category, shows a toast, and
                                                    // starts a fresh InitialActivity so the whole flow
                                                    // runs again.
                                                    DParse.ParseUser.clearUserSession();
                                                    DParse.ProviderInfo.clearProviderInfo();
                                                    PrefsUtil.remove(InitialActivity.this, "category");
                                                    finish();
                                                    Toast.makeText(getApplicationContext(), getString(R.string.home_no_category_version), Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(new Intent(getBaseContext(), InitialActivity.class));
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.home_you_are_cleaning_provider), Toast.LENGTH_SHORT).show();

                                                    Intent intent = new Intent(getApplicationContext(), mainActivityClass);
                                                    // The launching intent may carry a JSON string in
                                                    // "data". If it fails to parse, the exception is
                                                    // ignored and no deep link is used.
                                                    String data = InitialActivity.this.getIntent().getStringExtra("data");
                                                    String deepLinkUrl = null;
                                                    JSONObject mainObject = null;
                                                    if (!TextUtils.isEmpty(data)) {
                                                        try {
                                                            mainObject = new JSONObject(data);
                                                        } catch (JSONException ignored) {
                                                        }

                                                        // A "dl" link is kept in
                                                        // _StarterApplication.pendingUrl. CLEAR_TOP with
                                                        // SINGLE_TOP reuses an existing main-screen instance
                                                        // instead of stacking a new one.
                                                        if (mainObject != null && mainObject.has("dl")) {
                                                            String dl = mainObject.optString("dl");
                                                            _StarterApplication.pendingUrl = dl;
                                                            deepLinkUrl = dl;
                                                            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        }
                                                    }
                                                    if (category.equals("HC")) {
                                                        // Each category fills its main screen's extras from
                                                        // its own tab. HC also passes the tier under
                                                        // b0_MainActivity.tabExtraKeys[2], and a deep link
                                                        // forces tab index 0.
                                                        intent.putExtra(tabUrlKeys[0], hcTab.getReservation())
                                                                .putExtra(tabUrlKeys[1], hcTab.getSchedule())
                                                                .putExtra(b0_MainActivity.tabExtraKeys[2], hcTab.tier);
                                                        if (!TextUtils.isEmpty(deepLinkUrl)) {
                                                            intent.putExtra(b0_MainActivity.tabIndexKey, 0);
                                                        }
                                                    } else if (category.equals("MC")) {
                                                        intent.putExtra(tabUrlKeys[0], mcTab.getReservation()).putExtra(tabUrlKeys[1], mcTab.getSchedule());
                                                        if (!TextUtils.isEmpty(deepLinkUrl)) {
                                                            intent.putExtra(com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity.TAB_INDEX_KEY, 0);
                                                        }
                                                    } else if (category.equals("MO")) {
                                                        intent.putExtra(tabUrlKeys[0], moTab.getReservation()).putExtra(tabUrlKeys[1], moTab.getSchedule());
                                                        if (!TextUtils.isEmpty(deepLinkUrl)) {
                                                            intent.putExtra(MainActivity.TAB_INDEX_KEY, 0);
                                                        }
                                                    } else {
                                                        // This branch is reached only for WA, since other
                                                        // categories were rejected above, and it passes just
                                                        // the reservation URL.
                                                        intent.putExtra(tabUrlKeys[0], waTab.getReservation());
                                                    }

                                                    // 푸시 알람 설정 여부를 묻는 Dialog 를 보여주기 위해 OS 13 이상에서는 권한 요청을 해야 한다.
                                                    if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT && PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(InitialActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
                                                        // Request code 1 is the value
                                                        // onRequestPermissionsResult matches on before
                                                        // completing permissionTask.
                                                        ActivityCompat.requestPermissions(InitialActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                                                    } else {
                                                        // With no prompt to show, the task is completed now
                                                        // so the continuation below can run at once.
                                                        permissionTask.setResult(null);
                                                    }
                                                    // Navigation runs only after the task completes,
                                                    // whether the permission was granted or denied.
                                                    permissionTask.getTask().continueWith((task) -> {
                                                        startActivity(intent);
                                                        finish();
                                                        return null;
                                                    });
                                                }
                                            } catch (ClassNotFoundException e) {
                                                // The unresolvable direct value is used as the URL
                                                // for WebViewActivity.
                                                String localUrl = resultPayload.getDirect();

                                                if (!TextUtils.isEmpty(resultPayload.getApplicantToken())) {
                                                    // The applicant token, when present, becomes the
                                                    // session before the web screen opens.
                                                    DParse.ParseUser.becomeFromSessionToken(resultPayload.getApplicantToken());
                                                }

                                                // 푸시 알람 설정 여부를 묻는 Dialog 를 보여주기 위해 OS 13 이상에서는 권한 요청을 해야 한다.
                                                if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT && PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(InitialActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
                                                    // Uses the same request code 1 and the same wait on
                                                    // permissionTask as the native path.
                                                    ActivityCompat.requestPermissions(InitialActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                                                } else {
                                                    permissionTask.setResult(null);
                                                }
                                                permissionTask.getTask().continueWith((task) -> {
                                                    startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("com.calnotix.dangjib.cleaner.URL", localUrl));
                                                    finish();
                                                    return null;
                                                });
                                            }
                                        } else {
                                            openFailPopup();
                                        }
                                    }
                                }
                            }, splashDelay);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here.
        if (requestCode != 1) {
            return;
        }

        // The task completes whatever the grant result was. An empty permissions array, which is
        // what a cancelled request delivers, leaves it incomplete and navigation keeps waiting.
        if (0 < permissions.length && Manifest.permission.POST_NOTIFICATIONS.equals(permissions[0])) {
            permissionTask.setResult(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }

    /**
     * Downloads the update APK on a background thread. onPreExecute shows a blocking dialog,
     * doInBackground writes the file to cache and publishes percentages, and onPostExecute opens
     * the install guide or shows an error, then finishes the activity. The activity is held only
     * through a WeakReference, so the task does not keep it alive.
     */
    public static class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        String downloadUrl;
        String guideUrl;
        String fileName;
        private final WeakReference<InitialActivity> activityRef;
        ProgressDialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute to tell the install guide where the file
         * is.
         */
        String filePath;

        private ApkDownloadTask(InitialActivity activity, String downloadUrl, String guideUrl, String fileName) {
            activityRef = new WeakReference<>(activity);
            this.downloadUrl = downloadUrl;
            this.guideUrl = guideUrl;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpURLConnection conn = null;
            FileOutputStream os = null;
            InputStream is = null;

            try {
                URL url = new URL(downloadUrl);

                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);

                // Asking for the identity encoding keeps the content length equal to the bytes
                // read, which the percentage math depends on.
                conn.setRequestProperty("Accept-Encoding", "identity");

                // A read that stalls past 5 s throws, and the catch turns that into a false
                // result.
                conn.setReadTimeout(5 * 1000);
                conn.connect();

                int totalBinaryFile = conn.getContentLength();

                // An unknown length of -1 aborts the download, because the percentage divides by
                // it.
                if (totalBinaryFile < 0) {
                    return false;
                }

                File file;

                // Below API 24 the file goes to the code cache directory; otherwise it goes to the
                // cache directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    file = new File(this.activityRef.get().getCodeCacheDir(), fileName);
                } else {
                    file = new File(this.activityRef.get().getCacheDir(), fileName);
                }

                filePath = file.getPath();

                // A file left by an earlier download is removed before writing.
                if (file.exists()) {
                    file.delete();
                    file.deleteOnExit();
                }

                os = new FileOutputStream(file);

                is = conn.getInputStream();

                byte[] buffer = new byte[8192];
                int readLength;
                int currentFileSize = 0;

                // 파일 읽어들이기
                while ((readLength = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readLength);
                    currentFileSize += readLength;

                    // The long multiply avoids int overflow once more than about 21 MB has been
                    // read. For example, 4096 of 8192 bytes gives 409600 / 8192 = 50.
                    publishProgress((int) (currentFileSize * 100L / totalBinaryFile));
                }

                // The file is made readable by all, so an installer running outside this app can
                // open it.
                file.setReadable(true, false);
            } catch (Exception e) {
                // Any failure returns false. The finally block still closes both streams and
                // ignores close errors.
                return false;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ignore) {
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The dialog is dismissed on every outcome.
            progressDialog.dismiss();

            if (aBoolean) {
                // On success the guide screen gets the guide URL and the saved file path.
                Intent intent = new Intent(activityRef.get(), ApkInstall_GuideActivity.class);
                intent.putExtra("guideUrl", guideUrl);
                intent.putExtra("filePath", filePath);
                activityRef.get().startActivity(intent);
            } else {
                Toast.makeText(activityRef.get(), "업데이트 파일 다운로드 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
            }
            // The activity finishes after both success and failure.
            activityRef.get().finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The first update switches the dialog from indeterminate to a 0–100 bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);

            String message = "다운로드 중... " + values[0] + "%";
            // At 100 percent the message changes to the finishing text.
            if (values[0] > 99) {
                message = "마무리 중... ";
            }
            progressDialog.setMessage(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("다운로드 중...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
