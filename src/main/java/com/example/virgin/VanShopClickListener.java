/*
 * Handles clicks tied to one van shop row, keeping the view holder and that row's performance
 * record so the handler gets the record of the row that was clicked.
 */
package com.example.virgin;

import android.view.View;

import com.example.virgin.data.VanShopPerformance;

// Handles one of two clicks, chosen by kind.
public final class VanShopClickListener implements View.OnClickListener {
    public final int kind;
    public final ManagerTeamsAdapter.VanShopViewHolder holder;
    public final VanShopPerformance performance;

    public VanShopClickListener(ManagerTeamsAdapter.VanShopViewHolder vanShopViewHolder, VanShopPerformance vanShopPerformance, int i) {
        this.kind = i;
        this.holder = vanShopViewHolder;
        this.performance = vanShopPerformance;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 calls the status chip handler; any other kind calls the holder's other handler,
        // with the same three arguments.
        switch (this.kind) {
            case 0:
                ManagerTeamsAdapter.VanShopViewHolder.handleStatusChipClick(this.holder, this.performance, view);
                return;
            default:
                ManagerTeamsAdapter.VanShopViewHolder.lambda$handleStatusChipClick$0(this.holder, this.performance, view);
                return;
        }
    }
}
