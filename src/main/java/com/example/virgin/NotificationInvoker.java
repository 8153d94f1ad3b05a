/*
 * Turns a Firestore snapshot into a call on the notification utilities, passing the captured
 * callback along so the handler can report its outcome.
 */
package com.example.virgin;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.functions.Function1;

// Passes a snapshot to one of several handlers, chosen by kind.
public final class NotificationInvoker implements Function1 {
    public final int kind;
    public final Function1 callback;

    public NotificationInvoker(Function1 oneArgFunction, int i) {
        this.kind = i;
        this.callback = oneArgFunction;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 2 expect a DocumentSnapshot, and kind 1 and every other value a
        // QuerySnapshot. Passing the other snapshot type throws ClassCastException before any
        // handler runs.
        switch (this.kind) {
            case 0:
                return NotificationUtils.forwardEnabledResult(this.callback, (DocumentSnapshot) obj);
            case 1:
                return NotificationUtils.forwardBaUserIds(this.callback, (QuerySnapshot) obj);
            case 2:
                return NotificationUtils.forwardEnabledSnapshot(this.callback, (DocumentSnapshot) obj);
            default:
                return NotificationUtils.forwardTokensByUserId(this.callback, (QuerySnapshot) obj);
        }
    }
}
