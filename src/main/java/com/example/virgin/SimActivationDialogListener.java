/*
 * Forwards a SimActivationActivity dialog button press, with the dialog and which value, to
 * onSuccessDialogContinue when kind is 0 and to onGrantLocationClicked for any other kind.
 */
package com.example.virgin;

import android.content.DialogInterface;

public final class SimActivationDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SimActivationActivity activity;

    public SimActivationDialogListener(SimActivationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SimActivationActivity.onSuccessDialogContinue(activity, dialog, which);
                return;
            default:
                SimActivationActivity.onGrantLocationClicked(activity, dialog, which);
                return;
        }
    }
}
