/*
 * Routes StartKeyFragment button clicks by kind, each given the fragment and the clicked view.
 * Kind 0 refreshes, 1 tracks requests, 2 captures for the photo step, 3 captures from the camera,
 * and any other value refreshes the SIM serial.
 */
package com.example.virgin;

import android.view.View;

public final class StartKeyClickListener implements View.OnClickListener {
    public final int kind;
    public final StartKeyFragment fragment;

    public StartKeyClickListener(StartKeyFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The default appears before case 3, yet kind 3 still reaches its own label because Java
        // matches labels, not position.
        switch (kind) {
            case 1:
                StartKeyFragment.onTrackRequestsClick(fragment, view);
                return;
            case 2:
                StartKeyFragment.onPhotoStepCaptureClick(fragment, view);
                return;
            case 0:
                StartKeyFragment.onRefreshClick(fragment, view);
                return;
            default:
                StartKeyFragment.onRefreshSimSerialClick(fragment, view);
                return;
            case 3:
                StartKeyFragment.onCameraCaptureClick(fragment, view);
                return;
        }
    }
}
