/*
 * Serves one ManagerDashboardActivity as both a bottom-navigation item listener and a
 * swipe-refresh listener, forwarding each callback to a static handler on the stored activity.
 */
package com.example.virgin;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

public final class ManagerDashboardListener implements NavigationBarView.OnItemSelectedListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public final ManagerDashboardActivity activity;

    public ManagerDashboardListener(ManagerDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        ManagerDashboardActivity.onSwipeRefresh(activity);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // The handler's boolean is returned unchanged, and NavigationBarView uses it to decide
        // whether the tapped item is shown as selected.
        return ManagerDashboardActivity.handleNavigationItem(activity, menuItem);
    }
}
