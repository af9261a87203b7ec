/*
 * Passes each event on to Firebase Analytics through the connector, tagged with the origin "clx".
 */
package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class CrashlyticsEventForwarder implements EventListener {
  @NonNull
  private final AnalyticsConnector analyticsConnector;

  public CrashlyticsEventForwarder(@NonNull AnalyticsConnector analyticsConnector) {
    this.analyticsConnector = analyticsConnector;
  }

  @Override
  public void onEvent(@NonNull String event, Bundle eventParams) {
    // eventParams may be null, and it is passed on as is.
    this.analyticsConnector.logEvent("clx", event, eventParams);
  }
}
