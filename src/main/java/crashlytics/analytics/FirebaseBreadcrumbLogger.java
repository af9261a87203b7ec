/*
 * Turns analytics events into Crashlytics breadcrumbs. As a source, it receives a handler through
 * registration. As a sink, it serializes each later event to JSON and hands it to that handler
 * with a "$A$:" prefix.
 */
package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBreadcrumbLogger implements BreadcrumbSink, BreadcrumbSource {
  private BreadcrumbHandler breadcrumbHandler;

  @NonNull
  private static String serializeEvent(@NonNull String name, @NonNull Bundle params)
    throws JSONException {
    // For the name "purchase" and a bundle holding item="book", the result is JSON with name
    // "purchase" and parameters {"item":"book"}.
    JSONObject object = new JSONObject();
    JSONObject paramMap = new JSONObject();
    for (String key : params.keySet()) {
      paramMap.put(key, params.get(key));
    }
    object.put("name", name);
    object.put("parameters", paramMap);
    return object.toString();
  }

  @Override
  public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
    this.breadcrumbHandler = breadcrumbHandler;
    Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEventLogged(@NonNull String name, @NonNull Bundle params) {
    // The field is read once, so the null check and the call use the same handler. Events that
    // arrive before registration are dropped.
    BreadcrumbHandler handler = breadcrumbHandler;
    if (handler != null) {
      try {
        handler.handleBreadcrumb("$A$:" + serializeEvent(name, params));
      } catch (JSONException e) {
        Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
