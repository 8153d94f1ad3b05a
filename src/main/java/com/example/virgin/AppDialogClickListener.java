/*
 * Turns a dialog button press into a call to one of ten static handlers spread over several
 * screens, chosen by an integer mode. The listener keeps no reference to any screen, so each
 * target works only from the DialogInterface and the button index it receives.
 */
package com.example.virgin;

import android.content.DialogInterface;

public final class AppDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 8 each map to one handler. Any other value, such as 9 or -1, reaches
     * SimActivationActivity.onLocationDialogDismissed, because an out-of-range mode is not
     * rejected.
     */
    public final int mode;

    public AppDialogClickListener(int i) {
        this.mode = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Some cases return and others break, but both simply end onClick, since nothing follows
        // the switch.
        switch (this.mode) {
            case 0:
                IdCardActivity.dismissDialog(dialogInterface, i);
                return;
            case 1:
                IdCardActivity.cancelDialog(dialogInterface, i);
                return;
            case 2:
                LoginActivity.dismissDialog(dialogInterface, i);
                return;
            case 3:
                LoginActivity.cancelDialog(dialogInterface, i);
                return;
            case 4:
                MainTabActivity.dismissDialog(dialogInterface, i);
                break;
            case 5:
                ManagerTeamsAdapter.VanShopViewHolder.onDialogCancel(dialogInterface, i);
                break;
            case 6:
                ManagerTeamsFragment.dismissDialog(dialogInterface, i);
                return;
            case 7:
                ScanFragment.onLocationDialogDismissed(dialogInterface, i);
                return;
            case 8:
                ScanFragment.onCameraDialogDismissed(dialogInterface, i);
                return;
            default:
                SimActivationActivity.onLocationDialogDismissed(dialogInterface, i);
                break;
        }
    }
}
