// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real client receives pushes only
// from Google's servers, out of reach here): the service base class the app extends, with only the callback it overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    /** Called for each push message delivered to the app. */
    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
