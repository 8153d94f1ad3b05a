/*
 * Fills the team leader dashboard by awaiting each loader in a fixed order, then updates the
 * requests badge and hides the loading indicator on the UI thread.
 */
package com.example.virgin

import android.widget.Toast

private suspend fun TeamLeaderDashboardActivity.loadDashboardData() {
    try {
        // Load financial settings first
        loadFinancialSettings()

        loadTeamSize()
        loadTeamStatistics()
        loadTeamMembers()
        runOnUiThread { updateRequestsBadge() }
        runOnUiThread { hideLoadingState() }
    }catch (e: Exception) {
        Toast.makeText(this, "Error loading dashboard: ${e.message}", Toast.LENGTH_SHORT).show()
        // If any loader throws, the loaders after it are skipped, but the loading state is still
        // hidden.
        runOnUiThread { hideLoadingState() }
    }
}
