/*
 * Refreshes dashboard stats from Firestore and skips all UI work when the result equals the cached
 * stats. Otherwise it caches the stats with a timestamp and shows the today, pending and month
 * counts plus the sync status.
 */
package com.example.virgin

import android.util.Log
import kotlinx.coroutines.flow.first

suspend fun DashboardFragment.loadFirestoreStats() {
    val firestoreStats = getFirestoreStatsOptimized(false)
    if (firestoreStats == cachedStats) return
    cachedStats = firestoreStats
    lastStatsUpdate = System.currentTimeMillis()
    // first() reads only the current pending count rather than observing later changes.
    val pendingCount = repository.getPendingCount().first()
    Log.d("DashboardFragment", "📊 Using Firestore data as primary source: Week=${firestoreStats.week}, Month=${firestoreStats.month}")
    updateStatsUI(firestoreStats.today, pendingCount, firestoreStats.month)
    updateSyncStatus(pendingCount)
}
