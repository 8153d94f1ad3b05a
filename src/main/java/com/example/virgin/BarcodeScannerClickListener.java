/*
 * Routes a view click to one of two static BarcodeScannerActivity handlers, passing along the
 * stored activity and the clicked view.
 */
package com.example.virgin;

import android.view.View;

public final class BarcodeScannerClickListener implements View.OnClickListener {
    public final BarcodeScannerActivity activity;
    public final int kind;

    public BarcodeScannerClickListener(BarcodeScannerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 reaches onProceedClick; every other value, negatives included, falls through
        // to onCloseClick.
        switch (kind) {
            case 0:
                BarcodeScannerActivity.onProceedClick(activity, view);
                return;
            default:
                BarcodeScannerActivity.onCloseClick(activity, view);
        }
    }
}
