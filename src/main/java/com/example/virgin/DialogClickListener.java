/*
 * Bridges a dialog button press to a static handler of the owning screen, passing the dialog and
 * the pressed button's index through unchanged.
 */
package com.example.virgin;

import android.content.DialogInterface;

// Handles a dialog button for one of several screens, chosen by kind.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 to 2 pick the driver, manager and key-start screens; 3 or any other value goes
        // to the team leader dashboard, so the target must be that activity for such kinds.
        switch (this.kind) {
            case 0:
                DriverDashboardActivity.onLogoutConfirmed((DriverDashboardActivity) this.target, dialogInterface, i);
                return;
            case 1:
                ManagerDashboardActivity.confirmLogout((ManagerDashboardActivity) this.target, dialogInterface, i);
                return;
            case 2:
                StartKeyFragment.log$lambda$67((StartKeyFragment) this.target, dialogInterface, i);
                return;
            default:
                TeamLeaderDashboardActivity.confirmLogout((TeamLeaderDashboardActivity) this.target, dialogInterface, i);
                return;
        }
    }
}
