// Stand-in of Firebase Cloud Messaging's FirebaseMessagingService for running here: the service the app extends; the
// start runner and tests deliver a push by calling onMessageReceived (or onNewToken) on it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
