/*
 * Binds the team leader dashboard's bottom navigation and pull-to-refresh to the activity's static
 * handlers, with one object serving both interfaces. It stores no kind, so each callback has
 * exactly one target.
 */
package com.example.virgin;

import android.view.MenuItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationBarView;

public final class TeamLeaderNavListener implements NavigationBarView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    public final TeamLeaderDashboardActivity activity;

    public TeamLeaderNavListener(TeamLeaderDashboardActivity teamLeaderDashboardActivity) {
        this.activity = teamLeaderDashboardActivity;
    }

    @Override
    public void onRefresh() {
        TeamLeaderDashboardActivity.triggerRefreshDashboard(this.activity);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The boolean goes back to the navigation bar and decides whether the item shows as
        // selected.
        return TeamLeaderDashboardActivity.onNavigationItemSelected(this.activity, menuItem);
    }
}
