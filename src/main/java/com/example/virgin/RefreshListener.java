/*
 * Handles a pull-to-refresh by passing both the fragment and its SwipeRefreshLayout to a static
 * handler. Kind 0 targets CommissionFragment and any other kind DashboardFragment.
 */
package com.example.virgin;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Fragment fragment;
    public final SwipeRefreshLayout layout;
    public final int kind;

    public RefreshListener(Fragment fragment, SwipeRefreshLayout layout, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public final void a() {
        // The fragment field is typed as plain Fragment, so a kind that does not match the stored
        // fragment surfaces here as ClassCastException.
        switch (kind) {
            case 0:
                CommissionFragment.onRefreshRequested((CommissionFragment) fragment, layout);
                return;
            default:
                DashboardFragment.handleSwipeRefresh((DashboardFragment) fragment, layout);
        }
    }
}
