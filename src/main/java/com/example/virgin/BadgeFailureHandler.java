/*
 * Receives a failed Tasks result and hands the exception to one of four static handlers in other
 * screens, passing the captured target as the first argument. The target is stored as Object and
 * is cast only when a failure arrives, so the class stored with each kind must match the cast in
 * that kind's branch.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.badge.BadgeDrawable;

// Forwards a task failure to one of several handlers, chosen by kind.
public final class BadgeFailureHandler implements OnFailureListener {
    /**
     * Values 0 to 2 each pick their own branch; any other value, whether 3 or -1, takes the
     * default branch.
     */
    public final int kind;
    public final Object target;

    public BadgeFailureHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (this.kind) {
            case 0:
                NoticeBoardFragment.setupRealTimeListener$lambda$7((NoticeBoardFragment) this.target, exc);
                return;
            case 1:
                TeamLeaderDashboardActivity.updateRequestsBadge$lambda$3$lambda$2((BadgeDrawable) this.target, exc);
                return;
            case 2:
                TeamLeaderOrderConfirmationFragment.showOrderSelectionDialog$lambda$4((TeamLeaderOrderConfirmationFragment) this.target, exc);
                return;
            default:
                TeamManagementAdapter.BAViewHolder.showResetPinDialog$lambda$13((TeamManagementAdapter.BAViewHolder) this.target, exc);
                return;
        }
    }
}
