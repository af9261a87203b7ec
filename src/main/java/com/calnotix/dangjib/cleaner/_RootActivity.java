/*
 * Startup gate for the app: it checks for an active network, validates the stored Parse session,
 * fetches remote config, and then either forces an update or routes the user by account type. Each
 * step runs inside the previous step's callback (session lookup, then config fetch, then the
 * update dialog or routing), so no step starts before the one before it has answered. Provider
 * accounts pass through SessionCallback and ProviderCallback before the next screen opens, while
 * users with no account go straight to login. When the user accepts an update, the store is opened
 * if one is usable; otherwise ApkDownloadTask downloads the package and hands it to the install
 * guide.
 */
package com.calnotix.dangjib.cleaner;

import android.app.Activity;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.session.LogOutUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.app_guide.ApkInstall_GuideActivity;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class _RootActivity extends Activity {
    ConnectivityManager cm;
    NetworkInfo ni;
    /**
     * Captured before the session check and never read again; routing re-reads the current user
     * instead.
     */
    ParseUser user;

    /**
     * SessionCallback continues only when a current session is found and then requests the
     * provider record; cl is passed along with this activity.
     */
    private void startAfterSessionCheck(final Class<?> cl) {
        ParseSession.getCurrentSessionInBackground(new SessionCallback(this, cl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no network is active, and that is the only offline check here; a
        // connected network that cannot reach the server still proceeds, and the Parse calls then
        // fail on their own error paths.
        ni = cm.getActiveNetworkInfo();

        user = ParseUser.getCurrentUser();

        if (ni == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_no_data_network), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // First step: look up the current session. An invalid token is not fatal, because
            // logging out clears the cached user and the flow continues toward the login route;
            // any other error ends the activity.
            ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
                @Override
                public void done(ParseSession parseSession, ParseException e) {
                    if (e != null) {
                        if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
                            ParseUser.logOut();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_to_install_the_latest_incomplete), Toast.LENGTH_SHORT).show();
                            finish();

                            return;
                        }
                    }

                    // Runs only after the session step has answered, so the config fetch always
                    // sees the user state left by the logout above.
                    ParseConfig.getInBackground(new ConfigCallback() {
                        @Override
                        public void done(final ParseConfig config, ParseException e) {
                            if (e != null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.msg_provider_light_config), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Force-update rule: if the server's required code is above this
                                // build's, for example 70 against 68, the dialog is shown and
                                // routing is skipped; a required code of 68 or lower falls through
                                // to routing.
                                int requiredVersionCode = config.getInt("android_provider_requiredVersionCode");

                                // 68: version code of this build
                                if (68 < requiredVersionCode) {
                                    final Dialog dialog = new Dialog(_RootActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_update_latest_form);
                                    // Not cancelable, so the back key cannot dismiss it; only the
                                    // two buttons close it.
                                    dialog.setCancelable(false);

                                    // MATCH_PARENT width makes the dialog span the screen instead
                                    // of wrapping its content.
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                    if (dialog.getWindow() != null) dialog.getWindow().setAttributes(params);
                                    dialog.show();

                                    dialog.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {   // 업데이트 나중에 하기 버튼 클릭 event
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // Declining the update finishes the activity instead
                                            // of routing, so an outdated build never reaches the
                                            // main screens.
                                            finish();
                                        }
                                    });

                                    dialog.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {   // 업데이트 클릭 event
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                            boolean isPlayServicesExist = false;
                                            boolean marketAppIsInstalled = false;

                                            // Supplies the APK download url and the install guide
                                            // page, which are used only when the store route is
                                            // not available.
                                            JSONObject directUpdate = config.getJSONObject("android_provider_directUpdate");

                                            final String url = directUpdate.optString("url");
                                            final String guide = directUpdate.optString("guide");

                                            int availabilityOfPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

                                            // 0: Google Play services are available
                                            if (availabilityOfPlayServices == ConnectionResult.SUCCESS) {
                                                isPlayServicesExist = true;
                                            }

                                            // A store package counts only if it also has a launch
                                            // intent, so a store that is installed but has no
                                            // launchable activity does not qualify.
                                            List<String> packageNames = Arrays.asList("com.google.market", "com.android.vending");
                                            List<PackageInfo> appsInstalled = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

                                            for (PackageInfo packageInfo : appsInstalled) {
                                                if (true == packageNames.contains(packageInfo.packageName)) {
                                                    Intent appStartIntent = getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);

                                                    if (appStartIntent != null) {
                                                        marketAppIsInstalled = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            // Both conditions must hold to use the store; if
                                            // either fails, the APK is downloaded directly.
                                            if (isPlayServicesExist && marketAppIsInstalled) {
                                                String marketUri = config.getString("android_provider_marketUri");

                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
                                                } catch (NullPointerException | ActivityNotFoundException e) {
                                                    String market = config.getString("android_provider_marketUrl");

                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
                                                }

                                                // This branch finishes as soon as the store link is
                                                // started; the download branch finishes later, in
                                                // ApkDownloadTask.onPostExecute.
                                                finish();
                                            } else {
                                                new ApkDownloadTask(_RootActivity.this, url, guide, "dangil.apk").execute();
                                            }
                                        }
                                    });
                                } else {
                                    // Read again here rather than taken from the user field, so a
                                    // logout made for an invalid token is reflected and routing
                                    // sends the user to login.
                                    ParseObject currentUser = ParseUser.getCurrentUser();

                                    // The push token is fetched asynchronously, independently of
                                    // the routing below, and registerPushToken ignores an empty
                                    // token.
                                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> registerPushToken(s));

                                    if (currentUser != null) {
                                        _StarterApplication application = (_StarterApplication) getApplication();
                                    }

                                    Class targetClass = null;

                                    // When an account has several provider fields, the order of
                                    // these checks decides the screen: household cleaning first,
                                    // then move cleaning, then day-based or time-based providers.
                                    if (currentUser == null) {
                                        targetClass = a_LoginActivity.class;
                                    } else if (currentUser.has("houseCleanCleaner")) {     // 가정청소파트너
                                        targetClass = b0_MainActivity.class;
                                    } else if (currentUser.has("moveCleanProvider")) {    // 이사청소파트너
                                        targetClass = com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity.class;
                                    } else if (currentUser.has("dayBaseProvider") || currentUser.has("timeBaseProvider")) {
                                        targetClass = MainActivity.class;
                                    }

                                    // An account with none of the known fields gets a toast, and
                                    // the activity stays open on its own layout with nothing
                                    // started.
                                    if (targetClass == null) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.msg_for_the_target_is_unrecognized), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // Go to a_LoginActivity even though the session is invalid
                                    if (targetClass != a_LoginActivity.class) {
                                        // Provider accounts need a confirmed session and provider
                                        // record before leaving, so navigation is left to the
                                        // session callbacks; login needs neither.
                                        startAfterSessionCheck(targetClass);
                                    } else {
                                        startActivity(new Intent(_RootActivity.this, targetClass));
                                        finish();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private static void registerPushToken(final String token) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither one is posted.
        if (!TextUtils.isEmpty(token)) {
            LogOutUtils.postInstallation(token);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }

    /**
     * Downloads an update APK into app-private cache behind a progress dialog, then opens the
     * install guide or shows an error toast. It holds the activity through a weak reference so the
     * running task does not keep the activity alive.
     */
    public static class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private final WeakReference<_RootActivity> activityRef;
        ProgressDialog progressDialog;
        String url;
        String guideUrl;
        String fileName;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step, so it is always set when the result is true.
         */
        String filePath;

        private ApkDownloadTask(_RootActivity activity, String url, String guideUrl, String downloadedFileName) {
            activityRef = new WeakReference<_RootActivity>(activity);
            this.url = url;
            this.guideUrl = guideUrl;
            this.fileName = downloadedFileName;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean bval = false;
            InputStream in = null;
            FileOutputStream fos = null;

            try {
                URL Url = new URL(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) Url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                // Asking for identity encoding keeps the response uncompressed, so the reported
                // content length matches the bytes actually read and progress stays accurate.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                // A stalled stream throws after five seconds; the catch below turns that into a
                // false result.
                urlConnection.setReadTimeout(5000);
                urlConnection.connect();

                int contentLength = urlConnection.getContentLength();

                // A length of -1 means the size is unknown and progress cannot be computed, so the
                // download is treated as failed.
                if (contentLength < 0) {
                    return bval;
                }

                File outputFile = null;

                // Below Android N the file goes in the code cache directory, otherwise in the
                // regular cache directory; both belong to the app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    outputFile = new File(activityRef.get().getCodeCacheDir(), fileName);
                } else {
                    outputFile = new File(activityRef.get().getCacheDir(), fileName);
                }

                filePath = outputFile.getPath();

                // Any earlier file with the same name is deleted before writing starts.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                fos = new FileOutputStream(outputFile);
                in = urlConnection.getInputStream();

                byte[] buffer = new byte[8192];
                int len = 0;
                int total = 0;

                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;

                    // Multiplying by 100L keeps the product in long so large files do not overflow
                    // int; for example, 4,096 of 8,192 bytes gives 50.
                    int downloaded = (int) ((total * 100L) / contentLength);

                    publishProgress(downloaded);
                }

                // Made readable by all users, not only the owner, so another process can open the
                // file from this app's cache.
                outputFile.setReadable(true, false);

                bval = true;
            } catch (final Exception e) {
            } finally {
                // Each stream is closed in its own try, so a failure closing the file does not
                // stop the network stream from closing.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }

            return bval;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before branching, and the activity is finished in both
            // outcomes.
            progressDialog.dismiss();

            if (result) {
                // The guide screen gets the guide page and the local file path as extras.
                Intent apkInstallGuide = new Intent(activityRef.get(), ApkInstall_GuideActivity.class);
                apkInstallGuide.putExtra("guideUrl", guideUrl);
                apkInstallGuide.putExtra("filePath", filePath);

                activityRef.get().startActivity(apkInstallGuide);
            } else {
                Toast.makeText(activityRef.get(), "업데이트 파일 다운로드 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
            }

            activityRef.get().finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The first update switches the dialog from an indeterminate spinner to a 0 to 100
            // bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);

            // Only 100 exceeds 99, so the finishing message appears once all bytes are written,
            // while the task has not yet returned.
            String message = (values[0] > 99) ? "마무리 중... " : ("다운로드 중... " + values[0] + "%");
            progressDialog.setMessage(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground, so progressDialog exists
            // before any progress update or the final dismiss.
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("다운로드 중...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
