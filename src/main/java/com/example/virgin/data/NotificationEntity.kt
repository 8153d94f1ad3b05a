package com.example.virgin.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row of the notifications table. With id left at 0, Room assigns the key on insert.
 */
@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isRead: Boolean = false
)
