/*
 * Signs a service provider in and routes them onward. A tap on the login button, handled by
 * onClick, checks the two inputs and calls the "providerLogIn" cloud function. It then adopts the
 * returned session token as the current user and checks the user's role fields. Finally
 * startMainActivity fetches the provider record, stores it and starts GoToMainActivity. The login
 * button stays disabled while a request is in flight and is re-enabled on each failure path. The
 * screen also builds a terms sentence with two tappable spans that open agreement pages in a
 * custom tab, and hides the keyboard when the background is tapped.
 */
package com.calnotix.dangjib.cleaner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.booking.AppDialogBuilder;

import com.afollestad.materialdialogs.MaterialDialog;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class a_LoginActivity extends AppCompatActivity {

  private RelativeLayout rootLayout;
  private AppCompatEditText idInput;
  private AppCompatEditText passwordInput;
  private Button loginButton;

  private TextView termsText;

  /**
   * Binds the views with findViewById, so it must run after setContentView. It attaches the
   * background tap that dismisses the soft keyboard for either input.
   */
  private void init() {
    rootLayout = (RelativeLayout) findViewById(R.id.b0_a1_a);
    idInput = (AppCompatEditText) findViewById(R.id.f0_a1_a);
    passwordInput = (AppCompatEditText) findViewById(R.id.f0_a1_b);
    loginButton = (Button) findViewById(R.id.a1_c);
    termsText = (TextView) findViewById(R.id.c0_a1_h);
    rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hiding is requested with both fields' window tokens, so the keyboard closes whichever
        // input had focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
      }
    });
  }

  /**
   * Undoes disableLoginButton by restoring the primary background and making the button tappable
   * again. Every failure path of the login flow calls this so the user can retry.
   */
  private void enableLoginButton() {
    loginButton.setBackgroundResource(R.color.colorPrimary);
    loginButton.setTextColor(getResources().getColor(R.color.white));
    loginButton.setClickable(true);
  }

  /**
   * Swaps the colours and turns off clicks, so repeated taps cannot start a second login while one
   * is running.
   */
  private void disableLoginButton() {
    loginButton.setBackgroundResource(R.color.white);
    loginButton.setTextColor(getResources().getColor(R.color.colorPrimary));
    loginButton.setClickable(false);
  }

  /**
   * Runs after becomeInBackground has succeeded. It first confirms a current session exists, then
   * calls the "getProvider" cloud function with an empty parameter map. Either failure shows the
   * failed-login toast and re-enables the button; the loading dialog was already dismissed by the
   * caller.
   */
  private void startMainActivity(final Class mainActivityClass) {
    ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
      @Override
      public void done(ParseSession object, ParseException e) {
        if (e == null) {
          HashMap hashMap = new HashMap();
          ParseCloud.callFunctionInBackground("getProvider", hashMap, new FunctionCallback<ProviderInfo>() {
            @Override
            public void done(ProviderInfo object, ParseException e) {
              if (e != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_login_failed_notice), Toast.LENGTH_SHORT).show();
                enableLoginButton();
                return;
              } else {
                // Stored before the next activity starts, so that screen can read the current
                // provider as soon as it opens.
                ProviderInfo.setCurrentProvider(object);

                Intent intent = new Intent(getApplicationContext(), GoToMainActivity.class);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_login_success_notice), Toast.LENGTH_SHORT).show();
                // Finishing removes the login screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
              }
            }
          });
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.toast_login_failed_notice), Toast.LENGTH_SHORT).show();
          enableLoginButton();
        }
      }
    });
  }

  /**
   * Builds two SpannableStrings, each covered end to end (0 to its length) by a ClickableSpan and
   * a grey ForegroundColorSpan. The first opens userAgreementUrl and the second opens
   * privacyStatementUrl in a custom tab. SPAN_EXCLUSIVE_EXCLUSIVE keeps the connecting text added
   * by concat outside the links.
   */
  private void setupTermsText() {
    final int greyColor = ContextCompat.getColor(this, R.color.grey);
    SpannableString ss1 = new SpannableString("이용 약관");
    int ss1Length = ss1.length();
    ss1.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View view) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(a_LoginActivity.this, Uri.parse(userAgreementUrl));
      }
    }, 0, ss1Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss1.setSpan(new ForegroundColorSpan(greyColor), 0, ss1Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    SpannableString ss2 = new SpannableString("개인정보 취급방침");
    int ss2Length = ss2.length();
    ss2.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View view) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(a_LoginActivity.this, Uri.parse(privacyStatementUrl));
      }
    }, 0, ss2Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss2.setSpan(new ForegroundColorSpan(greyColor), 0, ss2Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // TextUtils.concat keeps the spans of its CharSequence arguments, so the two links survive
    // inside the joined sentence.
    termsText.setText(TextUtils.concat(ss1, "과 ", ss2, "에 동의한 것으로 간주합니다."));
    // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
    termsText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Fixed targets used by the click handlers and the terms spans.
   */
  private final String phoneNumber = "tel:0000-0000";
  private final String careerUrl = "http://cleaner-app.example/career/";
  private final String userAgreementUrl = "http://cleaner-app.example/user_agreement/";
  private final String privacyStatementUrl = "http://cleaner-app.example/privacy_statement/";
  private final String kakaoRecruitUrl = "http://plus.kakao.com/home/@recruit_channel_example";
  private final String kakaoChannelUrl = "http://plus.kakao.com/home/@work_channel_example";


  /**
   * Dispatches by view id. The recruit button shows a notice and opens careerUrl, the channel
   * button opens kakaoChannelUrl, and a1_c (loginButton) runs the login flow.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.a1_recruit:
        Toast.makeText(getApplicationContext(), getString(R.string.toast_recruit_notice), Toast.LENGTH_SHORT).show();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(careerUrl));
        break;
      case R.id.kakao_channel_button:
        CustomTabsIntent.Builder builder2 = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent2 = builder2.build();
        customTabsIntent2.launchUrl(this, Uri.parse(kakaoChannelUrl));
        break;
      case R.id.a1_c:
        // Disabled before validation, so each branch below that stays on this screen has to call
        // enableLoginButton.
        disableLoginButton();
        // Only an exactly empty string is rejected; whitespace-only input passes on to the server.
        if (idInput.getText().toString().equals("")) {
          Toast.makeText(getApplicationContext(), getString(R.string.toast_id_validation_notice), Toast.LENGTH_SHORT).show();
          enableLoginButton();
        } else if (passwordInput.getText().toString().equals("")) {
          Toast.makeText(getApplicationContext(), getString(R.string.toast_pw_validation_notice), Toast.LENGTH_SHORT).show();
          enableLoginButton();
        } else {
          String username = idInput.getText().toString();
          String password = passwordInput.getText().toString();

          HashMap params = new HashMap();
          params.put("username", username);
          params.put("password", password);

          // Shown before the asynchronous call and dismissed on every branch of the callbacks
          // below.
          final MaterialDialog loadingDialog = new AppDialogBuilder(this).content(R.string.login_loading_progress_title).show();
          ParseCloud.callFunctionInBackground("providerLogIn", params, new FunctionCallback<HashMap<String, String>>() {
            @Override
            public void done(HashMap<String, String> object, ParseException e) {
              if (e == null) {
                String sessionToken = object.get("sessionToken");
                // A successful call whose result map has no "sessionToken" entry is reported as no
                // matching account rather than as a failure.
                if (sessionToken == null) {
                  Toast.makeText(getApplicationContext(), getString(R.string.toast_login_not_corresponding_notice), Toast.LENGTH_SHORT).show();
                  enableLoginButton();
                  loadingDialog.dismiss();
                  return;
                }
                // Makes the returned token the session of the current ParseUser; the role check
                // below reads fields from that user.
                ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                  @Override
                  public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                      if (e != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_login_failed_notice), Toast.LENGTH_SHORT).show();
                        enableLoginButton();
                        return;
                      }

                      // Pick the main screen according to the provider role of the user
                      Class mainActivityClass = null;
                      // The checks run in a fixed order, so a user with several role fields gets
                      // the first match. For example, a user with both houseCleanCleaner and
                      // dayBaseProvider resolves to the house-cleaning b0_MainActivity. has only
                      // tests that the key is present.
                      if (user.has("houseCleanCleaner")) {
                        mainActivityClass = b0_MainActivity.class;
                      } else if(user.has("moveCleanProvider")) {
                        mainActivityClass = com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity.class;
                      }else if (user.has("dayBaseProvider") || user.has("timeBaseProvider")) {
                        mainActivityClass = MainActivity.class;
                      }

                      // A user with none of the four role fields is refused with the no-permission
                      // toast.
                      if (mainActivityClass == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_login_no_permission_notice), Toast.LENGTH_SHORT).show();
                        enableLoginButton();
                        loadingDialog.dismiss();
                        return;
                      }

                      // The dialog is closed before the session and provider lookups in
                      // startMainActivity, which report their own failures by toast.
                      loadingDialog.dismiss();
                      startMainActivity(mainActivityClass);
                    } else {
                      Toast.makeText(getApplicationContext(), getString(R.string.toast_login_failed_notice), Toast.LENGTH_SHORT).show();
                      enableLoginButton();
                    }
                    loadingDialog.dismiss();
                  }
                });
              } else {
                // The error message is parsed as JSON and its "code" field picks the toast. optInt
                // returns 0 when "code" is absent, so such errors fall to the default message. A
                // message that is not JSON at all ends in the catch with the generic failure
                // toast.
                try {
                  JSONObject errorStringObject = new JSONObject(e.getMessage());
                  int errorCode = errorStringObject.optInt("code");

                  switch (errorCode) {
                    case 1001:
                      Toast.makeText(getApplicationContext(), getString(R.string.toast_parse_cloud_invalid_user), Toast.LENGTH_SHORT).show();
                      break;
                    case 1008:
                      Toast.makeText(getApplicationContext(), getString(R.string.toast_parse_cloud_invalid_password), Toast.LENGTH_SHORT).show();
                      break;
                    default:
                      Toast.makeText(getApplicationContext(), getString(R.string.toast_parse_cloud_default_failure), Toast.LENGTH_SHORT).show();
                  }
                } catch (JSONException je) {
                  Toast.makeText(getApplicationContext(), getString(R.string.toast_parse_cloud_failure), Toast.LENGTH_SHORT).show();
                }

                // Shared by all cloud error cases, so the user can try again.
                enableLoginButton();
                loadingDialog.dismiss();
              }
            }
          });
        }
        break;
    }
  }

  /**
   * setContentView must come before init so the views exist, and init must come before
   * setupTermsText because that method uses termsText.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_login_activity);
    init();

    setupTermsText();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The cast requires the app's Application class to be _StarterApplication; any other class
    // makes it throw.
    _StarterApplication application = ((_StarterApplication) getApplication());
  }
}
