/*
 * Takes a Firestore QuerySnapshot and passes it to one of two CommissionFragment paths, along with
 * the fragment, a list and a result callback captured at construction. Kind 0 goes to the
 * below-minimum handler of the cached batch fetch; any other kind goes to onBelowMinimumFetched.
 */
package com.example.virgin;

import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

public final class CommissionSnapshotHandler implements kotlin.jvm.functions.Function1 {
    public final kotlin.jvm.functions.Function1 callback;
    public final int kind;
    public final List list;
    public final CommissionFragment fragment;

    public CommissionSnapshotHandler(CommissionFragment fragment, kotlin.jvm.functions.Function1 callback, List list, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.callback = callback;
        this.list = list;
    }

    @Override
    public final Object invoke(Object value) {
        // invoke returns whatever the chosen handler returns, unchanged.
        switch (kind) {
            case 0: {
                List local_list = list;
                // The cast throws ClassCastException if invoke receives anything other than a
                // QuerySnapshot, so this may only be registered where a query result arrives.
                QuerySnapshot snapshot = (QuerySnapshot) value;
                return CommissionFragment$batchFetchSimStockAndBelowMinimumCached$1.handleBelowMinimumSnapshot(fragment, callback, local_list, snapshot);
            }
            default: {
                List local_list = list;
                QuerySnapshot snapshot = (QuerySnapshot) value;
                return CommissionFragment.onBelowMinimumFetched(fragment, callback, local_list, snapshot);
            }
        }
    }
}
