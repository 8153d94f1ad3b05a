package com.example.virgin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SimActivationSyncReceiver extends BroadcastReceiver {

    /**
     * Each alarm from SimActivationSyncService.startPeriodicSync uploads the activations still
     * saved offline; the broadcast is held open until the pass ends.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PendingResult result = goAsync();
        SimActivationSyncService.syncInBackground(context, result::finish);
    }
}
