/*
 * Room access to sim_activation_records, the local store of SIM activations. A row whose
 * syncStatus is failed_duplicate or failed_old_data is hidden: most reads and counts filter it
 * out, while separate queries count, flag or purge such rows. The day, week, month and pending
 * counts come back as Flows that Room re-emits when the table changes. Sync code reads unsynced
 * rows oldest first and marks each one synced with its Firestore id.
 */
package com.example.virgin.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface SimActivationDao {
    
    /**
     * DataSyncService skips a Firestore document when this count is above zero; hidden rows don't
     * add to it.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE serial = :serial AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    suspend fun checkSerialExists(serial: String): Int

    /**
     * timestamp is in milliseconds, so /1000 gives unix seconds; SQLite's DATE and 'now' work in
     * UTC, so today means the UTC day, not the phone's local day.
     */
    @Query("SELECT serial FROM sim_activation_records WHERE userId = :userId AND DATE(timestamp/1000, 'unixepoch') = DATE('now') AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestSerialForToday(userId: String): String?

    @Query("SELECT serial FROM sim_activation_records WHERE userId = :userId AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getLatestSerialsForUser(userId: String, limit: Int): List<String>

    /**
     * Room re-emits this list, newest first, after each write to the table.
     */
    @Query("SELECT * FROM sim_activation_records WHERE syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp DESC")
    fun getAllRecords(): Flow<List<SimActivationRecord>>
    
    /**
     * Oldest first, so a sync pass uploads in scan order; isSynced is stored as 0 or 1.
     */
    @Query("SELECT * FROM sim_activation_records WHERE isSynced = 0 AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp ASC")
    fun getUnsyncedRecords(): Flow<List<SimActivationRecord>>
    
    /**
     * A serial whose rows are all hidden gives null.
     */
    @Query("SELECT * FROM sim_activation_records WHERE serial = :serial AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') LIMIT 1")
    suspend fun getRecordBySerial(serial: String): SimActivationRecord?

    @Query("SELECT * FROM sim_activation_records WHERE firestoreId = :firestoreId LIMIT 1")
    suspend fun getRecordByFirestoreId(firestoreId: String): SimActivationRecord?

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE DATE(timestamp/1000, 'unixepoch') = DATE('now') AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    fun getTodayCount(): Flow<Int>
    
    /**
     * startOfWeek is epoch milliseconds; there is no upper bound, so rows stamped later still
     * count.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE timestamp >= :startOfWeek AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    fun getWeeklyCount(startOfWeek: Long): Flow<Int>
    
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE timestamp >= :startOfMonth AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    fun getMonthlyCount(startOfMonth: Long): Flow<Int>
    
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE isSynced = 0 AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    fun getPendingCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE userId = :userId AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    suspend fun getLocalRecordCountForUser(userId: String): Int

    /**
     * Both markAsFailedDuplicate and markAsManuallyDeleted set failed_duplicate, so this counts
     * the two together.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus = 'failed_duplicate'")
    suspend fun getManuallyDeletedCount(): Int

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus = 'failed_old_data'")
    suspend fun getFailedOldDataCount(): Int

    /**
     * Returns the id Room assigns to the new row.
     */
    @Insert
    suspend fun insertRecord(record: SimActivationRecord): Long
    
    /**
     * Returns the number of rows changed, 0 when no row has the record's primary key.
     */
    @Update
    suspend fun updateRecord(record: SimActivationRecord): Int
    
    @Delete
    suspend fun deleteRecord(record: SimActivationRecord): Int
    
    /**
     * Sets isSynced and syncStatus together, so the row leaves getUnsyncedRecords and
     * getPendingCount and keeps its Firestore id for getRecordByFirestoreId.
     */
    @Query("UPDATE sim_activation_records SET isSynced = 1, firestoreId = :firestoreId, syncStatus = 'synced' WHERE id = :localId")
    suspend fun markAsSynced(localId: Long, firestoreId: String): Int

    @Query("UPDATE sim_activation_records SET syncStatus = 'failed_duplicate' WHERE id = :localId")
    suspend fun markAsFailedDuplicate(localId: Long): Int

    /**
     * Matches by serial, so every row with that serial is hidden at once.
     */
    @Query("UPDATE sim_activation_records SET syncStatus = 'failed_duplicate' WHERE serial = :serial")
    suspend fun markAsManuallyDeleted(serial: String): Int

    @Query("UPDATE sim_activation_records SET syncStatus = 'failed_old_data' WHERE id = :localId")
    suspend fun markAsFailedOldData(localId: Long): Int

    @Query("DELETE FROM sim_activation_records WHERE syncStatus = 'failed_duplicate'")
    suspend fun deleteAllFailedDuplicates(): Int

    @Query("DELETE FROM sim_activation_records WHERE syncStatus = 'failed_old_data'")
    suspend fun deleteAllFailedOldData(): Int
    
    /**
     * Unsynced rows older than the cutoff stay, unlike deleteOldRecords, which removes them too.
     */
    @Query("DELETE FROM sim_activation_records WHERE isSynced = 1 AND timestamp < :cutoffTime")
    suspend fun deleteOldSyncedRecords(cutoffTime: Long): Int
    
    @Query("DELETE FROM sim_activation_records WHERE timestamp < :cutoffTime")
    suspend fun deleteOldRecords(cutoffTime: Long): Int
    
    @Query("DELETE FROM sim_activation_records WHERE timestamp < :sessionTime")
    suspend fun deleteRecordsBeforeSession(sessionTime: Long): Int
    
    /**
     * DataSyncService.cleanupLocalDatabase calls this so that local counts cover only the
     * signed-in user.
     */
    @Query("DELETE FROM sim_activation_records WHERE userId != :currentUserId")
    suspend fun deleteRecordsFromOtherUsers(currentUserId: String): Int
    
    @Query("DELETE FROM sim_activation_records WHERE userId = :userId")
    suspend fun deleteAllRecordsForUser(userId: String): Int
    
    /**
     * Counts the rows that deleteOldSyncedRecords would remove for the same cutoff.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE isSynced = 1 AND timestamp < :cutoffTime")
    suspend fun getOldSyncedRecordsCount(cutoffTime: Long): Int
    
    /**
     * Unlike getTotalRecordsCount, hidden rows are counted here.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE timestamp < :cutoffTime")
    suspend fun getOldRecordsCount(cutoffTime: Long): Int

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    suspend fun getTotalRecordsCount(): Int
}
