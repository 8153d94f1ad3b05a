/*
 * Receives a failed Tasks result from the commission screen and forwards the exception to one of
 * three handlers, together with the fragment, a one-argument callback and a list. Every branch
 * passes the same four values in the same order; only the handler changes with kind.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Forwards a task failure to one of several handlers, chosen by kind.
public final class CommissionFailureHandler implements OnFailureListener {
    public final int kind;
    public final CommissionFragment fragment;
    public final Function1 callback;
    public final List list;

    public CommissionFailureHandler(CommissionFragment commissionFragment, Function1 oneArgFunction, List list, int i) {
        this.kind = i;
        this.fragment = commissionFragment;
        this.callback = oneArgFunction;
        this.list = list;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Kinds 0 and 1 each pick their own handler; 2 or any other value ends up in the SIM stock
        // failure handler.
        switch (this.kind) {
            case 0:
                CommissionFragment$batchFetchSimStockAndBelowMinimumCached$1.handleBelowMinimumFailure(this.fragment, this.callback, this.list, exc);
                return;
            case 1:
                CommissionFragment.forwardBelowMinimumFailure(this.fragment, this.callback, this.list, exc);
                return;
            default:
                CommissionFragment.forwardSimStockFailure(this.fragment, this.callback, this.list, exc);
                return;
        }
    }
}
