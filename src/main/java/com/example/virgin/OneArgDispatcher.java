/*
 * Maps a one-argument result callback to a handler picked by kind, using two captured objects
 * whose types vary by branch. Kind 0 handles a Void success for the StartKey team-leader change, 1
 * parses financial settings from a DocumentSnapshot, 2 handles a login lookup QuerySnapshot, and
 * any other kind handles loaded dealer info.
 */
package com.example.virgin;

import android.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class OneArgDispatcher implements kotlin.jvm.functions.Function1 {
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;

    public OneArgDispatcher(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object invoke(Object value) {
        // The default branch expects the String first and the callback second, while kind 1
        // expects the fragment first and the callback second; swapped constructor arguments only
        // fail when invoke casts them.
        switch (kind) {
            case 1:
                return CommissionFragment.parseFinancialSettings((CommissionFragment) firstArg, (kotlin.jvm.functions.Function1) secondArg, (DocumentSnapshot) value);
            case 2:
                return LoginActivity.handleLoginLookup((AlertDialog) firstArg, (LoginActivity) secondArg, (QuerySnapshot) value);
            case 0:
                return StartKeyFragment$changeTeamLeaderForRequest$1.handleUpdateSuccess((androidx.appcompat.app.AlertDialog) firstArg, (StartKeyFragment) secondArg, (Void) value);
            default:
                return RegistrationStepperActivity.onDealerInfoLoaded((String) firstArg, (kotlin.jvm.functions.Function1) secondArg, (QuerySnapshot) value);
        }
    }
}
