/*
 * Sends a failed registration Task's exception, with the captured dialog and activity, to one of
 * three handlers. Mode 0 is for the registration call, 1 for saving the user record, and any other
 * value for the ID-number check.
 */
package com.example.virgin;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;

public final class RegistrationStepperFailureListener implements OnFailureListener {
    public final AlertDialog dialog;
    public final RegistrationStepperActivity activity;
    public final int mode;

    public RegistrationStepperFailureListener(AlertDialog dialog, RegistrationStepperActivity registrationStepperActivity, int i) {
        this.mode = i;
        this.dialog = dialog;
        this.activity = registrationStepperActivity;
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (this.mode) {
            case 0:
                RegistrationStepperActivity.onRegisterFailure(this.dialog, this.activity, exc);
                break;
            case 1:
                RegistrationStepperActivity.onSaveUserFailure(this.dialog, this.activity, exc);
                break;
            default:
                RegistrationStepperActivity.onIdCheckFailure(this.dialog, this.activity, exc);
                break;
        }
    }
}
