/*
 * Combines a bottom-navigation listener and a refresh callback over one untyped target. What the
 * target must be depends on which callback fires and on kind.
 */
package com.example.virgin;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

public final class NavigationRefreshListener implements NavigationBarView.OnItemSelectedListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public NavigationRefreshListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a() {
        // Kind 2 reloads ManagerTeamsFragment and 1 reloads ManagerQualityFragment; any other
        // value starts ScanFragment's view-created task.
        switch (kind) {
            case 2:
                ManagerTeamsFragment.reloadTeamsData((ManagerTeamsFragment) target);
                break;
            case 1:
                ManagerQualityFragment.reloadQualityData((ManagerQualityFragment) target);
                break;
            default:
                ScanFragment.launchViewCreatedTask((ScanFragment) target);
                break;
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Navigation ignores kind and always casts target to MainTabActivity, so an instance built
        // around a fragment throws ClassCastException if it receives item selections.
        return MainTabActivity.onNavItemSelected((MainTabActivity) target, menuItem);
    }
}
