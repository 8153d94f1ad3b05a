package com.example.virgin.data;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface OfflineRequestDao {
    
    /**
     * Oldest first, so queued requests replay in the order they were created.
     */
    @Query("SELECT * FROM offline_requests WHERE status = 'pending' ORDER BY createdAt ASC")
    Object getPendingRequests(Continuation<? super List<OfflineRequestRecord>> continuation);
    
    @Query("SELECT * FROM offline_requests WHERE requestType = :requestType AND status = 'pending'")
    Object getPendingRequestsByType(String requestType, Continuation<? super List<OfflineRequestRecord>> continuation);
    
    /**
     * A record whose key matches an existing row replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertRequest(OfflineRequestRecord request, Continuation<? super Unit> continuation);
    
    @Update
    Object updateRequest(OfflineRequestRecord request, Continuation<? super Unit> continuation);
    
    @Query("UPDATE offline_requests SET status = :status, syncedAt = :syncedAt WHERE id = :requestId")
    Object updateRequestStatus(long requestId, String status, Long syncedAt, Continuation<? super Unit> continuation);
    
    @Query("UPDATE offline_requests SET status = 'failed', errorMessage = :errorMessage WHERE id = :requestId")
    Object markRequestAsFailed(long requestId, String errorMessage, Continuation<? super Unit> continuation);
    
    /**
     * Rows with a NULL syncedAt never satisfy the comparison, so they are kept.
     */
    @Query("DELETE FROM offline_requests WHERE status = 'synced' AND syncedAt < :timestamp")
    Object deleteOldSyncedRequests(long timestamp, Continuation<? super Unit> continuation);
}
