/*
 * One object serves as both the pull-to-refresh listener and the bottom navigation listener for
 * the driver dashboard. Only onRefresh looks at kind; an item selection goes to the same handler
 * whatever kind is stored.
 */
package com.example.virgin;

import android.view.MenuItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationBarView;

// Refresh handling is chosen by kind; navigation always goes to the same handler.
public final class DriverDashboardListener implements SwipeRefreshLayout.OnRefreshListener, NavigationBarView.OnItemSelectedListener {
    public final int kind;
    public final DriverDashboardActivity activity;

    public DriverDashboardListener(DriverDashboardActivity driverDashboardActivity, int i) {
        this.kind = i;
        this.activity = driverDashboardActivity;
    }

    @Override
    public void onRefresh() {
        // Kind 0 runs the swipe-refresh handler; every other kind runs the bottom-navigation
        // refresh handler instead.
        switch (this.kind) {
            case 0:
                DriverDashboardActivity.setupSwipeRefresh$lambda$12(this.activity);
                return;
            default:
                DriverDashboardActivity.setupBottomNavigation$lambda$17(this.activity);
                return;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The returned boolean goes back to the navigation bar, which shows the item as selected
        // only when it is true.
        return DriverDashboardActivity.setupBottomNavigation$lambda$18(this.activity, menuItem);
    }
}
