/*
 * Receives a failed Tasks result in the notification utilities and hands the exception, with the
 * captured one-argument callback, to the failure handler for that lookup.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

// Forwards a task failure to one of several handlers, chosen by kind.
public final class NotificationFailureHandler implements OnFailureListener {
    public final int kind;
    public final Function1 callback;

    public NotificationFailureHandler(Function1 oneArgFunction, int i) {
        this.kind = i;
        this.callback = oneArgFunction;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Kinds 0 to 2 pick the token, BA user and enabled handlers; 3 or any other value goes to
        // the all-users handler.
        switch (this.kind) {
            case 0:
                NotificationUtils.forwardTokenFailure(this.callback, exc);
                return;
            case 1:
                NotificationUtils.handleBaUsersFailure(this.callback, exc);
                return;
            case 2:
                NotificationUtils.handleEnabledFailure(this.callback, exc);
                return;
            default:
                NotificationUtils.handleAllUsersFailure(this.callback, exc);
                return;
        }
    }
}
