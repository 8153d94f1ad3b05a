package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.common.util.PlatformVersion;

public final class zao {
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // The flags overload of registerReceiver is used only on Android 13 (T) or later; otherwise
        // the two-argument form is used.
        if (PlatformVersion.isAtLeastT()) {
            int flags;
            if (PlatformVersion.isAtLeastT()) {
                flags = Context.RECEIVER_EXPORTED;
            } else {
                flags = 0;
            }
            return context.registerReceiver(broadcastReceiver, intentFilter, flags);
        } else {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }
}
