package com.example.virgin.data;

import java.util.List;

import kotlin.coroutines.Continuation;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface SimActivationDao {
    
    /**
     * Rows marked failed_duplicate or failed_old_data are excluded here and in every read below,
     * except the two counts that target them and the lookup by firestoreId.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE serial = :serial AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Object checkSerialExists(String serial, Continuation<? super Integer> continuation);

    /**
     * The timestamp is in milliseconds and is divided by 1000 for unixepoch. For example,
     * 1,700,000,000,000 becomes 1,700,000,000 seconds. Both sides are UTC dates, so "today"
     * follows the UTC day.
     */
    @Query("SELECT serial FROM sim_activation_records WHERE userId = :userId AND DATE(timestamp/1000, 'unixepoch') = DATE('now') AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp DESC LIMIT 1")
    Object getLatestSerialForToday(String userId, Continuation<? super String> continuation);

    /**
     * A negative limit returns every matching row.
     */
    @Query("SELECT serial FROM sim_activation_records WHERE userId = :userId AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp DESC LIMIT :limit")
    Object getLatestSerialsForUser(String userId, int limit, Continuation<? super List<String>> continuation);

    @Query("SELECT * FROM sim_activation_records WHERE syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp DESC")
    Flow<List<SimActivationRecord>> getAllRecords();
    
    @Query("SELECT * FROM sim_activation_records WHERE isSynced = 0 AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') ORDER BY timestamp ASC")
    Flow<List<SimActivationRecord>> getUnsyncedRecords();
    
    /**
     * There is no ORDER BY, so when several rows share a serial, which one is returned is not
     * defined.
     */
    @Query("SELECT * FROM sim_activation_records WHERE serial = :serial AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data') LIMIT 1")
    Object getRecordBySerial(String serial, Continuation<? super SimActivationRecord> continuation);

    /**
     * Applies no status filter, so rows marked failed are found too.
     */
    @Query("SELECT * FROM sim_activation_records WHERE firestoreId = :firestoreId LIMIT 1")
    Object getRecordByFirestoreId(String firestoreId, Continuation<? super SimActivationRecord> continuation);

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE DATE(timestamp/1000, 'unixepoch') = DATE('now') AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Flow<Integer> getTodayCount();
    
    /**
     * startOfWeek must be in milliseconds to compare with timestamp. The same applies to
     * startOfMonth.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE timestamp >= :startOfWeek AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Flow<Integer> getWeeklyCount(long startOfWeek);
    
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE timestamp >= :startOfMonth AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Flow<Integer> getMonthlyCount(long startOfMonth);
    
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE isSynced = 0 AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Flow<Integer> getPendingCount();

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE userId = :userId AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Object getLocalRecordCountForUser(String userId, Continuation<? super Integer> continuation);

    /**
     * Counts failed_duplicate, the same status markAsManuallyDeleted writes. Manual deletions and
     * sync duplicates are counted together.
     */
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus = 'failed_duplicate'")
    Object getManuallyDeletedCount(Continuation<? super Integer> continuation);

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus = 'failed_old_data'")
    Object getFailedOldDataCount(Continuation<? super Integer> continuation);

    /**
     * Default conflict handling aborts on a key clash. The returned value is the new row id.
     */
    @Insert
    Object insertRecord(SimActivationRecord record, Continuation<? super Long> continuation);
    
    @Update
    Object updateRecord(SimActivationRecord record, Continuation<? super Integer> continuation);
    
    @Delete
    Object deleteRecord(SimActivationRecord record, Continuation<? super Integer> continuation);
    
    @Query("UPDATE sim_activation_records SET isSynced = 1, firestoreId = :firestoreId, syncStatus = 'synced' WHERE id = :localId")
    Object markAsSynced(long localId, String firestoreId, Continuation<? super Integer> continuation);

    @Query("UPDATE sim_activation_records SET syncStatus = 'failed_duplicate' WHERE id = :localId")
    Object markAsFailedDuplicate(long localId, Continuation<? super Integer> continuation);

    /**
     * Marks every row with this serial, not just one.
     */
    @Query("UPDATE sim_activation_records SET syncStatus = 'failed_duplicate' WHERE serial = :serial")
    Object markAsManuallyDeleted(String serial, Continuation<? super Integer> continuation);

    @Query("UPDATE sim_activation_records SET syncStatus = 'failed_old_data' WHERE id = :localId")
    Object markAsFailedOldData(long localId, Continuation<? super Integer> continuation);

    @Query("DELETE FROM sim_activation_records WHERE syncStatus = 'failed_duplicate'")
    Object deleteAllFailedDuplicates(Continuation<? super Integer> continuation);

    @Query("DELETE FROM sim_activation_records WHERE syncStatus = 'failed_old_data'")
    Object deleteAllFailedOldData(Continuation<? super Integer> continuation);
    
    @Query("DELETE FROM sim_activation_records WHERE isSynced = 1 AND timestamp < :cutoffTime")
    Object deleteOldSyncedRecords(long cutoffTime, Continuation<? super Integer> continuation);
    
    /**
     * Removes old rows whether or not they were synced.
     */
    @Query("DELETE FROM sim_activation_records WHERE timestamp < :cutoffTime")
    Object deleteOldRecords(long cutoffTime, Continuation<? super Integer> continuation);
    
    @Query("DELETE FROM sim_activation_records WHERE timestamp < :sessionTime")
    Object deleteRecordsBeforeSession(long sessionTime, Continuation<? super Integer> continuation);
    
    /**
     * Rows with a NULL userId never satisfy != and are kept.
     */
    @Query("DELETE FROM sim_activation_records WHERE userId != :currentUserId")
    Object deleteRecordsFromOtherUsers(String currentUserId, Continuation<? super Integer> continuation);
    
    @Query("DELETE FROM sim_activation_records WHERE userId = :userId")
    Object deleteAllRecordsForUser(String userId, Continuation<? super Integer> continuation);
    
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE isSynced = 1 AND timestamp < :cutoffTime")
    Object getOldSyncedRecordsCount(long cutoffTime, Continuation<? super Integer> continuation);
    
    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE timestamp < :cutoffTime")
    Object getOldRecordsCount(long cutoffTime, Continuation<? super Integer> continuation);

    @Query("SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus NOT IN ('failed_duplicate', 'failed_old_data')")
    Object getTotalRecordsCount(Continuation<? super Integer> continuation);
}
