/*
 * A callback for a named event with an optional parameter bundle.
 */
package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface EventListener {
  void onEvent(@NonNull String event, Bundle eventParams);
}
