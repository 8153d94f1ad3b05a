/*
 * Lets the team leader dashboard schedule its UI steps as Runnables that hold only the activity.
 * Kinds 0 to 2 belong to dashboard loading, and the rest fill the more-info section or set the
 * statistics to a loading, fallback or zero state.
 */
package com.example.virgin;

// Runs one of several dashboard callbacks, chosen by kind.
public final class TeamLeaderDashboardRunnable implements Runnable {
    public final int kind;
    public final TeamLeaderDashboardActivity activity;

    public TeamLeaderDashboardRunnable(TeamLeaderDashboardActivity teamLeaderDashboardActivity, int i) {
        this.kind = i;
        this.activity = teamLeaderDashboardActivity;
    }

    @Override
    public final void run() {
        // There are eleven branches: kinds 0 to 9 each name a step, and any other value runs the
        // step named for a missing team id.
        switch (this.kind) {
            case 0:
                TeamLeaderDashboardActivity$loadDashboardData$1.runUpdateRequestsBadge(this.activity);
                return;
            case 1:
                TeamLeaderDashboardActivity$loadDashboardData$1.runHideLoading(this.activity);
                return;
            case 2:
                TeamLeaderDashboardActivity$loadDashboardData$1.runHideLoadingAgain(this.activity);
                return;
            case 3:
                // Kinds 3 and 6 are the fallback steps, for the statistics and the more-info
                // section respectively.
                TeamLeaderDashboardActivity.setStatisticsFallbackValues(this.activity);
                return;
            case 4:
                TeamLeaderDashboardActivity.setMoreInfoSection(this.activity);
                return;
            case 5:
                TeamLeaderDashboardActivity.setMoreInfoSectionText(this.activity);
                return;
            case 6:
                TeamLeaderDashboardActivity.setMoreInfoSectionFallback(this.activity);
                return;
            case 7:
                // Kinds 7 and 9 and the default branch all zero the statistics, but each calls its
                // own handler, named for an error, for no team members and for no team id.
                TeamLeaderDashboardActivity.setStatisticsToZeroWithError(this.activity);
                return;
            case 8:
                TeamLeaderDashboardActivity.setStatisticsLoadingText(this.activity);
                return;
            case 9:
                TeamLeaderDashboardActivity.setStatisticsToZeroNoTeamMembers(this.activity);
                return;
            default:
                TeamLeaderDashboardActivity.setStatisticsToZeroNoTeamId(this.activity);
                return;
        }
    }
}
