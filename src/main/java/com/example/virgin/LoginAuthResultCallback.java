/*
 * Wraps a LoginActivity and one string as a Kotlin one-argument function, so asynchronous login
 * results reach static LoginActivity handlers. The mode chooses both the handler and the cast
 * applied to the untyped result: AuthResult for 0 and 2, QuerySnapshot for 1. Whatever the handler
 * returns is returned from invoke.
 */
package com.example.virgin;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.functions.Function1;

public final class LoginAuthResultCallback implements Function1 {
    public final LoginActivity activity;
    public final String text;
    public final int mode;

    public LoginAuthResultCallback(LoginActivity loginActivity, String text, int i) {
        this.mode = i;
        this.activity = loginActivity;
        this.text = text;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        switch (this.mode) {
            case 0: {
                LoginActivity loginActivity = this.activity;
                String text = this.text;
                AuthResult authResult = (AuthResult) result;
                return LoginActivity.showPinResetEntry(loginActivity, text, authResult);
            }
            case 1: {
                LoginActivity loginActivity = this.activity;
                QuerySnapshot querySnapshot = (QuerySnapshot) result;
                return LoginActivity.updatePinHash(loginActivity, this.text, querySnapshot);
            }
            default: {
                LoginActivity loginActivity = this.activity;
                String text = this.text;
                AuthResult authResult = (AuthResult) result;
                return LoginActivity.updateDisplayName(loginActivity, text, authResult);
            }
        }
    }

    /**
     * Shorthand for mode 2, the display-name update. Its arguments come text first and activity
     * second, unlike the general constructor.
     */
    public LoginAuthResultCallback(String text, LoginActivity loginActivity) {
        this.mode = 2;
        this.text = text;
        this.activity = loginActivity;
    }
}
