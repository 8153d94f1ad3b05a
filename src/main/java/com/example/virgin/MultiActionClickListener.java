/*
 * Dispatches a click to one of three handlers, each taking three captured objects whose types
 * depend on kind. Kind 0 goes to LoginActivity.onForgotPinClicked, kind 1 to
 * BAViewHolder.handleNoArgClick with a Function0, and any other value to handleBinaryClick with a
 * Function2.
 */
package com.example.virgin;

import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;
    public final Object thirdArg;

    public MultiActionClickListener(Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void onClick(View view) {
        // The view holder changes position between branches: it is secondArg for kind 1 but
        // firstArg for the default. Constructors must order their arguments for the target branch,
        // or the casts throw ClassCastException.
        switch (kind) {
            case 1:
                TeamManagementAdapter.BAViewHolder.handleNoArgClick((BAUser) firstArg, (TeamManagementAdapter.BAViewHolder) secondArg, (kotlin.jvm.functions.Function0) thirdArg, view);
                return;
            case 0:
                LoginActivity.onForgotPinClicked((androidx.appcompat.app.AlertDialog) firstArg, (LoginActivity) secondArg, (DocumentSnapshot) thirdArg, view);
                return;
            default:
                TeamManagementAdapter.BAViewHolder.handleBinaryClick((TeamManagementAdapter.BAViewHolder) firstArg, (BAUser) secondArg, (kotlin.jvm.functions.Function2) thirdArg, view);
        }
    }
}
