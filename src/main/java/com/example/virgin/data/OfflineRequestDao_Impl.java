/*
 * Stores and queries offline requests in the SQLite table offline_requests through Room,
 * implementing OfflineRequestDao. Each method passes a Callable and the caller's Continuation to
 * CoroutinesRoom.execute. Writes run inside an explicit transaction, and reads turn cursor rows
 * into OfflineRequestRecord lists. The entity adapters and fixed-SQL statements are built once in
 * the constructor and shared by later calls. A write acquires its statement, binds it, executes it
 * and releases it in a finally block. The queries read 'pending' rows, set 'failed' or a
 * caller-given status, and delete 'synced' rows older than a cutoff.
 */
package com.example.virgin.data;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every public method but getRequiredConverters returns Object and takes a Continuation, so Kotlin
 * callers see them as suspend functions.
 */
public final class OfflineRequestDao_Impl implements OfflineRequestDao {
  /**
   * The one database handle that every adapter, shared statement and query in this class runs
   * against.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole record with INSERT OR REPLACE and is used only by insertRequest.
   */
  private final EntityInsertionAdapter<OfflineRequestRecord> __insertionAdapterOfOfflineRequestRecord;

  /**
   * Rewrites every column of the row whose id matches the entity, and is used only by
   * updateRequest.
   */
  private final EntityDeletionOrUpdateAdapter<OfflineRequestRecord> __updateAdapterOfOfflineRequestRecord;

  /**
   * Shared statements like this one are compiled once and reused: acquire hands out the cached
   * statement and release gives it back for the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRequestStatus;

  private final SharedSQLiteStatement __preparedStmtOfMarkRequestAsFailed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldSyncedRequests;

  public OfflineRequestDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineRequestRecord = new EntityInsertionAdapter<OfflineRequestRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into SQL NULL so the database can pick the key. An id of 5
        // is kept as 5, and OR REPLACE then overwrites any row that conflicts with it.
        return "INSERT OR REPLACE INTO `offline_requests` (`id`,`requestId`,`requestType`,`requestData`,`status`,`createdAt`,`syncedAt`,`errorMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineRequestRecord entity) {
        // Bind positions follow the column list in the query, from 1 for id to 8 for errorMessage.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getRequestId());
        statement.bindString(3, entity.getRequestType());
        statement.bindString(4, entity.getRequestData());
        statement.bindString(5, entity.getStatus());
        statement.bindLong(6, entity.getCreatedAt());
        // syncedAt is a boxed Long that may be null, and bindLong needs a primitive, so null is
        // bound as SQL NULL.
        if (entity.getSyncedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSyncedAt());
        }
        if (entity.getErrorMessage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getErrorMessage());
        }
      }
    };
    this.__updateAdapterOfOfflineRequestRecord = new EntityDeletionOrUpdateAdapter<OfflineRequestRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement instead of replacing rows. The
        // id is also set to itself, so the row keeps its key.
        return "UPDATE OR ABORT `offline_requests` SET `id` = ?,`requestId` = ?,`requestType` = ?,`requestData` = ?,`status` = ?,`createdAt` = ?,`syncedAt` = ?,`errorMessage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineRequestRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getRequestId());
        statement.bindString(3, entity.getRequestType());
        statement.bindString(4, entity.getRequestData());
        statement.bindString(5, entity.getStatus());
        statement.bindLong(6, entity.getCreatedAt());
        if (entity.getSyncedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSyncedAt());
        }
        if (entity.getErrorMessage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getErrorMessage());
        }
        // The ninth parameter is the WHERE key, so an entity whose id has no row changes nothing
        // and raises no error.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateRequestStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameters bind in this order: status at 1, syncedAt at 2, row id at 3.
        final String _query = "UPDATE offline_requests SET status = ?, syncedAt = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRequestAsFailed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The status literal is fixed, so only the message at 1 and the row id at 2 are bound.
        final String _query = "UPDATE offline_requests SET status = 'failed', errorMessage = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldSyncedRequests = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The comparison is strict, and NULL never compares as less. With cutoff 1000, a synced
        // row at 999 is deleted, one at 1000 stays, and one with a null syncedAt stays.
        final String _query = "DELETE FROM offline_requests WHERE status = 'synced' AND syncedAt < ?";
        return _query;
      }
    };
  }

  /**
   * Removes synced rows older than the given timestamp. The true argument runs the Callable as a
   * transactional write.
   */
  @Override
  public Object deleteOldSyncedRequests(final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldSyncedRequests.acquire();
        int _argIndex = 1;
        // The cutoff binds to the only parameter, the syncedAt comparison.
        _stmt.bindLong(_argIndex, timestamp);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is returned by the call but not used.
            _stmt.executeUpdateDelete();
            // Marking success before endTransaction makes it commit. An exception before this line
            // leaves the transaction unmarked, so endTransaction rolls it back.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing in finally returns the shared statement even when the delete throws, so
          // later calls can reuse it.
          __preparedStmtOfDeleteOldSyncedRequests.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns every 'pending' row, oldest createdAt first. An empty table gives an empty list, not
   * null.
   */
  @Override
  public Object getPendingRequests(
      final Continuation<? super List<OfflineRequestRecord>> $completion) {
    final String _sql = "SELECT * FROM offline_requests WHERE status = 'pending' ORDER BY createdAt ASC";
    // The query object comes from a pool sized for 0 bind arguments and is released in the finally
    // block after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal is handed to CoroutinesRoom.execute so cancelling the coroutine can
    // stop the work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument means the read does not run inside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineRequestRecord>>() {
      @Override
      @NonNull
      public List<OfflineRequestRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop. The lookup throws if a
          // column is missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "requestId");
          final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestType");
          final int _cursorIndexOfRequestData = CursorUtil.getColumnIndexOrThrow(_cursor, "requestData");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          // Sizing the list to the cursor's row count avoids growing it while reading.
          final List<OfflineRequestRecord> _result = new ArrayList<OfflineRequestRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OfflineRequestRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpRequestId;
            _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            final String _tmpRequestType;
            _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
            final String _tmpRequestData;
            _tmpRequestData = _cursor.getString(_cursorIndexOfRequestData);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpSyncedAt;
            // Checking isNull first keeps a missing syncedAt as null rather than reading it as a
            // number.
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            // Constructor arguments follow the table's column order, from id to errorMessage.
            _item = new OfflineRequestRecord(_tmpId,_tmpRequestId,_tmpRequestType,_tmpRequestData,_tmpStatus,_tmpCreatedAt,_tmpSyncedAt,_tmpErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the pending rows whose requestType equals the argument. With no ORDER BY, the row
   * order is whatever SQLite returns.
   */
  @Override
  public Object getPendingRequestsByType(final String requestType,
      final Continuation<? super List<OfflineRequestRecord>> $completion) {
    final String _sql = "SELECT * FROM offline_requests WHERE requestType = ? AND status = 'pending'";
    // The pool size here is 1 because the query has one placeholder, the type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, requestType);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineRequestRecord>>() {
      @Override
      @NonNull
      public List<OfflineRequestRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "requestId");
          final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "requestType");
          final int _cursorIndexOfRequestData = CursorUtil.getColumnIndexOrThrow(_cursor, "requestData");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final List<OfflineRequestRecord> _result = new ArrayList<OfflineRequestRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OfflineRequestRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpRequestId;
            _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            final String _tmpRequestType;
            _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
            final String _tmpRequestData;
            _tmpRequestData = _cursor.getString(_cursorIndexOfRequestData);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            _item = new OfflineRequestRecord(_tmpId,_tmpRequestId,_tmpRequestType,_tmpRequestData,_tmpStatus,_tmpCreatedAt,_tmpSyncedAt,_tmpErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Stores one record in a transaction. An id of 0 gets a new key, and a row with a matching key
   * is replaced.
   */
  @Override
  public Object insertRequest(final OfflineRequestRecord request,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineRequestRecord.insert(request);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * requestId here is matched against the id column, not the requestId column, so callers must
   * pass the row key.
   */
  @Override
  public Object markRequestAsFailed(final long requestId, final String errorMessage,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRequestAsFailed.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, errorMessage);
        _argIndex = 2;
        // The error text binds to 1 and the row key to 2, matching the placeholder order.
        _stmt.bindLong(_argIndex, requestId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkRequestAsFailed.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Overwrites all columns of the row with the record's id. The update adapter's handle runs that
   * UPDATE for the single entity.
   */
  @Override
  public Object updateRequest(final OfflineRequestRecord request,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfOfflineRequestRecord.handle(request);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets the status and syncedAt of the row with this id, and a null syncedAt clears the column.
   * For example, status "synced" with syncedAt 5000 makes the row deletable by
   * deleteOldSyncedRequests with a cutoff of 6000.
   */
  @Override
  public Object updateRequestStatus(final long requestId, final String status,
      final Long syncedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRequestStatus.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, status);
        _argIndex = 2;
        // A null syncedAt is bound as SQL NULL, because bindLong cannot take a missing value.
        if (syncedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, syncedAt);
        }
        _argIndex = 3;
        // As in markRequestAsFailed, requestId is compared with the id column.
        _stmt.bindLong(_argIndex, requestId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateRequestStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * The list is empty because every mapped column is a string or a long that the binds and cursor
   * reads handle directly, so no type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
