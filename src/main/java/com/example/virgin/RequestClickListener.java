/*
 * Passes a stored two-argument function, a StartKeyRequest and the clicked view to one of three
 * static view-holder methods across DriverRequestsAdapter and RequestsAdapter, selected by the int
 * given at construction.
 */
package com.example.virgin;

import android.view.View;

import com.example.virgin.data.StartKeyRequest;

public final class RequestClickListener implements View.OnClickListener {
    public final StartKeyRequest $handleStatusResult;
    public final kotlin.jvm.functions.Function2 $showStatusChangeButtons;
    public final int switching_field;

    public RequestClickListener(kotlin.jvm.functions.Function2 binaryFunction, StartKeyRequest startKeyRequest, int i) {
        this.switching_field = i;
        this.$showStatusChangeButtons = binaryFunction;
        this.$handleStatusResult = startKeyRequest;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 uses the DriverRequestsAdapter handler, 1 the RequestsAdapter onRequestClick, and 2 or
        // any other value RequestsAdapter's bind$lambda$2$lambda$0; the request object is
        // forwarded as given.
        switch (this.switching_field) {
            case 0:
                DriverRequestsAdapter.RequestViewHolder.onRequestClick(this.$showStatusChangeButtons, this.$handleStatusResult, view);
                break;
            case 1:
                RequestsAdapter.RequestViewHolder.onRequestClick(this.$showStatusChangeButtons, this.$handleStatusResult, view);
                break;
            default:
                RequestsAdapter.RequestViewHolder.bind$lambda$2$lambda$0(this.$showStatusChangeButtons, this.$handleStatusResult, view);
                break;
        }
    }
}
