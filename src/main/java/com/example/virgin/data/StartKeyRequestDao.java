package com.example.virgin.data;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface StartKeyRequestDao {

    /**
     * A record whose key matches an existing row replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertRequest(StartKeyRequestRecord request, Continuation<? super Unit> continuation);

    /**
     * There is no ORDER BY, so the order of the returned list is not defined.
     */
    @Query("SELECT * FROM start_key_requests WHERE isSynced = 0")
    Object getUnsyncedRequests(Continuation<? super List<StartKeyRequestRecord>> continuation);

    @Update
    Object updateRequest(StartKeyRequestRecord request, Continuation<? super Unit> continuation);
    
    @Delete
    Object deleteRequest(StartKeyRequestRecord request, Continuation<? super Unit> continuation);

    @Query("SELECT * FROM start_key_requests ORDER BY submittedAt DESC")
    Object getAllRequests(Continuation<? super List<StartKeyRequestRecord>> continuation);

    @Query("SELECT * FROM start_key_requests WHERE submittedBy = :userId ORDER BY submittedAt DESC")
    Object getRequestsByUser(String userId, Continuation<? super List<StartKeyRequestRecord>> continuation);
    
    /**
     * Filters on createdAt while the listings sort by submittedAt. It also removes unsynced
     * requests.
     */
    @Query("DELETE FROM start_key_requests WHERE createdAt < :timestamp")
    Object deleteOldRequests(long timestamp, Continuation<? super Unit> continuation);
    
    /**
     * Matches on the requestId column. An unknown value changes nothing.
     */
    @Query("UPDATE start_key_requests SET isSynced = 1 WHERE requestId = :requestId")
    Object markAsSynced(String requestId, Continuation<? super Unit> continuation);
}
