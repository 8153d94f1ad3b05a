package com.example.virgin.data;

import W3.e_2;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface NotificationDao {
    /**
     * Both reads sort by timestamp ascending, so the oldest rows come first. Rows with equal
     * timestamps have no guaranteed order.
     */
    @Query("SELECT * FROM notifications ORDER BY timestamp ASC")
    Object getAll(e_2 continuation);

    @Query("SELECT * FROM notifications WHERE isRead = 0 ORDER BY timestamp ASC")
    Object getUnread(e_2 continuation);

    @Insert
    Object insert(NotificationEntity notificationEntity, e_2 continuation);

    /**
     * Marking or deleting an id with no row changes nothing and raises no error.
     */
    @Query("UPDATE notifications SET isRead = 1 WHERE id = :id")
    Object markAsRead(long id, e_2 continuation);

    @Query("DELETE FROM notifications WHERE id = :id")
    Object deleteById(long id, e_2 continuation);

    @Query("DELETE FROM notifications")
    Object deleteAll(e_2 continuation);

    @Delete
    Object delete(NotificationEntity notificationEntity, e_2 continuation);
}
