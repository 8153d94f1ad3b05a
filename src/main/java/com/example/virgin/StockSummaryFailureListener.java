/*
 * Passes a failed StockSummaryFragment load, with the exception unchanged, to onLoadStockFailure
 * for kind 0 or to onLoadWithoutOrderingFailure for any other kind.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;

public final class StockSummaryFailureListener implements OnFailureListener {
    public final StockSummaryFragment fragment;
    public final int kind;

    public StockSummaryFailureListener(StockSummaryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                StockSummaryFragment.onLoadStockFailure(fragment, exception);
                return;
            default:
                StockSummaryFragment.onLoadWithoutOrderingFailure(fragment, exception);
        }
    }
}
