/*
 * Runs deferred work as a Runnable, where kind chooses both the handler and the type target must
 * have: 0 a BarcodeScannerActivity, 1 a LoginActivity, 2 a ScanFragment, and any other value a
 * TeamMemberViewHolder.
 */
package com.example.virgin;

public final class RunnableDispatcher implements Runnable {
    public final Object target;
    public final int kind;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each labeled case returns, so the mid-switch default runs only for values outside 0 to
        // 2.
        switch (kind) {
            case 1:
                LoginActivity.hideDevOverlayView((LoginActivity) target);
                return;
            default:
                TeamMembersAdapter.TeamMemberViewHolder.hideDailyDetails((TeamMembersAdapter.TeamMemberViewHolder) target);
                return;
            case 0:
                BarcodeScannerActivity.showInvalidBarcodeMessage((BarcodeScannerActivity) target);
                return;
            case 2:
                ScanFragment.resetScanButton((ScanFragment) target);
        }
    }
}
