package com.example.virgin

import com.example.virgin.data.FirestoreCacheManager
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CancellationException

/**
 * Fills simStockSet and belowMinimumSet, then hands the unchanged scans to onComplete, whether the
 * queries succeed, fail or throw. A cancelled call stays cancelled and does not complete.
 */
internal suspend fun CommissionFragment.batchFetchSimStockAndBelowMinimumCached(
    cacheManager: FirestoreCacheManager,
    serials: List<String>,
    onComplete: (List<Map<String, Any>>) -> Unit,
    scans: List<Map<String, Any>>
) {
    try {
        // Get SIM stock data from cache
        simStockSet = cacheManager.getSimStockData(serials)
        // Fetch below minimum data for every serial, 10 serials a query
        Tasks.whenAllSuccess<QuerySnapshot>(serials.chunked(10).map { chunk ->
            db.collection("BelowMinimumTopUp").whereIn("simSerial", chunk).get()
        })
            .addOnSuccessListener { snapshots ->
                belowMinimumSet = snapshots.flatMap { snapshot -> snapshot.mapNotNull { it.getString("simSerial") } }.toSet()
                // onComplete runs only after belowMinimumSet is assigned, so callers see both sets
                // filled.
                onComplete(scans)
            }
            .addOnFailureListener {
                // A failed query leaves no below-minimum serials but still completes.
                belowMinimumSet = emptySet()
                onComplete(scans)
            }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        simStockSet = emptySet()
        belowMinimumSet = emptySet()
        onComplete(scans)
    }
}
