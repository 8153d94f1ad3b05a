/*
 * Turns LoginActivity dialog button presses into calls on four static LoginActivity handlers, each
 * given the captured activity, the dialog and the button index. Mode 0 requests the camera, 1
 * requests location, 2 dials support, and any other value reaches finishAfterSuspension.
 */
package com.example.virgin;

import android.content.DialogInterface;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;
    public final int mode;

    public LoginDialogClickListener(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                LoginActivity.requestCameraFromDialog(this.activity, dialogInterface, i);
                break;
            case 1:
                LoginActivity.requestLocationFromDialog(this.activity, dialogInterface, i);
                break;
            case 2:
                LoginActivity.dialSupport(this.activity, dialogInterface, i);
                break;
            default:
                LoginActivity.finishAfterSuspension(this.activity, dialogInterface, i);
                break;
        }
    }
}
