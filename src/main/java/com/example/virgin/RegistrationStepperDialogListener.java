/*
 * Handles the registration location dialog's buttons, passing the activity, dialog and button
 * index on. Mode 0 opens location settings, and any other mode runs the handler that exits when
 * the dialog is cancelled.
 */
package com.example.virgin;

import android.content.DialogInterface;

public final class RegistrationStepperDialogListener implements DialogInterface.OnClickListener {
    public final RegistrationStepperActivity activity;
    public final int mode;

    public RegistrationStepperDialogListener(RegistrationStepperActivity registrationStepperActivity, int i) {
        this.mode = i;
        this.activity = registrationStepperActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                RegistrationStepperActivity.openLocationSettings(this.activity, dialogInterface, i);
                break;
            default:
                RegistrationStepperActivity.exitOnLocationDialogCancel(this.activity, dialogInterface, i);
                break;
        }
    }
}
