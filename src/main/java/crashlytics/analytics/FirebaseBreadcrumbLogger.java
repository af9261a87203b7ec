package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import breadcrumbs.BreadcrumbReceiver;
import breadcrumbs.BreadcrumbRecorder;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBreadcrumbLogger implements BreadcrumbSink, BreadcrumbReceiver {
  private BreadcrumbRecorder breadcrumbRecorder;

  /**
   * Produces {"name": ..., "parameters": {...}}, with one parameters entry per Bundle key.
   */
  @NonNull
  private static String serializeEvent(@NonNull String name, @NonNull Bundle params)
    throws JSONException {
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
  public void registerReceiver(BreadcrumbRecorder breadcrumbRecorder) {
    this.breadcrumbRecorder = breadcrumbRecorder;
    Logger.getLogger().debug("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEventLogged(@NonNull String name, @NonNull Bundle params) {
    // The field is read once, so the null check and the call use the same recorder. Events that
    // arrive before registration are dropped.
    BreadcrumbRecorder recorder = breadcrumbRecorder;
    if (recorder != null) {
      try {
        recorder.recordBreadcrumb("$A$:" + serializeEvent(name, params));
      } catch (JSONException e) {
        // A serialization failure only logs a warning, and that event is lost.
        Logger.getLogger().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
