/*
 * Lets the driver dashboard run small UI steps later as a plain Runnable, with the activity as the
 * only captured value. Kinds 0 and 1 belong to dashboard loading, 2 to 4 to driver info loading,
 * and the rest to welcome text and daily sections.
 */
package com.example.virgin;

// Runs one of several dashboard callbacks, chosen by kind.
public final class DriverDashboardRunnable implements Runnable {
    public final int kind;
    public final DriverDashboardActivity activity;

    public DriverDashboardRunnable(DriverDashboardActivity driverDashboardActivity, int i) {
        this.kind = i;
        this.activity = driverDashboardActivity;
    }

    @Override
    public final void run() {
        // Kinds 0 to 6 each have their own branch; 7 or any other value runs the daily SIM card
        // step.
        switch (this.kind) {
            case 0:
                DriverDashboardActivity$loadDashboardData$1.runOnErrorHideLoading(this.activity);
                return;
            case 1:
                DriverDashboardActivity$loadDashboardData$1.runOnSuccessHideLoading(this.activity);
                return;
            case 2:
                // Kinds 2, 3 and 4 all come from driver info loading and differ only in the
                // handler they call.
                DriverDashboardActivity$loadDriverInfo$1.runFallbackWelcome(this.activity);
                return;
            case 3:
                DriverDashboardActivity$loadDriverInfo$1.runWelcomeFromDoc(this.activity);
                return;
            case 4:
                DriverDashboardActivity$loadDriverInfo$1.runRetryWelcome(this.activity);
                return;
            case 5:
                DriverDashboardActivity.setupDailyOperations$lambda$3(this.activity);
                return;
            case 6:
                DriverDashboardActivity.updateWelcomeText$lambda$12(this.activity);
                return;
            default:
                DriverDashboardActivity.setupDailySIMCards$lambda$8(this.activity);
                return;
        }
    }
}
