/*
 * Discards every event and only logs a debug note saying it was skipped because Firebase Analytics
 * is absent.
 */
package crashlytics.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.Logger;

public class NoOpEventLogger implements EventListener {

  @Override
  public void onEvent(@NonNull String event, Bundle eventParams) {
    Logger.getLogger().d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
  }
}
