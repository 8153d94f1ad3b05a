/*
 * Room access to the offline_requests queue: pending rows are read oldest first, rows are moved to
 * synced or failed by their id, and synced rows older than a cutoff are purged.
 */
package com.example.virgin.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface OfflineRequestDao {
    
    @Query("SELECT * FROM offline_requests WHERE status = 'pending' ORDER BY createdAt ASC")
    suspend fun getPendingRequests(): List<OfflineRequestRecord>
    
    @Query("SELECT * FROM offline_requests WHERE requestType = :requestType AND status = 'pending'")
    suspend fun getPendingRequestsByType(requestType: String): List<OfflineRequestRecord>
    
    /**
     * With REPLACE, inserting a record whose id is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: OfflineRequestRecord)
    
    @Update
    suspend fun updateRequest(request: OfflineRequestRecord)
    
    @Query("UPDATE offline_requests SET status = :status, syncedAt = :syncedAt WHERE id = :requestId")
    suspend fun updateRequestStatus(requestId: Long, status: String, syncedAt: Long?)
    
    @Query("UPDATE offline_requests SET status = 'failed', errorMessage = :errorMessage WHERE id = :requestId")
    suspend fun markRequestAsFailed(requestId: Long, errorMessage: String)
    
    /**
     * A synced row with a null syncedAt never satisfies the comparison in SQL, so it is kept.
     */
    @Query("DELETE FROM offline_requests WHERE status = 'synced' AND syncedAt < :timestamp")
    suspend fun deleteOldSyncedRequests(timestamp: Long)
}
