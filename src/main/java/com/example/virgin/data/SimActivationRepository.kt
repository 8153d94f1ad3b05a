/*
 * Keeps a Room table of SIM activation records and mirrors them to Firestore's scan_activations
 * collection. Local reads and counters pass straight through to the DAO as Flows or suspend calls.
 * The Firestore methods check for duplicates, write records and fetch them back. Two in-memory
 * collections link the two sides. checkFirestoreDuplicate and saveScanActivationOptimized fill
 * serverSerials. saveScanActivationOptimized also stores the document id that markAsSynced later
 * hands to the DAO, so the save must run before markAsSynced for the same id.
 */
package com.example.virgin.data

import android.content.Context
import android.provider.Settings
import com.example.virgin.utils.TimestampUtils
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await

/**
 * SIM activations: Room table sim_activation_records (through SimActivationDao) and the Firestore
 * collection scan_activations, whose documents are keyed by the SIM serial.
 */
class SimActivationRepository(private val context: Context) {
    /**
     * Opened through AppDatabase.getDatabase with the given context. Every local read and write in
     * this class goes through this DAO.
     */
    private val dao = AppDatabase.getDatabase(context).simActivationDao()
    private val firestore = FirebaseFirestore.getInstance()

    // Serials known to exist on the server, and the document id each saved record got
    private val serverSerials = mutableSetOf<String>()
    /**
     * saveScanActivationOptimized fills this under record.id, and markAsSynced drains it under its
     * localId. An entry is found only when both calls use the same id.
     */
    private val savedDocIds = mutableMapOf<Long, String>()

    /**
     * Wraps the single row count returned by getTotalRecordsCount.
     */
    data class StorageStats(val totalRecords: Int)

    fun getAllRecords(): Flow<List<SimActivationRecord>> = dao.getAllRecords()

    fun getUnsyncedRecords(): Flow<List<SimActivationRecord>> = dao.getUnsyncedRecords()

    fun getTodayCount(): Flow<Int> = dao.getTodayCount()

    fun getPendingCount(): Flow<Int> = dao.getPendingCount()

    fun getWeeklyCount(startOfWeek: Long): Flow<Int> = dao.getWeeklyCount(startOfWeek)

    fun getMonthlyCount(startOfMonth: Long): Flow<Int> = dao.getMonthlyCount(startOfMonth)

    suspend fun getRecordBySerial(serial: String): SimActivationRecord? = dao.getRecordBySerial(serial)

    suspend fun getStorageStats() = StorageStats(dao.getTotalRecordsCount())

    /**
     * Any count above zero from checkSerialExists counts as a duplicate.
     */
    suspend fun checkLocalDuplicate(serial: String): Boolean = dao.checkSerialExists(serial) > 0

    suspend fun insertRecord(record: SimActivationRecord): Long = dao.insertRecord(record)

    suspend fun markAsFailedDuplicate(localId: Long) {
        dao.markAsFailedDuplicate(localId)
    }

    suspend fun markAsSynced(localId: Long) {
        // remove both reads and clears the entry, so each saved document id is passed to the DAO
        // at most once.
        dao.markAsSynced(localId, savedDocIds.remove(localId) ?: "")
    }

    /**
     * Drops only the in-memory state. Room rows and Firestore documents are untouched, and the
     * next duplicate check for any serial queries the server again.
     */
    fun clearCache() {
        serverSerials.clear()
        savedDocIds.clear()
    }

    /**
     * Synced rows older than 60 days are copies of server data and are dropped; pending rows stay.
     */
    suspend fun cleanupOldCachedData() {
        // The 60L makes the product a Long. 60 × 24 × 3600 × 1000 = 5,184,000,000 ms, which is
        // above Int's maximum of 2,147,483,647 and would overflow in Int arithmetic.
        dao.deleteOldSyncedRecords(System.currentTimeMillis() - 60L * 24 * 3600 * 1000)
    }

    fun createSimActivationRecord(
        serialNumber: String,
        marketArea: String,
        idNumber: String,
        fullName: String,
        email: String,
        dealerCode: String,
        phoneNumber: String,
        vanShop: String,
        latitude: Double?,
        longitude: Double?
    ): SimActivationRecord {
        // One reading serves both activationDate and timestamp, so a new record has the two values
        // equal.
        val now = TimestampUtils.getCurrentTimestamp()
        // location is filled from marketArea. The device id and the cached dealerName fall back to
        // an empty string when the platform or the preferences return null.
        return SimActivationRecord(
            serial = serialNumber,
            marketArea = marketArea,
            userId = idNumber,
            userName = fullName,
            userEmail = email,
            dealerCode = dealerCode,
            phoneNumber = phoneNumber,
            vanShop = vanShop,
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
            activationDate = now,
            location = marketArea,
            dealerName = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE).getString("dealerName", "") ?: "",
            timestamp = now,
            latitude = latitude,
            longitude = longitude
        )
    }

    suspend fun checkFirestoreDuplicate(serial: String): Boolean {
        // Only positive answers are cached. A serial that was not found is queried on the server
        // again on each call.
        if (serial in serverSerials) return true
        // limit(1) is enough because only whether any document matches is needed. A failed query
        // throws from await to the caller.
        val found = !firestore.collection("scan_activations").whereEqualTo("simSerial", serial)
            .limit(1).get().await().isEmpty
        if (found) serverSerials.add(serial)
        return found
    }

    /**
     * One write per record, to scan_activations/{serial}; retrying the same record overwrites it.
     */
    suspend fun saveScanActivationOptimized(record: SimActivationRecord): Boolean {
        // Some stored field names differ from the record's: userId is written as idNumber and
        // userName as baName, and recordFrom maps them back.
        val data = hashMapOf<String, Any?>(
            "simSerial" to record.serial,
            "marketArea" to record.marketArea,
            "location" to record.location,
            "idNumber" to record.userId,
            "baName" to record.userName,
            "userEmail" to record.userEmail,
            "dealerCode" to record.dealerCode,
            "dealerName" to record.dealerName,
            "phoneNumber" to record.phoneNumber,
            "vanShop" to record.vanShop,
            "deviceId" to record.deviceId,
            "timestamp" to record.timestamp,
            "activationDate" to TimestampUtils.formatActivationDate(record.activationDate),
            "latitude" to record.latitude,
            "longitude" to record.longitude,
            "syncStatus" to "synced"
        )
        // set replaces the whole document named by the serial, so two records with the same serial
        // leave one server document holding the later write. A failed write throws from await
        // before the caches change, so true is the only value this method returns.
        firestore.collection("scan_activations").document(record.serial).set(data).await()
        // record.id is the key that markAsSynced looks up with its localId.
        savedDocIds[record.id] = record.serial
        serverSerials.add(record.serial)
        return true
    }

    suspend fun getRecentFirestoreActivations(userId: String, limit: Int): List<SimActivationRecord> {
        // Returns one user's documents, newest first, at most limit of them. Unlike
        // getLatestCombinedSerialForToday, this method does not catch query errors.
        val snapshot = firestore.collection("scan_activations")
            .whereEqualTo("idNumber", userId)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit.toLong())
            .get()
            .await()
        return snapshot.documents.map { recordFrom(it) }
    }

    /**
     * recordFrom reads both local times from the numeric timestamp field. It does not read back
     * the activationDate field, which saveScanActivationOptimized writes through
     * formatActivationDate. Missing strings become empty and a missing timestamp becomes 0.
     */
    companion object {
        /** A `scan_activations` document as a local record, marked synced. */
        fun recordFrom(doc: DocumentSnapshot) = SimActivationRecord(
            serial = doc.getString("simSerial") ?: "",
            marketArea = doc.getString("marketArea") ?: "",
            userId = doc.getString("idNumber") ?: "",
            userName = doc.getString("baName") ?: "",
            userEmail = doc.getString("userEmail") ?: "",
            dealerCode = doc.getString("dealerCode") ?: "",
            phoneNumber = doc.getString("phoneNumber") ?: "",
            vanShop = doc.getString("vanShop") ?: "",
            deviceId = doc.getString("deviceId") ?: "",
            activationDate = doc.getLong("timestamp") ?: 0L,
            location = doc.getString("location") ?: "",
            dealerName = doc.getString("dealerName") ?: "",
            timestamp = doc.getLong("timestamp") ?: 0L,
            isSynced = true,
            firestoreId = doc.id,
            syncStatus = "synced",
            latitude = doc.getDouble("latitude"),
            longitude = doc.getDouble("longitude")
        )
    }

    /**
     * The newest serial this user scanned today, local or on the server, or null.
     */
    suspend fun getLatestCombinedSerialForToday(idNumber: String): String? {
        // A local match returns at once, without any network call.
        val local = dao.getLatestSerialForToday(idNumber)
        if (local != null) return local
        // Midnight at the start of today in the device's default time zone. For example, a call at
        // 14:35 gives today's 00:00:00.000 as epoch milliseconds.
        val startOfDay = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return try {
            // The query has no orderBy, so the newest document is picked on the client. A document
            // without timestamp counts as 0, and no documents at all gives null.
            firestore.collection("scan_activations")
                .whereEqualTo("idNumber", idNumber)
                .whereGreaterThanOrEqualTo("timestamp", startOfDay)
                .get().await().documents
                .maxByOrNull { it.getLong("timestamp") ?: 0L }?.getString("simSerial")
        } catch (e: Exception) {
            // Any failure of the server query yields null, the same result as finding nothing.
            null
        }
    }
}
