package com.example.virgin.service

import android.content.Context
import com.example.virgin.data.AppDatabase
import com.example.virgin.data.SimActivationRepository
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await

/**
 * Keeps the local activation table to the signed-in user's own rows, and brings down the ones this
 * phone doesn't hold yet (made on another phone, or before a reinstall).
 */
object DataSyncService {

    data class SyncResult(val success: Boolean, val recordsUpdated: Int)

    private val lock = Mutex()

    /**
     * Deletes the rows of any other user, so the local counts are this user's. Returns how many.
     */
    suspend fun cleanupLocalDatabase(context: Context, userId: String): Int {
        return AppDatabase.getDatabase(context).simActivationDao().deleteRecordsFromOtherUsers(userId)
    }

    /**
     * Copies this month's scan_activations of the user into Room as synced rows. A document that
     * is already held, by its Firestore id or by its serial, is skipped.
     */
    suspend fun syncRecentDataFromFirestore(context: Context, userId: String): SyncResult {
        if (userId.isEmpty()) return SyncResult(false, 0)
        // One sync at a time, so two loads of the home screen don't both add the same document
        return lock.withLock {
            try {
                val dao = AppDatabase.getDatabase(context).simActivationDao()
                val monthStart = Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                val documents = FirebaseFirestore.getInstance().collection("scan_activations")
                    .whereEqualTo("idNumber", userId)
                    .whereGreaterThanOrEqualTo("timestamp", monthStart)
                    .get()
                    .await()
                    .documents
                var added = 0
                for (doc in documents) {
                    val serial = doc.getString("simSerial") ?: continue
                    doc.getLong("timestamp") ?: continue
                    if (dao.getRecordByFirestoreId(doc.id) != null || dao.checkSerialExists(serial) > 0) continue
                    dao.insertRecord(SimActivationRepository.recordFrom(doc))
                    added++
                }
                SyncResult(true, added)
            } catch (e: Exception) {
                SyncResult(false, 0)
            }
        }
    }
}
