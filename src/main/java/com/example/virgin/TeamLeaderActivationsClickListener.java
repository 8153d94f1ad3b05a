/*
 * Routes the search, clear and load-more buttons of the monthly activations screen to their
 * handlers, each of which gets the fragment and the clicked view.
 */
package com.example.virgin;

import android.view.View;

// Handles one of several clicks, chosen by kind.
public final class TeamLeaderActivationsClickListener implements View.OnClickListener {
    public final int kind;
    public final TeamLeaderMonthlyActivationsFragment fragment;

    public TeamLeaderActivationsClickListener(TeamLeaderMonthlyActivationsFragment teamLeaderMonthlyActivationsFragment, int i) {
        this.kind = i;
        this.fragment = teamLeaderMonthlyActivationsFragment;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 searches and kind 1 clears; 2 or any other kind loads more, so an unknown kind is
        // treated as a load-more press.
        switch (this.kind) {
            case 0:
                TeamLeaderMonthlyActivationsFragment.onSearchClick(this.fragment, view);
                return;
            case 1:
                TeamLeaderMonthlyActivationsFragment.onClearClick(this.fragment, view);
                return;
            default:
                TeamLeaderMonthlyActivationsFragment.onLoadMoreClick(this.fragment, view);
                return;
        }
    }
}
