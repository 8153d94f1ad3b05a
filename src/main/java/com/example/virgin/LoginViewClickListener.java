/*
 * Sends a click on the login screen to LoginActivity with the stored activity and the clicked
 * view. Kind 0 goes to onDevOverlayDismissClick and any other kind to onLoginButtonClick.
 */
package com.example.virgin;

import android.view.View;

public final class LoginViewClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginActivity activity;

    public LoginViewClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                LoginActivity.onDevOverlayDismissClick(activity, view);
                return;
            default:
                LoginActivity.onLoginButtonClick(activity, view);
                return;
        }
    }
}
