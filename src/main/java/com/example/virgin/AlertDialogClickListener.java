/*
 * Routes a view click to one of three static dismiss handlers, chosen by the mode fixed at
 * construction, and passes along the stored dialog and the clicked view.
 */
package com.example.virgin;

import android.app.AlertDialog;
import android.view.View;

public final class AlertDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    /**
     * Mode 0 goes to ScanFragment, mode 1 to the team-leader history dialog handler, and any other
     * value to the team-leader alert handler.
     */
    public final int mode;

    public AlertDialogClickListener(AlertDialog alertDialog, int i) {
        this.mode = i;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ScanFragment.dismissDialog(this.dialog, view);
                break;
            case 1:
                TeamLeaderRequestsFragment.dismissHistoryDialog(this.dialog, view);
                break;
            default:
                TeamLeaderRequestsFragment.dismissAlertDialog(this.dialog, view);
                break;
        }
    }
}
