/*
 * Handles the provider-side Parse session: registering the device installation through a cloud
 * function, and logging out. Logout runs in order: the server-side "logOut" cloud call for the
 * installation, then clearing local chat conversations, then the local Parse user logout, with the
 * outcome handed to an optional callback. Each step is chained as a Bolts task.
 */
package app.session;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.booking.ApiException;
import app.chat.MessengerManager;

import com.parse.InstallationInfo;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;

public final class LogOutUtils {

  /**
   * The continuation returns the incoming task, so the Parse logout's result or fault passes
   * through unchanged.
   */
  public static Task<Void> logOut() {
    return ParseUser.logOutInBackground()
        .continueWithTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) {
            return task;
          }
        });
  }

  /**
   * The callback may be null. It receives the installation step's error, or null once the chain
   * has reached the local logout.
   */
  public static void logOutWithCallback(final LogOutCallback callback) {
    LogOutUtils.logOutInstallation(InstallationInfo.getInstallationId())
        .continueWithTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) {
            // an invalid session token still lets the local logout go on
            if (task.isFaulted() && ParseException.INVALID_SESSION_TOKEN != ((ParseException)task.getError()).getCode()) {
              // Any other fault skips both the chat clearing and the local logout, and goes
              // straight to the callback.
              return task;
            }
            // now clear chat history
            MessengerManager.initialize().clearConversations();
            // now call logout
            return LogOutUtils.logOut()
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                  @Override
                  public Task<Void> then(Task<Void> task) {
                    // A failed local logout is ignored here, because the chain reports success
                    // once the logout has run.
                    return Task.<Void>forResult(null);
                  }
                });
          }
        })
        .continueWith(new Continuation<Void, Void>() {
          @Override
          public Void then(Task<Void> task) {
            if (callback != null) {
              callback.done((ParseException) task.getError());
            }
            return null;
          }
        });
  }

  /**
   * The task fails with an ApiException that wraps the call's error, or with code 1100 when the
   * reply's isOk flag is false. Otherwise it completes with null.
   */
  public static Task<Void> logOutInstallation(@NonNull String installationId) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("installationId", installationId);
    return ParseCloud.<HashMap<String, Boolean>>callFunctionInBackground("logOut", params)
        .continueWithTask(new Continuation<HashMap<String, Boolean>, Task<Void>>() {
          @Override
          public Task<Void> then(Task<HashMap<String, Boolean>> task) {
            ApiException installationInfoException = null;
            if (task.isFaulted()) {
              installationInfoException = new ApiException(task.getError());
            }else if(!task.getResult().get("isOk")) {
              installationInfoException = new ApiException(1100);
            }

            if (installationInfoException != null) {
              return Task.forError(installationInfoException);
            }

            return Task.forResult(null);
          }
        });
  }



  /**
   * Sends the installation fields under "installation" and the device details under "deviceInfo",
   * both tagged with the actor "provider". The reply map is returned unchanged.
   */
  public static Task<HashMap<String, Object>> postInstallation(String deviceToken) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("actor","provider");
    HashMap<String, Object> installationParams = new HashMap<String, Object>();
    installationParams.put("environment", InstallationInfo.getEnvironment());
    // TextUtils.isEmpty treats null and "" alike, so in both cases the deviceToken key is left out
    // rather than sent empty.
    if (!TextUtils.isEmpty(deviceToken)) {
      installationParams.put("deviceToken", deviceToken);
    }
    installationParams.put("installationId", InstallationInfo.getInstallationId());
    installationParams.put("pushType", InstallationInfo.getPushTypes());
    installationParams.put("deviceType", InstallationInfo.getDeviceType());
    installationParams.put("appIdentifier", InstallationInfo.getAppIdentifier());
    installationParams.put("localeIdentifier", InstallationInfo.getLocaleIdentifier());
    installationParams.put("parseVersion", InstallationInfo.getParseVersion());
    installationParams.put("appName", InstallationInfo.getAppName());
    installationParams.put("appVersion", InstallationInfo.getAppVersion());
    installationParams.put("timeZone", InstallationInfo.getTimeZone());

    params.put("installation", installationParams);

    HashMap<String, Object> infoParams = InstallationInfo.deviceInfoParams();
    params.put("deviceInfo",infoParams);

    return ParseCloud.<HashMap<String, Object>>callFunctionInBackground("postInstallation", params);
  }
}
