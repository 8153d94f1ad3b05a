/*
 * Connects the scan screen's filter and scan buttons to static ScanFragment handlers with the
 * captured fragment. Mode 0 filters to today, 2 filters to the week, 1 starts a scan, and any
 * other value shows all entries.
 */
package com.example.virgin;

import android.view.View;

public final class ScanClickListener implements View.OnClickListener {
    public final ScanFragment fragment;
    public final int mode;

    public ScanClickListener(ScanFragment scanFragment, int i) {
        this.mode = i;
        this.fragment = scanFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ScanFragment.onTodayFilterClicked(this.fragment, view);
                break;
            case 1:
                ScanFragment.onScanButtonClicked(this.fragment, view);
                break;
            case 2:
                ScanFragment.onWeekFilterClicked(this.fragment, view);
                break;
            default:
                ScanFragment.onAllFilterClicked(this.fragment, view);
                break;
        }
    }
}
