package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Proxy for a service that stores breadcrumb logs from Firebase Analytics events, e.g. {@link
 * FirebaseBreadcrumbLogger}.
 */
public interface BreadcrumbSink {

  /**
   * Handle a new Firebase Analytics event.
   *
   * @param name Name of the event.
   * @param params Parameters passed to the event.
   */
  void onEventLogged(@NonNull String name, @NonNull Bundle params);
}
