/*
 * Room access to start_key_requests: requests are stored and listed with the newest submittedAt
 * first, either overall or per submitter. Unsynced ones are read and later flagged synced by
 * requestId.
 */
package com.example.virgin.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface StartKeyRequestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: StartKeyRequestRecord)

    @Query("SELECT * FROM start_key_requests WHERE isSynced = 0")
    suspend fun getUnsyncedRequests(): List<StartKeyRequestRecord>

    @Update
    suspend fun updateRequest(request: StartKeyRequestRecord)
    
    @Delete
    suspend fun deleteRequest(request: StartKeyRequestRecord)

    @Query("SELECT * FROM start_key_requests ORDER BY submittedAt DESC")
    suspend fun getAllRequests(): List<StartKeyRequestRecord>

    @Query("SELECT * FROM start_key_requests WHERE submittedBy = :userId ORDER BY submittedAt DESC")
    suspend fun getRequestsByUser(userId: String): List<StartKeyRequestRecord>
    
    /**
     * Age is judged by createdAt, not by submittedAt, which the listing queries sort on.
     */
    @Query("DELETE FROM start_key_requests WHERE createdAt < :timestamp")
    suspend fun deleteOldRequests(timestamp: Long)
    
    /**
     * Matches on requestId, so each row that carries that value is flagged synced.
     */
    @Query("UPDATE start_key_requests SET isSynced = 1 WHERE requestId = :requestId")
    suspend fun markAsSynced(requestId: String)
}
