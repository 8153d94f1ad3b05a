/*
 * Routes a failed Play services Task's exception to LoginActivity together with the captured
 * activity. Mode 0 reports a PIN reset failure, and every other mode goes to the general login
 * failure report.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;

public final class LoginFailureListener implements OnFailureListener {
    public final LoginActivity activity;
    public final int mode;

    public LoginFailureListener(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (this.mode) {
            case 0:
                LoginActivity.showPinResetFailure(this.activity, exc);
                break;
            default:
                LoginActivity.reportLoginFailure(this.activity, exc);
                break;
        }
    }
}
