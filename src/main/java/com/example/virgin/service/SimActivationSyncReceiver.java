package com.example.virgin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SimActivationSyncReceiver extends BroadcastReceiver {

    /**
     * Every delivered intent is ignored, whatever its action or extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
