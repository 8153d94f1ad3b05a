/*
 * Refreshes the recent activations list according to network state. Online, it reads all local
 * records and hands them to refreshFirestoreActivations with a forced refresh. Offline, it shows
 * only unsynced local records, newest first, and tells the user.
 */
package com.example.virgin

import com.example.virgin.data.RecentActivation
import com.example.virgin.data.SimActivationRecord
import kotlinx.coroutines.flow.firstOrNull

class RecentActivationsLoader(private val fragment: ScanFragment) {
    suspend fun load() {
        if (!fragment.isAdded || fragment.context == null) return
        val context = fragment.requireContext()
        if (StartKeyUtils.isNetworkAvailable(context)) {
            // firstOrNull takes only the flow's first emission; a flow that completes without
            // emitting gives null, which is treated as no records.
            val pendingRecords: List<SimActivationRecord>? = fragment.repository.getAllRecords().firstOrNull()
            fragment.refreshFirestoreActivations(forceRefresh = true, localRecords = pendingRecords ?: emptyList())
        } else {
            val records: List<SimActivationRecord>? = fragment.repository.getUnsyncedRecords().firstOrNull()
            val activations = (records ?: emptyList()).sortedWith(OnViewCreatedActivationDateComparator())
                .map { record ->
                    RecentActivation(
                        serialNumber = record.serial,
                        baName = record.userName,
                        location = record.location,
                        timestamp = record.activationDate,
                        qualityStatus = fragment.determineQualityStatus(record)
                    )
                }
            fragment.recentActivationsAdapter.updateActivations(activations)
            // Only the offline branch stops the swipe refresh indicator here.
            fragment.swipeRefreshLayout.isRefreshing = false
            // Rechecked because the earlier reads suspend and the fragment may detach meanwhile.
            if (fragment.isAdded && fragment.context != null) {
                StartKeyUtils.showError(fragment.requireContext(), "Offline: Showing pending activations only.")
            }
        }
    }
}
