/*
 * Turns the result of an asynchronous call into one of four follow-up handlers chosen by kind.
 * Each handler receives the captured dialog, the context object, two extra values and the result.
 * Kind 0 takes a SIM stock QuerySnapshot for CommissionFragment, 1 a PIN-set completion, 2 a
 * registration completion, and any other kind a dealer-code lookup snapshot.
 */
package com.example.virgin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

public final class MultiResultDispatcher implements kotlin.jvm.functions.Function1 {
    public final Object firstArg;
    public final Object secondArg;
    /**
     * Typed as View.OnCreateContextMenuListener because android.app.Dialog and androidx Fragment
     * both implement that interface, so one field can hold either a dialog or the
     * CommissionFragment.
     */
    public final View.OnCreateContextMenuListener dialog;
    public final Object context;
    public final int kind;

    public MultiResultDispatcher(Dialog dialog, androidx.appcompat.app.p context, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.context = context;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    /**
     * Builds only the kind 0 variant. Here dialog holds the fragment and context holds a List,
     * matching the casts in case 0.
     */
    public MultiResultDispatcher(CommissionFragment dialog, List context, kotlin.jvm.functions.Function1 secondArg, List firstArg) {
        this.kind = 0;
        this.dialog = dialog;
        this.context = context;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return CommissionFragment.onSimStockFetched((CommissionFragment) dialog, (List) context, (kotlin.jvm.functions.Function1) secondArg, (List) firstArg, (QuerySnapshot) value);
            case 1:
                // Kinds 1 and 2 expect a Void result, which can only be null, so the value only
                // signals completion. Kind 1 casts to the platform AlertDialog, while kind 2 and
                // the default cast to the AppCompat one.
                return LoginActivity.onPinSetSuccess((AlertDialog) dialog, (LoginActivity) context, (DocumentSnapshot) firstArg, (AlertDialog) secondArg, (Void) value);
            case 2:
                return RegisterActivity.showRegistrationSuccess((androidx.appcompat.app.AlertDialog) dialog, (RegisterActivity) context, (String) firstArg, (String) secondArg, (Void) value);
            default:
                return RegistrationStepperActivity.onDealerCodeChecked((androidx.appcompat.app.AlertDialog) dialog, (RegistrationStepperActivity) context, (String) firstArg, (kotlin.jvm.functions.Function1) secondArg, (QuerySnapshot) value);
        }
    }
}
