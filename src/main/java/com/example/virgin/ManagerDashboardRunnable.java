/*
 * Lets the manager dashboard run its UI steps later as a Runnable, with the activity as the only
 * captured value; each kind calls one static step and returns nothing.
 */
package com.example.virgin;

// Runs one of several dashboard callbacks, chosen by kind.
public final class ManagerDashboardRunnable implements Runnable {
    public final int kind;
    public final ManagerDashboardActivity activity;

    public ManagerDashboardRunnable(ManagerDashboardActivity managerDashboardActivity, int i) {
        this.kind = i;
        this.activity = managerDashboardActivity;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 each name a step; 4 or any other value runs the empty breakdown step.
        switch (this.kind) {
            case 0:
                ManagerDashboardActivity$loadDashboardData$1.onDashboardLoaded(this.activity);
                return;
            case 1:
                ManagerDashboardActivity.showTestWelcome(this.activity);
                return;
            case 2:
                ManagerDashboardActivity.updateWelcomeAndDate(this.activity);
                return;
            case 3:
                ManagerDashboardActivity.onBreakdownLoadEmpty(this.activity);
                return;
            default:
                ManagerDashboardActivity.onBreakdownEmpty(this.activity);
                return;
        }
    }
}
