/*
 * Delivers StockSummaryFragment results by kind. Kind 0 and any value outside 0 to 2 carry a
 * QuerySnapshot to the ordered or unordered load handler, while 1 and 2 carry a String to the
 * download message or error display.
 */
package com.example.virgin;

import com.google.firebase.firestore.QuerySnapshot;

public final class StockSummaryDispatcher implements kotlin.jvm.functions.Function1 {
    public final StockSummaryFragment fragment;
    public final int kind;

    public StockSummaryDispatcher(StockSummaryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        // A String sent to a snapshot kind, or a snapshot sent to a String kind, fails at the cast
        // with ClassCastException.
        switch (kind) {
            case 0:
                return StockSummaryFragment.onLoadStockSuccess(fragment, (QuerySnapshot) value);
            case 2:
                return StockSummaryFragment.showDownloadError(fragment, (String) value);
            case 1:
                return StockSummaryFragment.showDownloadMessage(fragment, (String) value);
            default:
                return StockSummaryFragment.onLoadWithoutOrderingSuccess(fragment, (QuerySnapshot) value);
        }
    }
}
