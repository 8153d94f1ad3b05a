// Stand-in of Firebase Cloud Messaging (FirebaseMessaging) for running here: a registration token that stays the same
// for this install (a random value kept in the app's shared preferences "stub_fcm").
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        Application app = ActivityThread.currentApplication();
        if (app == null) return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
        SharedPreferences prefs = app.getSharedPreferences("stub_fcm", Application.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 142; i++) b.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            token = b.toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
