/*
 * Exposes three LoginActivity result handlers as one Kotlin function type. Mode 0 casts the result
 * to Void for the reset-success handler. Mode 1 and any other value cast it to QuerySnapshot,
 * going to the PIN setup handler and the PIN entry handler respectively.
 */
package com.example.virgin;

import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.functions.Function1;

public final class LoginResultCallback implements Function1 {
    public final LoginActivity activity;
    public final int mode;

    public LoginResultCallback(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke(Object result) {
        switch (this.mode) {
            case 0:
                return LoginActivity.showPinResetSuccess(this.activity, (Void) result);
            case 1:
                return LoginActivity.showPinSetupIfUserFound(this.activity, (QuerySnapshot) result);
            default:
                return LoginActivity.showPinEntryIfUserFound(this.activity, (QuerySnapshot) result);
        }
    }
}
