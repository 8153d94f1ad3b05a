/*
 * Forwards a notices QuerySnapshot to MainTabActivity.onNoticesLoaded, together with the activity,
 * timestamp and SharedPreferences captured at construction. There is no kind switch, so every
 * invocation takes this one path and returns the handler's result.
 */
package com.example.virgin;

import android.content.SharedPreferences;

import com.google.firebase.firestore.QuerySnapshot;

public final class MainTabSnapshotHandler implements kotlin.jvm.functions.Function1 {
    public final SharedPreferences preferences;
    public final long timestamp;
    public final MainTabActivity activity;

    public MainTabSnapshotHandler(MainTabActivity activity, long timestamp, SharedPreferences preferences) {
        this.activity = activity;
        this.timestamp = timestamp;
        this.preferences = preferences;
    }

    @Override
    public final Object invoke(Object querySnapshot) {
        SharedPreferences local_preferences = preferences;
        // The cast fails with ClassCastException for any value that is not a QuerySnapshot.
        QuerySnapshot snapshot = (QuerySnapshot) querySnapshot;
        return MainTabActivity.onNoticesLoaded(activity, timestamp, local_preferences, snapshot);
    }
}
