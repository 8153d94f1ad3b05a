package com.example.virgin

import android.util.Log
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.SimActivationRecord
import com.google.firebase.Timestamp
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

/**
 * Loads this month's scans for currentUserId and stores them as lastScanRecords. It then forwards
 * the raw maps for stock lookups. Any failure clears all fragment state and completes with an
 * empty list; a cancelled load stays cancelled and does not complete.
 */
internal suspend fun CommissionFragment.loadScanData(
    cacheManager: FirestoreCacheManager,
    onComplete: (List<Map<String, Any>>) -> Unit
) {
    try {
        // Use cached user stats
        val userStats = cacheManager.getUserStats(currentUserId)

        // Debug logging to see what user ID we're using
        Log.d(
            "CommissionFragment",
            "🔍 Debug: currentUserId=$currentUserId, currentUserPhone=$currentUserPhone"
        )
        Log.d("CommissionFragment", "🔍 Debug: UserStats=$userStats")
        // Calculate date ranges (today's start is not used)
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // Current month start
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // Query Firestore directly
        val directQuery = db.collection("scan_activations")
            .whereEqualTo("idNumber", currentUserId)
            .whereGreaterThanOrEqualTo("timestamp", monthStart)
            .get()
            .await()
        // Documents without data are skipped rather than failing the whole load.
        val directScans = directQuery.documents.mapNotNull { doc -> doc.data }

        Log.d("CommissionFragment", "🔍 Debug: Direct Firestore query count=${directScans.size}")

        Log.d("CommissionFragment", "🔍 Debug: Filtered scans count=${directScans.size}")
        // Convert filtered scans to SimActivationRecord format
        val records = directScans.mapNotNull { scan ->
            try {
                // A missing or wrongly typed field becomes "", so one odd field does not drop the
                // record.
                val simSerial = (scan["simSerial"] as? String) ?: ""
                val location = (scan["location"] as? String) ?: ""
                val idNumber = (scan["idNumber"] as? String) ?: ""
                val baName = (scan["baName"] as? String) ?: ""
                val userEmail = (scan["userEmail"] as? String) ?: ""
                val dealerCode = (scan["dealerCode"] as? String) ?: ""
                val phoneNumber = (scan["phoneNumber"] as? String) ?: ""
                val vanShop = (scan["vanShop"] as? String) ?: ""
                val deviceId = (scan["deviceId"] as? String) ?: ""
                // Accepts a Firestore Timestamp or raw epoch millis. Any other type becomes 0L.
                val timestamp =
                    (scan["timestamp"] as? Timestamp)?.toDate()?.time
                        ?: (scan["timestamp"] as? Long) ?: 0L
                val dealerName = (scan["dealerName"] as? String) ?: ""
                // A missing isPending counts as false, which makes the record synced.
                val isPending = scan["isPending"] as? Boolean ?: false
                val firestoreId = (scan["firestoreId"] as? String) ?: ""
                val latitude = scan["latitude"] as? Double
                val longitude = scan["longitude"] as? Double

                // marketArea reuses location and activationDate reuses timestamp, because neither
                // has its own field.
                SimActivationRecord(
                    serial = simSerial,
                    location = location,
                    userId = idNumber,
                    userName = baName,
                    userEmail = userEmail,
                    dealerCode = dealerCode,
                    phoneNumber = phoneNumber,
                    vanShop = vanShop,
                    deviceId = deviceId,
                    timestamp = timestamp,
                    marketArea = location,
                    dealerName = dealerName,
                    activationDate = timestamp,
                    isSynced = !isPending,
                    firestoreId = firestoreId,
                    latitude = latitude,
                    longitude = longitude
                )
            } catch (e: Exception) {
                // A record whose conversion throws is left out, and the others still load.
                null
            }
        }
        lastScanRecords = records
        // Forwards directScans rather than records, so onComplete receives the raw maps.
        batchFetchSimStockAndBelowMinimumCached(cacheManager, records.map { it.serial }, onComplete, directScans)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Fallback to empty results
        lastScanRecords = emptyList()
        // Cleared as well, so no values from an earlier load survive a failure.
        simStockSet = emptySet()
        belowMinimumSet = emptySet()
        onComplete(emptyList())
    }
}
