package com.google.android.gms.internal.base;

import compat.CompatBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class zao extends CompatBase {
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // The flags overload of registerReceiver is used only when zan.zaa() is true; otherwise
        // the two-argument form is used.
        if (zan.zaa()) {
            int flags;
            if (zan.zaa()) {
                // Flag value 2 is Context.RECEIVER_EXPORTED.
                flags = 2;
            } else {
                flags = 0;
            }
            return context.registerReceiver(broadcastReceiver, intentFilter, flags);
        } else {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }
}
