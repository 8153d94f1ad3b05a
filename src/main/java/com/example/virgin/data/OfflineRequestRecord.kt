package com.example.virgin.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row of the offline_requests queue. status is 'pending', 'synced' or 'failed'.
 */
@Entity(tableName = "offline_requests")
data class OfflineRequestRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val requestId: String,
    val requestType: String,
    val requestData: String,
    val status: String = "pending",
    val createdAt: Long = System.currentTimeMillis(),
    val syncedAt: Long? = null,
    val errorMessage: String? = null
)
