/*
 * Gives each team member row two click actions through one class. For kind 0 it hands the view
 * holder and the clicked view to the first handler, and for any other kind to the second.
 */
package com.example.virgin;

import android.view.View;

// Handles one of two clicks, chosen by kind.
public final class TeamMemberClickListener implements View.OnClickListener {
    public final int kind;
    public final TeamMembersAdapter.TeamMemberViewHolder holder;

    public TeamMemberClickListener(TeamMembersAdapter.TeamMemberViewHolder teamMemberViewHolder, int i) {
        this.kind = i;
        this.holder = teamMemberViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TeamMembersAdapter.TeamMemberViewHolder.lambda$new$0(this.holder, view);
                return;
            default:
                TeamMembersAdapter.TeamMemberViewHolder.lambda$new$1(this.holder, view);
                return;
        }
    }
}
