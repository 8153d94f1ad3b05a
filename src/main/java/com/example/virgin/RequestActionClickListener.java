/*
 * Click listener that hands a stored three-argument function and a StartKeyRequest, plus the
 * clicked view, to a static view-holder method of either DriverRequestsAdapter or RequestsAdapter,
 * chosen by the constructor's int.
 */
package com.example.virgin;

import android.view.View;

import com.example.virgin.data.StartKeyRequest;

public final class RequestActionClickListener implements View.OnClickListener {
    public final StartKeyRequest $handleStatusResult;
    public final kotlin.jvm.functions.Function3 $proceedWithRegistration;
    public final int switching_field;

    public RequestActionClickListener(kotlin.jvm.functions.Function3 ternaryFunction, StartKeyRequest startKeyRequest, int i) {
        this.switching_field = i;
        this.$proceedWithRegistration = ternaryFunction;
        this.$handleStatusResult = startKeyRequest;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 reaches DriverRequestsAdapter's onRequestActionClick; every other value reaches
        // the RequestsAdapter handler, so the same function and request work with either adapter.
        switch (this.switching_field) {
            case 0:
                DriverRequestsAdapter.RequestViewHolder.onRequestActionClick(this.$proceedWithRegistration, this.$handleStatusResult, view);
                break;
            default:
                RequestsAdapter.RequestViewHolder.bind$lambda$1$lambda$0(this.$proceedWithRegistration, this.$handleStatusResult, view);
                break;
        }
    }
}
