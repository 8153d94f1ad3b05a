/*
 * Room queries on the notifications table: reads come oldest first by timestamp, and rows are
 * marked read or removed by id, singly or all at once.
 */
package com.example.virgin.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notifications ORDER BY timestamp ASC")
    suspend fun getAll(): List<NotificationEntity>

    /**
     * isRead is stored as 0 or 1, so 0 picks the unread rows.
     */
    @Query("SELECT * FROM notifications WHERE isRead = 0 ORDER BY timestamp ASC")
    suspend fun getUnread(): List<NotificationEntity>

    @Insert
    suspend fun insert(notificationEntity: NotificationEntity): Long

    @Query("UPDATE notifications SET isRead = 1 WHERE id = :id")
    suspend fun markAsRead(id: Long)

    @Query("DELETE FROM notifications WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM notifications")
    suspend fun deleteAll()

    @Delete
    suspend fun delete(notificationEntity: NotificationEntity)
}
