/*
 * Wires the buttons on user request cards to the request adapter. Each instance holds the adapter
 * and its card's request, so a click acts on that one request.
 */
package com.example.virgin;

import android.view.View;

import com.example.virgin.data.UserRequest;

// Handles one of several clicks on a request card, chosen by kind.
public final class UserRequestClickListener implements View.OnClickListener {
    public final int kind;
    public final UserRequestsAdapter adapter;
    public final UserRequest request;

    public UserRequestClickListener(UserRequestsAdapter userRequestsAdapter, UserRequest userRequest, int i) {
        this.kind = i;
        this.adapter = userRequestsAdapter;
        this.request = userRequest;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 belong to a completed request card; 2 or any other kind handles the click
        // on a pending request card.
        switch (this.kind) {
            case 0:
                UserRequestsAdapter.lambda$bindCompletedRequestCard$0(this.adapter, this.request, view);
                return;
            case 1:
                UserRequestsAdapter.lambda$bindCompletedRequestCard$1(this.adapter, this.request, view);
                return;
            default:
                UserRequestsAdapter.bindPendingRequestCard$lambda$8$lambda$7(this.adapter, this.request, view);
                return;
        }
    }
}
