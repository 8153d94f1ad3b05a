/*
 * Answers a ScanFragment dialog button by forwarding the fragment, dialog and which value. Kind 0
 * goes to requestLocationPermissionFromDialog and any other kind to
 * requestCameraPermissionFromDialog.
 */
package com.example.virgin;

import android.content.DialogInterface;

public final class ScanFragmentDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ScanFragment fragment;

    public ScanFragmentDialogListener(ScanFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ScanFragment.requestLocationPermissionFromDialog(fragment, dialog, which);
                return;
            default:
                ScanFragment.requestCameraPermissionFromDialog(fragment, dialog, which);
                return;
        }
    }
}
