package com.example.virgin

import com.example.virgin.data.FirestoreCacheManager

/**
 * Fills simStockSet and belowMinimumSet, then always hands the unchanged scans to onComplete,
 * whether the query succeeds, fails or throws.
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
        // Fetch below minimum data for the first 10 serials
        db.collection("BelowMinimumTopUp")
            .whereIn("simSerial", serials.take(10))
            .get()
            .addOnSuccessListener { snapshot ->
                belowMinimumSet = snapshot.mapNotNull { it.getString("simSerial") }.toSet()
                // onComplete runs only after belowMinimumSet is assigned, so callers see both sets
                // filled.
                onComplete(scans)
            }
            .addOnFailureListener {
                // A failed query leaves no below-minimum serials but still completes.
                belowMinimumSet = emptySet()
                onComplete(scans)
            }
    } catch (e: Exception) {
        simStockSet = emptySet()
        belowMinimumSet = emptySet()
        onComplete(scans)
    }
}
