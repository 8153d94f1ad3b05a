/*
 * Carries out StartKeyRequestDao's calls on the start_key_requests table of one RoomDatabase. The
 * constructor prepares an adapter or a shared statement for each write. Each write method hands
 * its work to write, which runs it through CoroutinesRoom.execute. Reads go through query, which
 * binds at most one string argument and runs with a cancellation signal. The order of the names in
 * COLUMNS fixes the positions used by the insert, by bindRecord and by readRecords alike.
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
 * Room implementation of StartKeyRequestDao, in the form of OfflineRequestDao_Impl. Every write
 * runs in its own transaction; every read maps the rows through readRecords.
 */
public final class StartKeyRequestDao_Impl implements StartKeyRequestDao {
  /**
   * Any added column must appear here and also in the insert's placeholder count, the update's SET
   * list, bindRecord, and the array size and constructor call in readRecords.
   */
  private static final String COLUMNS = "`requestId`,`customerName`,`customerId`,`customerDob`,`phoneNumber`,`photoUrl`,`teamLeaderId`,`teamLeaderName`,`status`,`submittedAt`,`submittedBy`,`submittedByPhone`,`dealerCode`,`dealerName`,`isSynced`,`createdAt`,`simSerial`,`statusUpdatedAt`,`failureReason`";

  /**
   * The database that every adapter, statement, read and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE carries out the REPLACE conflict strategy declared on insertRequest.
   */
  private final EntityInsertionAdapter<StartKeyRequestRecord> __insertionAdapterOfStartKeyRequestRecord;

  /**
   * Updates the row whose requestId matches the entity. UPDATE OR ABORT stops the statement on a
   * constraint conflict.
   */
  private final EntityDeletionOrUpdateAdapter<StartKeyRequestRecord> __updateAdapterOfStartKeyRequestRecord;

  /**
   * Deletes by requestId alone. The entity's other fields play no part.
   */
  private final EntityDeletionOrUpdateAdapter<StartKeyRequestRecord> __deletionAdapterOfStartKeyRequestRecord;

  /**
   * A SharedSQLiteStatement keeps one compiled statement for reuse. Callers must pair each acquire
   * with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldRequests;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsSynced;

  public StartKeyRequestDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStartKeyRequestRecord = new EntityInsertionAdapter<StartKeyRequestRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Nineteen placeholders, one for each name in COLUMNS, filled by bindRecord in the same
        // order.
        return "INSERT OR REPLACE INTO `start_key_requests` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StartKeyRequestRecord entity) {
        bindRecord(statement, entity);
      }
    };
    this.__updateAdapterOfStartKeyRequestRecord = new EntityDeletionOrUpdateAdapter<StartKeyRequestRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // requestId is both set and matched here, so the key column is rewritten with its own
        // value. The statement has 20 placeholders.
        return "UPDATE OR ABORT `start_key_requests` SET `requestId` = ?,`customerName` = ?,`customerId` = ?,`customerDob` = ?,`phoneNumber` = ?,`photoUrl` = ?,`teamLeaderId` = ?,`teamLeaderName` = ?,`status` = ?,`submittedAt` = ?,`submittedBy` = ?,`submittedByPhone` = ?,`dealerCode` = ?,`dealerName` = ?,`isSynced` = ?,`createdAt` = ?,`simSerial` = ?,`statusUpdatedAt` = ?,`failureReason` = ? WHERE `requestId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StartKeyRequestRecord entity) {
        bindRecord(statement, entity);
        // The 20th placeholder is the WHERE key.
        statement.bindString(20, entity.getRequestId());
      }
    };
    this.__deletionAdapterOfStartKeyRequestRecord = new EntityDeletionOrUpdateAdapter<StartKeyRequestRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `start_key_requests` WHERE `requestId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StartKeyRequestRecord entity) {
        // The single placeholder is the key, so a record whose requestId matches no row deletes
        // nothing.
        statement.bindString(1, entity.getRequestId());
      }
    };
    this.__preparedStmtOfDeleteOldRequests = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The cutoff binds as a Long in deleteOldRequests. Every row with a smaller createdAt is
        // removed, whatever its isSynced value.
        return "DELETE FROM start_key_requests WHERE createdAt < ?";
      }
    };
    this.__preparedStmtOfMarkAsSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // One placeholder for the requestId, bound in markAsSynced.
        return "UPDATE start_key_requests SET isSynced = 1 WHERE requestId = ?";
      }
    };
  }

  /**
   * Binds the 19 columns in the order of COLUMNS. Nullable columns get an explicit NULL.
   */
  private static void bindRecord(final SupportSQLiteStatement statement,
      final StartKeyRequestRecord entity) {
    statement.bindString(1, entity.getRequestId());
    statement.bindString(2, entity.getCustomerName());
    statement.bindString(3, entity.getCustomerId());
    statement.bindString(4, entity.getCustomerDob());
    statement.bindString(5, entity.getPhoneNumber());
    bindNullableString(statement, 6, entity.getPhotoUrl());
    statement.bindString(7, entity.getTeamLeaderId());
    statement.bindString(8, entity.getTeamLeaderName());
    statement.bindString(9, entity.getStatus());
    statement.bindLong(10, entity.getSubmittedAt());
    statement.bindString(11, entity.getSubmittedBy());
    statement.bindString(12, entity.getSubmittedByPhone());
    statement.bindString(13, entity.getDealerCode());
    statement.bindString(14, entity.getDealerName());
    // SQLite has no boolean type, so the flag is stored as 1 or 0. The unsynced query relies on
    // this when it tests isSynced = 0.
    statement.bindLong(15, entity.isSynced() ? 1L : 0L);
    statement.bindLong(16, entity.getCreatedAt());
    bindNullableString(statement, 17, entity.getSimSerial());
    // getStatusUpdatedAt returns a boxed Long, so it is checked for null before bindLong unboxes
    // it. Unboxing null would throw.
    if (entity.getStatusUpdatedAt() == null) {
      statement.bindNull(18);
    } else {
      statement.bindLong(18, entity.getStatusUpdatedAt());
    }
    bindNullableString(statement, 19, entity.getFailureReason());
  }

  private static void bindNullableString(final SupportSQLiteStatement statement, final int index,
      final String value) {
    // Nullable text columns get SQL NULL rather than a string.
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /**
   * Columns are resolved by name once, before the loop; getLong returns 0 for NULL, so the
   * nullable columns are checked first.
   */
  private static List<StartKeyRequestRecord> readRecords(final Cursor _cursor) {
    // One slot for each of the 19 names in COLUMNS, in the same order.
    final int[] _index = new int[19];
    // Strips the backticks and splits on commas. For example, "`requestId`,`customerName`" becomes
    // requestId and customerName. getColumnIndexOrThrow then throws if the cursor lacks any of
    // them.
    final String[] _names = COLUMNS.replace("`", "").split(",");
    for (int i = 0; i < _names.length; i++) {
      _index[i] = CursorUtil.getColumnIndexOrThrow(_cursor, _names[i]);
    }
    // The cursor's row count sizes the list up front.
    final List<StartKeyRequestRecord> _result = new ArrayList<StartKeyRequestRecord>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The constructor arguments follow the order of COLUMNS. isSynced is read back as true for
      // any nonzero integer.
      _result.add(new StartKeyRequestRecord(_cursor.getString(_index[0]), _cursor.getString(_index[1]),
          _cursor.getString(_index[2]), _cursor.getString(_index[3]), _cursor.getString(_index[4]),
          _cursor.isNull(_index[5]) ? null : _cursor.getString(_index[5]), _cursor.getString(_index[6]),
          _cursor.getString(_index[7]), _cursor.getString(_index[8]), _cursor.getLong(_index[9]),
          _cursor.getString(_index[10]), _cursor.getString(_index[11]), _cursor.getString(_index[12]),
          _cursor.getString(_index[13]), _cursor.getInt(_index[14]) != 0, _cursor.getLong(_index[15]),
          _cursor.isNull(_index[16]) ? null : _cursor.getString(_index[16]),
          _cursor.isNull(_index[17]) ? null : _cursor.getLong(_index[17]),
          _cursor.isNull(_index[18]) ? null : _cursor.getString(_index[18])));
    }
    return _result;
  }

  /**
   * A null _arg means the SQL has no placeholder, so the query is acquired with 0 arguments.
   * getRequestsByUser passes a userId and gets 1.
   */
  private Object query(final String _sql, final String _arg,
      final Continuation<? super List<StartKeyRequestRecord>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _arg == null ? 0 : 1);
    if (_arg != null) {
      _statement.bindString(1, _arg);
    }
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StartKeyRequestRecord>>() {
      @Override
      @NonNull
      public List<StartKeyRequestRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readRecords(_cursor);
        } finally {
          // Closing the cursor and releasing the statement in finally frees both even when mapping
          // a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Every write passes through here. CoroutinesRoom.execute is told the work runs in a
   * transaction.
   */
  private Object write(final Runnable work, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          work.run();
          // This is reached only when work.run returns normally. If it throws, endTransaction
          // rolls back everything the work did.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertRequest(final StartKeyRequestRecord request,
      final Continuation<? super Unit> $completion) {
    // Inserts the single record through the adapter's INSERT OR REPLACE.
    return write(() -> __insertionAdapterOfStartKeyRequestRecord.insert(request), $completion);
  }

  @Override
  public Object updateRequest(final StartKeyRequestRecord request,
      final Continuation<? super Unit> $completion) {
    // handle returns the number of rows changed, and that number is dropped. Unit is returned
    // either way.
    return write(() -> __updateAdapterOfStartKeyRequestRecord.handle(request), $completion);
  }

  @Override
  public Object deleteRequest(final StartKeyRequestRecord request,
      final Continuation<? super Unit> $completion) {
    // As with the update, the affected-row count is not passed on.
    return write(() -> __deletionAdapterOfStartKeyRequestRecord.handle(request), $completion);
  }

  @Override
  public Object deleteOldRequests(final long timestamp,
      final Continuation<? super Unit> $completion) {
    return write(() -> {
      // The statement is released in finally, so it returns to the shared slot even if the delete
      // throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldRequests.acquire();
      try {
        _stmt.bindLong(1, timestamp);
        _stmt.executeUpdateDelete();
      } finally {
        __preparedStmtOfDeleteOldRequests.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object markAsSynced(final String requestId,
      final Continuation<? super Unit> $completion) {
    return write(() -> {
      // Same acquire-and-release pairing as deleteOldRequests. A requestId that matches no row
      // changes nothing.
      final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsSynced.acquire();
      try {
        _stmt.bindString(1, requestId);
        _stmt.executeUpdateDelete();
      } finally {
        __preparedStmtOfMarkAsSynced.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object getUnsyncedRequests(
      final Continuation<? super List<StartKeyRequestRecord>> $completion) {
    // No argument, so query binds nothing.
    return query("SELECT * FROM start_key_requests WHERE isSynced = 0", null, $completion);
  }

  @Override
  public Object getAllRequests(
      final Continuation<? super List<StartKeyRequestRecord>> $completion) {
    // Rows come back newest submittedAt first.
    return query("SELECT * FROM start_key_requests ORDER BY submittedAt DESC", null, $completion);
  }

  @Override
  public Object getRequestsByUser(final String userId,
      final Continuation<? super List<StartKeyRequestRecord>> $completion) {
    // userId fills the single placeholder that query binds at index 1.
    return query("SELECT * FROM start_key_requests WHERE submittedBy = ? ORDER BY submittedAt DESC", userId, $completion);
  }

  /**
   * The entity uses no TypeConverters, so the list is empty.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
