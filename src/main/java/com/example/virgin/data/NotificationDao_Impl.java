/*
 * Implements NotificationDao on Room for the notifications table, whose columns are id, title,
 * message, timestamp and isRead. Every method wraps its SQL in a Callable and hands it to
 * CoroutinesRoom.execute, which runs it and delivers the result through the given Continuation.
 * Writes run inside an explicit transaction that commits only once setTransactionSuccessful is
 * reached, while reads query through DBUtil and map each cursor row to a NotificationEntity.
 * Statements built once in the constructor are shared by all calls and must be released after each
 * use.
 */
package com.example.virgin.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class NotificationDao_Impl implements NotificationDao {
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<NotificationEntity> __deletionAdapterOfNotificationEntity;
    private final EntityInsertionAdapter<NotificationEntity> __insertionAdapterOfNotificationEntity;
    /**
     * The three shared statements hand out reusable compiled statements; every acquire in the
     * methods below is paired with a release in a finally block so the statement goes back even
     * when execution throws.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

    public NotificationDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfNotificationEntity = new EntityInsertionAdapter<NotificationEntity>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid: an
                // entity with id 0 gets the next id, while id 7 is stored as 7. If row 7 already
                // exists, OR ABORT makes the insert fail with a constraint error that propagates
                // out of insert.
                return "INSERT OR ABORT INTO `notifications` (`id`,`title`,`message`,`timestamp`,`isRead`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, NotificationEntity entity) {
                // Bind positions 1 to 5 follow the column list in createQuery; reordering either
                // side would store values in the wrong columns.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getTitle());
                statement.bindString(3, entity.getMessage());
                statement.bindLong(4, entity.getTimestamp());
                // isRead is stored as 1 or 0, which getAll and getUnread read back with a nonzero
                // test.
                statement.bindLong(5, entity.isRead() ? 1L : 0L);
            }
        };
        this.__deletionAdapterOfNotificationEntity = new EntityDeletionOrUpdateAdapter<NotificationEntity>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // Deletion matches on id only; the entity's title, message, timestamp and read
                // flag are ignored.
                return "DELETE FROM `notifications` WHERE `id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, NotificationEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Same effect as the entity deletion adapter but keyed by a raw id, used by
                // deleteById.
                return "DELETE FROM notifications WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // No WHERE clause: every notification row is removed.
                return "DELETE FROM notifications";
            }
        };
        this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Sets only the flag; a row already read is rewritten to the same value without
                // error.
                return "UPDATE notifications SET isRead = 1 WHERE id = ?";
            }
        };
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object insert(final NotificationEntity notificationEntity, Continuation continuation) {
        // The true flag has Room run the callable as a transaction on its coroutine executor; the
        // Long id comes back through the continuation.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() throws Exception {
                NotificationDao_Impl.this.__db.beginTransaction();
                try {
                    // insertAndReturnId yields the new row's id, which is the rowid SQLite picked
                    // when the entity's id was 0.
                    long _result = NotificationDao_Impl.this.__insertionAdapterOfNotificationEntity.insertAndReturnId(notificationEntity);
                    // If the insert throws, this line is skipped, so endTransaction in finally
                    // rolls the insert back instead of committing.
                    NotificationDao_Impl.this.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    NotificationDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object getAll(Continuation continuation) {
        // Zero bind arguments; the pooled query object is released in the callable's finally
        // block, after the cursor closes.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notifications ORDER BY timestamp ASC", 0);
        // false means no transaction is opened for this read, and the cancellation signal lets a
        // cancelled coroutine abort the running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<NotificationEntity>>() {
            @Override // java.util.concurrent.Callable
            public List<NotificationEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(NotificationDao_Impl.this.__db, _statement, false, null);
                try {
                    // Column indices are looked up by name once before the loop; a missing column
                    // throws IllegalArgumentException rather than reading a wrong column.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    // The list is presized to the row count; an empty table yields an empty list,
                    // never null.
                    List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Rows arrive oldest first because of ORDER BY timestamp ASC; any nonzero
                        // isRead value maps to true.
                        _result.add(new NotificationEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfMessage), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfIsRead) != 0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object getUnread(Continuation continuation) {
        // Same mapping as getAll, restricted to rows whose isRead is exactly 0, still ordered
        // oldest first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notifications WHERE isRead = 0 ORDER BY timestamp ASC", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<NotificationEntity>>() {
            @Override // java.util.concurrent.Callable
            public List<NotificationEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(NotificationDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    List<NotificationEntity> _result = new ArrayList<NotificationEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new NotificationEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfMessage), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfIsRead) != 0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object markAsRead(final long id, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The id is bound before the transaction starts; the outer finally releases the
                // statement whether or not the update commits.
                SupportSQLiteStatement _stmt = NotificationDao_Impl.this.__preparedStmtOfMarkAsRead.acquire();
                _stmt.bindLong(1, id);
                try {
                    NotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        // An id with no matching row updates zero rows and completes normally,
                        // returning Unit.
                        _stmt.executeUpdateDelete();
                        NotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        NotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    NotificationDao_Impl.this.__preparedStmtOfMarkAsRead.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object deleteById(final long id, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // Acquire, bind, then release in the outer finally, mirroring markAsRead; deleting
                // an unknown id removes nothing and is not an error.
                SupportSQLiteStatement _stmt = NotificationDao_Impl.this.__preparedStmtOfDeleteById.acquire();
                _stmt.bindLong(1, id);
                try {
                    NotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        NotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        NotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    NotificationDao_Impl.this.__preparedStmtOfDeleteById.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // Nothing to bind; the transaction makes the whole-table delete commit or roll
                // back as one step.
                SupportSQLiteStatement _stmt = NotificationDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                try {
                    NotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        NotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        NotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    NotificationDao_Impl.this.__preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override // com.example.virgin.data.NotificationDao
    public Object delete(final NotificationEntity notificationEntity, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                NotificationDao_Impl.this.__db.beginTransaction();
                try {
                    // handle binds the entity's id through the deletion adapter and runs the
                    // DELETE; only the id needs to match a stored row.
                    NotificationDao_Impl.this.__deletionAdapterOfNotificationEntity.handle(notificationEntity);
                    NotificationDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    NotificationDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * No type converters are needed because every column maps directly to a long, String or int.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
