/*
 * Loads the user's activations through FirestoreCacheManager and converts each returned map into a
 * SimActivationRecord. When the result differs from the fragment's cached list, it stores the new
 * list, records the fetch time and pushes a filtered list to the adapter. Attachment is checked
 * before starting, before touching fragment state and before hiding the loading indicator, because
 * the fetch suspends and the fragment may detach meanwhile.
 */
package com.example.virgin

import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.SimActivationRecord

class ActivationHistoryLoader(
    private val fragment: ScanFragment,
    private val filterType: String,
    private val userId: String,
    private val localRecords: List<SimActivationRecord>
) {
    suspend fun load() {
        if (!fragment.isAdded || fragment.context == null) return
        try {
            val context = fragment.requireContext()
            val cacheManager = FirestoreCacheManager(context)
            val activations = cacheManager.getUserActivations(
                userId = userId,
                limit = if (filterType == "all") 1000 else 50,
                useCache = true
            )
            val cachedList = ArrayList<SimActivationRecord>()
            activations.forEach { map ->
                try {
                    // Missing or mistyped fields fall back to empty strings, and a missing
                    // timestamp falls back to the current time. Latitude and longitude stay null
                    // when they are absent or not Doubles. Any entry that still throws is dropped.
                    cachedList.add(
                        SimActivationRecord(
                            id = 0L,
                            serial = map["simSerial"] as? String ?: "",
                            location = map["location"] as? String ?: "",
                            userId = map["idNumber"] as? String ?: "",
                            userName = map["baName"] as? String ?: "",
                            userEmail = map["userEmail"] as? String ?: "",
                            dealerCode = map["dealerCode"] as? String ?: "",
                            phoneNumber = map["phoneNumber"] as? String ?: "",
                            vanShop = map["vanShop"] as? String ?: "",
                            deviceId = map["deviceId"] as? String ?: "",
                            activationDate = map["timestamp"] as? Long ?: System.currentTimeMillis(),
                            marketArea = map["marketArea"] as? String ?: "",
                            dealerName = map["dealerName"] as? String ?: "",
                            isSynced = true,
                            firestoreId = map["firestoreId"] as? String ?: "",
                            latitude = map["latitude"] as? Double,
                            longitude = map["longitude"] as? Double
                        )
                    )
                } catch (e: Exception) {
                    // Entries that cannot be converted are skipped
                }
            }
            if (fragment.isAdded && fragment.context != null) {
                // List equality compares element by element with equals, so an unchanged result
                // skips the update and leaves lastFirestoreFetchTime as it was.
                if (cachedList != fragment.cachedFirestoreActivations) {
                    fragment.cachedFirestoreActivations = cachedList
                    fragment.lastFirestoreFetchTime = System.currentTimeMillis()
                    val filtered = fragment.filterCachedActivationsWithQuality(filterType, userId, localRecords)
                    fragment.recentActivationsAdapter.updateActivations(filtered)
                }
            }
        } catch (e: Exception) {
            // On failure the current list stays as it is
        }
        // This runs after both success and failure, so the loading indicator is hidden either way.
        if (fragment.isAdded && fragment.context != null) {
            fragment.showLoading(false)
        }
    }
}
