/*
 * Closes a StartKey AlertDialog from one of its buttons. All five handlers receive the stored
 * dialog and the clicked view, and kind only chooses the named handler: 0 to 3 for tracking-dialog
 * buttons, any other value for the cancel handler.
 */
package com.example.virgin;

import android.view.View;

public final class StartKeyDialogClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final int kind;

    public StartKeyDialogClickListener(androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Since each case returns, the default in the middle applies only to kinds outside 0 to 3.
        switch (kind) {
            case 2:
                StartKeyFragment.dismissTrackingDialogOnClose(dialog, view);
                return;
            case 0:
                StartKeyFragment.dismissTrackingDialogOnButton(dialog, view);
                return;
            case 3:
                StartKeyFragment.dismissTrackingDialogOnClick(dialog, view);
                return;
            default:
                StartKeyFragment.dismissDialogOnCancel(dialog, view);
                return;
            case 1:
                StartKeyFragment.dismissTrackingDialogOnCloseButton(dialog, view);
                return;
        }
    }
}
