// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs Google's
// Play services and a Firebase project: only the members the app calls. The registration token is one
// random id per process, handed out as an already completed Play services Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Never fails here; FCM's token task can fail, as without network.
        return Tasks.forResult(token);
    }
}
