/*
 * Implements SimActivationDao on Room by routing every method through four helpers, each given SQL
 * text and positional arguments. read runs a one-shot query and maps the cursor with one of the
 * Mapper constants. observe returns a Flow that reruns its query whenever sim_activation_records
 * is invalidated. update compiles a statement and runs it in a transaction, and write wraps an
 * entity adapter call in one. The column order in bindRecord, COLUMNS and the insert and update
 * SQL must stay aligned, or values land in the wrong columns.
 */
package com.example.virgin.data;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of SimActivationDao, in the form of OfflineRequestDao_Impl. Reads go through
 * read(), writes through update() in their own transaction, and the Flow reads are re-run whenever
 * sim_activation_records changes.
 */
public final class SimActivationDao_Impl implements SimActivationDao {
  /**
   * LIVE begins with " AND", so it must follow a WHERE condition. Queries with no other condition
   * use "WHERE 1 = 1" for this reason.
   */
  private static final String LIVE = " AND syncStatus NOT IN ('failed_duplicate', 'failed_old_data')";

  /**
   * Flows are invalidated only by changes to the tables listed here.
   */
  private static final String[] TABLES = new String[] {"sim_activation_records"};

  /**
   * Maps an open cursor to a result. The cursor is closed by reader afterwards, not by the mapper.
   */
  private interface Mapper<T> {
    T map(Cursor cursor);
  }

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SimActivationRecord> __insertionAdapterOfSimActivationRecord;

  private final EntityDeletionOrUpdateAdapter<SimActivationRecord> __updateAdapterOfSimActivationRecord;

  private final EntityDeletionOrUpdateAdapter<SimActivationRecord> __deletionAdapterOfSimActivationRecord;

  public SimActivationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSimActivationRecord = new EntityInsertionAdapter<SimActivationRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new row id. OR ABORT fails on a
        // key clash.
        return "INSERT OR ABORT INTO `sim_activation_records` (`id`,`serial`,`marketArea`,`userId`,`userName`,`userEmail`,`dealerCode`,`phoneNumber`,`vanShop`,`deviceId`,`activationDate`,`location`,`dealerName`,`timestamp`,`isSynced`,`firestoreId`,`syncStatus`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SimActivationRecord entity) {
        bindRecord(statement, entity);
      }
    };
    this.__updateAdapterOfSimActivationRecord = new EntityDeletionOrUpdateAdapter<SimActivationRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // All 19 columns are set, including id, and the row is matched on id by the 20th
        // placeholder. Both take the same getId(), so the key never changes. If no row has that
        // id, nothing is updated and handle reports 0.
        return "UPDATE OR ABORT `sim_activation_records` SET `id` = ?,`serial` = ?,`marketArea` = ?,`userId` = ?,`userName` = ?,`userEmail` = ?,`dealerCode` = ?,`phoneNumber` = ?,`vanShop` = ?,`deviceId` = ?,`activationDate` = ?,`location` = ?,`dealerName` = ?,`timestamp` = ?,`isSynced` = ?,`firestoreId` = ?,`syncStatus` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SimActivationRecord entity) {
        bindRecord(statement, entity);
        // The 20th placeholder is the WHERE id that follows the 19 SET values.
        statement.bindLong(20, entity.getId());
      }
    };
    this.__deletionAdapterOfSimActivationRecord = new EntityDeletionOrUpdateAdapter<SimActivationRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows are matched by id alone; the record's other fields don't matter.
        return "DELETE FROM `sim_activation_records` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SimActivationRecord entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  /**
   * Binds the 19 columns in table order. Nullable columns get an explicit NULL.
   */
  private static void bindRecord(final SupportSQLiteStatement statement,
      final SimActivationRecord entity) {
    // A new record's id of 0 becomes NULL through nullif in the insert SQL, so SQLite assigns the
    // key.
    statement.bindLong(1, entity.getId());
    statement.bindString(2, entity.getSerial());
    statement.bindString(3, entity.getMarketArea());
    statement.bindString(4, entity.getUserId());
    statement.bindString(5, entity.getUserName());
    statement.bindString(6, entity.getUserEmail());
    statement.bindString(7, entity.getDealerCode());
    statement.bindString(8, entity.getPhoneNumber());
    statement.bindString(9, entity.getVanShop());
    statement.bindString(10, entity.getDeviceId());
    statement.bindLong(11, entity.getActivationDate());
    statement.bindString(12, entity.getLocation());
    statement.bindString(13, entity.getDealerName());
    statement.bindLong(14, entity.getTimestamp());
    // The boolean is stored as 1 or 0 and read back in RECORDS as getInt != 0.
    statement.bindLong(15, entity.isSynced() ? 1L : 0L);
    if (entity.getFirestoreId() == null) {
      statement.bindNull(16);
    } else {
      statement.bindString(16, entity.getFirestoreId());
    }
    statement.bindString(17, entity.getSyncStatus());
    if (entity.getLatitude() == null) {
      statement.bindNull(18);
    } else {
      statement.bindDouble(18, entity.getLatitude());
    }
    if (entity.getLongitude() == null) {
      statement.bindNull(19);
    } else {
      statement.bindDouble(19, entity.getLongitude());
    }
  }

  /**
   * Same order as the SimActivationRecord constructor arguments in RECORDS. Columns are looked up
   * by name, so the order of SELECT * results doesn't matter.
   */
  private static final String[] COLUMNS = {"id", "serial", "marketArea", "userId", "userName",
      "userEmail", "dealerCode", "phoneNumber", "vanShop", "deviceId", "activationDate", "location",
      "dealerName", "timestamp", "isSynced", "firestoreId", "syncStatus", "latitude", "longitude"};

  private static final Mapper<List<SimActivationRecord>> RECORDS = _cursor -> {
    final int[] c = new int[COLUMNS.length];
    for (int i = 0; i < c.length; i++) {
      // Throws if a column is missing, so RECORDS works only on queries that return every column,
      // as the SELECT * reads here do.
      c[i] = CursorUtil.getColumnIndexOrThrow(_cursor, COLUMNS[i]);
    }
    final List<SimActivationRecord> _result = new ArrayList<SimActivationRecord>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The nullable columns (firestoreId, latitude and longitude) are checked with isNull first,
      // so SQL NULL becomes Java null and not 0.
      _result.add(new SimActivationRecord(_cursor.getLong(c[0]), _cursor.getString(c[1]),
          _cursor.getString(c[2]), _cursor.getString(c[3]), _cursor.getString(c[4]),
          _cursor.getString(c[5]), _cursor.getString(c[6]), _cursor.getString(c[7]),
          _cursor.getString(c[8]), _cursor.getString(c[9]), _cursor.getLong(c[10]),
          _cursor.getString(c[11]), _cursor.getString(c[12]), _cursor.getLong(c[13]),
          _cursor.getInt(c[14]) != 0, _cursor.isNull(c[15]) ? null : _cursor.getString(c[15]),
          _cursor.getString(c[16]), _cursor.isNull(c[17]) ? null : _cursor.getDouble(c[17]),
          _cursor.isNull(c[18]) ? null : _cursor.getDouble(c[18])));
    }
    return _result;
  };

  private static final Mapper<SimActivationRecord> FIRST_RECORD = _cursor -> {
    // Maps every row and keeps the first. Callers use LIMIT 1, so there is at most one row.
    final List<SimActivationRecord> _list = RECORDS.map(_cursor);
    return _list.isEmpty() ? null : _list.get(0);
  };

  /**
   * Yields 0 when there is no row or the value is NULL; COUNT(*) itself always returns one row.
   */
  private static final Mapper<Integer> COUNT =
      _cursor -> _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : 0;

  /**
   * Yields null when there is no row, for example when the user has no serial dated today.
   */
  private static final Mapper<String> FIRST_STRING =
      _cursor -> _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;

  private static final Mapper<List<String>> STRINGS = _cursor -> {
    final List<String> _result = new ArrayList<String>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Only the first result column is read, so the query must select the string first.
      _result.add(_cursor.getString(0));
    }
    return _result;
  };

  /**
   * Arguments are bound by position; a Number binds as a long, anything else as a string.
   */
  private static RoomSQLiteQuery acquire(final String _sql, final Object... args) {
    // Placeholders are filled in argument order. For example, getLatestSerialsForUser passes
    // userId and then limit, so ?1 is bound as a string and the int limit as a long in ?2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof Number) {
        _statement.bindLong(i + 1, ((Number) args[i]).longValue());
      } else {
        _statement.bindString(i + 1, (String) args[i]);
      }
    }
    return _statement;
  }

  /**
   * release is true for one-shot reads, which return the pooled query after a single run. Flows
   * pass false because each rerun reuses the same bound query.
   */
  private <T> Callable<T> reader(final RoomSQLiteQuery _statement, final Mapper<T> mapper,
      final boolean release) {
    return new Callable<T>() {
      @Override
      public T call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return mapper.map(_cursor);
        } finally {
          // The cursor is closed even when the mapper throws.
          _cursor.close();
          if (release) {
            _statement.release();
          }
        }
      }
    };
  }

  private <T> Object read(final Mapper<T> mapper, final Continuation<? super T> $completion,
      final String _sql, final Object... args) {
    // Runs outside a transaction. The cancellation signal lets a cancelled coroutine stop the
    // query. The Object return is how a Kotlin suspend function appears from Java: either the
    // result or a suspension marker.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(),
        reader(acquire(_sql, args), mapper, true), $completion);
  }

  /**
   * The query stays acquired for the life of the Flow, which re-runs it on every table change.
   */
  private <T> Flow<T> observe(final Mapper<T> mapper, final String _sql, final Object... args) {
    // Arguments are bound once when the Flow is created, so a new week or month start needs a new
    // Flow.
    return CoroutinesRoom.createFlow(__db, false, TABLES, reader(acquire(_sql, args), mapper, false));
  }

  private Object update(final Continuation<? super Integer> $completion, final String _sql,
      final Object... args) {
    // Passing true runs the work on Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // A fresh statement is compiled on each call. Arguments are bound with the same
        // Number-or-String rule as acquire.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        for (int i = 0; i < args.length; i++) {
          if (args[i] instanceof Number) {
            _stmt.bindLong(i + 1, ((Number) args[i]).longValue());
          } else {
            _stmt.bindString(i + 1, (String) args[i]);
          }
        }
        // setTransactionSuccessful is reached only if the statement succeeds. An exception ends
        // the transaction without it, so the change is rolled back.
        __db.beginTransaction();
        try {
          // For UPDATE and DELETE this returns the number of rows affected, which becomes the
          // method's result.
          final int _count = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _count;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Used for the entity adapter calls, which manage their own statements; this only adds the
   * transaction.
   */
  private <T> Object write(final Callable<T> work, final Continuation<? super T> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<T>() {
      @Override
      public T call() throws Exception {
        __db.beginTransaction();
        try {
          final T _result = work.call();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object checkSerialExists(final String serial, final Continuation<? super Integer> $completion) {
    // Returns a count, not a flag: two live rows with the same serial give 2.
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE serial = ?" + LIVE, serial);
  }

  @Override
  public Object getLatestSerialForToday(final String userId, final Continuation<? super String> $completion) {
    // DATE('now') and the unixepoch conversion are both in UTC.
    return read(FIRST_STRING, $completion, "SELECT serial FROM sim_activation_records WHERE userId = ? AND DATE(timestamp/1000, 'unixepoch') = DATE('now')" + LIVE + " ORDER BY timestamp DESC LIMIT 1", userId);
  }

  @Override
  public Object getLatestSerialsForUser(final String userId, final int limit,
      final Continuation<? super List<String>> $completion) {
    // limit is bound as a long, so -1 returns every matching row.
    return read(STRINGS, $completion, "SELECT serial FROM sim_activation_records WHERE userId = ?" + LIVE + " ORDER BY timestamp DESC LIMIT ?", userId, limit);
  }

  @Override
  public Flow<List<SimActivationRecord>> getAllRecords() {
    // WHERE 1 = 1 only gives LIVE a condition to follow.
    return observe(RECORDS, "SELECT * FROM sim_activation_records WHERE 1 = 1" + LIVE + " ORDER BY timestamp DESC");
  }

  @Override
  public Flow<List<SimActivationRecord>> getUnsyncedRecords() {
    return observe(RECORDS, "SELECT * FROM sim_activation_records WHERE isSynced = 0" + LIVE + " ORDER BY timestamp ASC");
  }

  @Override
  public Object getRecordBySerial(final String serial,
      final Continuation<? super SimActivationRecord> $completion) {
    return read(FIRST_RECORD, $completion, "SELECT * FROM sim_activation_records WHERE serial = ?" + LIVE + " LIMIT 1", serial);
  }

  @Override
  public Object getRecordByFirestoreId(final String firestoreId,
      final Continuation<? super SimActivationRecord> $completion) {
    return read(FIRST_RECORD, $completion, "SELECT * FROM sim_activation_records WHERE firestoreId = ? LIMIT 1", firestoreId);
  }

  @Override
  public Flow<Integer> getTodayCount() {
    return observe(COUNT, "SELECT COUNT(*) FROM sim_activation_records WHERE DATE(timestamp/1000, 'unixepoch') = DATE('now')" + LIVE);
  }

  @Override
  public Flow<Integer> getWeeklyCount(final long startOfWeek) {
    // getMonthlyCount has the same form, with the month start as the bound value.
    return observe(COUNT, "SELECT COUNT(*) FROM sim_activation_records WHERE timestamp >= ?" + LIVE, startOfWeek);
  }

  @Override
  public Flow<Integer> getMonthlyCount(final long startOfMonth) {
    return observe(COUNT, "SELECT COUNT(*) FROM sim_activation_records WHERE timestamp >= ?" + LIVE, startOfMonth);
  }

  @Override
  public Flow<Integer> getPendingCount() {
    // Counts unsynced rows, leaving out those already marked as failed.
    return observe(COUNT, "SELECT COUNT(*) FROM sim_activation_records WHERE isSynced = 0" + LIVE);
  }

  @Override
  public Object getLocalRecordCountForUser(final String userId,
      final Continuation<? super Integer> $completion) {
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE userId = ?" + LIVE, userId);
  }

  @Override
  public Object getManuallyDeletedCount(final Continuation<? super Integer> $completion) {
    // No LIVE filter here, since these are exactly the rows it would exclude.
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus = 'failed_duplicate'");
  }

  @Override
  public Object getFailedOldDataCount(final Continuation<? super Integer> $completion) {
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE syncStatus = 'failed_old_data'");
  }

  @Override
  public Object insertRecord(final SimActivationRecord record,
      final Continuation<? super Long> $completion) {
    // Returns the new row id. Because the insert uses OR ABORT, an existing id makes it throw, and
    // write rolls back the transaction.
    return write(() -> __insertionAdapterOfSimActivationRecord.insertAndReturnId(record), $completion);
  }

  @Override
  public Object updateRecord(final SimActivationRecord record,
      final Continuation<? super Integer> $completion) {
    // Returns the number of rows updated, 0 when the id is not in the table.
    return write(() -> __updateAdapterOfSimActivationRecord.handle(record), $completion);
  }

  @Override
  public Object deleteRecord(final SimActivationRecord record,
      final Continuation<? super Integer> $completion) {
    // Returns the number of rows deleted, 0 or 1 since id is the key.
    return write(() -> __deletionAdapterOfSimActivationRecord.handle(record), $completion);
  }

  @Override
  public Object markAsSynced(final long localId, final String firestoreId,
      final Continuation<? super Integer> $completion) {
    // firestoreId fills the first placeholder and localId the WHERE id, matching the argument
    // order.
    return update($completion, "UPDATE sim_activation_records SET isSynced = 1, firestoreId = ?, syncStatus = 'synced' WHERE id = ?", firestoreId, localId);
  }

  @Override
  public Object markAsFailedDuplicate(final long localId, final Continuation<? super Integer> $completion) {
    return update($completion, "UPDATE sim_activation_records SET syncStatus = 'failed_duplicate' WHERE id = ?", localId);
  }

  @Override
  public Object markAsManuallyDeleted(final String serial, final Continuation<? super Integer> $completion) {
    // Matches by serial, so every row with that serial is marked, synced or not.
    return update($completion, "UPDATE sim_activation_records SET syncStatus = 'failed_duplicate' WHERE serial = ?", serial);
  }

  @Override
  public Object markAsFailedOldData(final long localId, final Continuation<? super Integer> $completion) {
    return update($completion, "UPDATE sim_activation_records SET syncStatus = 'failed_old_data' WHERE id = ?", localId);
  }

  @Override
  public Object deleteAllFailedDuplicates(final Continuation<? super Integer> $completion) {
    // Hard-deletes rows earlier marked failed_duplicate, which includes the manual deletions.
    return update($completion, "DELETE FROM sim_activation_records WHERE syncStatus = 'failed_duplicate'");
  }

  @Override
  public Object deleteAllFailedOldData(final Continuation<? super Integer> $completion) {
    return update($completion, "DELETE FROM sim_activation_records WHERE syncStatus = 'failed_old_data'");
  }

  @Override
  public Object deleteOldSyncedRecords(final long cutoffTime, final Continuation<? super Integer> $completion) {
    // Only rows already synced are removed; unsynced rows are kept whatever their age.
    return update($completion, "DELETE FROM sim_activation_records WHERE isSynced = 1 AND timestamp < ?", cutoffTime);
  }

  @Override
  public Object deleteOldRecords(final long cutoffTime, final Continuation<? super Integer> $completion) {
    return update($completion, "DELETE FROM sim_activation_records WHERE timestamp < ?", cutoffTime);
  }

  @Override
  public Object deleteRecordsBeforeSession(final long sessionTime,
      final Continuation<? super Integer> $completion) {
    // The SQL is identical to deleteOldRecords; only the argument's meaning differs.
    return update($completion, "DELETE FROM sim_activation_records WHERE timestamp < ?", sessionTime);
  }

  @Override
  public Object deleteRecordsFromOtherUsers(final String currentUserId,
      final Continuation<? super Integer> $completion) {
    // Removes other users' rows whether or not they were synced.
    return update($completion, "DELETE FROM sim_activation_records WHERE userId != ?", currentUserId);
  }

  @Override
  public Object deleteAllRecordsForUser(final String userId,
      final Continuation<? super Integer> $completion) {
    return update($completion, "DELETE FROM sim_activation_records WHERE userId = ?", userId);
  }

  @Override
  public Object getOldSyncedRecordsCount(final long cutoffTime,
      final Continuation<? super Integer> $completion) {
    // Uses the same condition as deleteOldSyncedRecords, so it reports how many rows that delete
    // would remove.
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE isSynced = 1 AND timestamp < ?", cutoffTime);
  }

  @Override
  public Object getOldRecordsCount(final long cutoffTime, final Continuation<? super Integer> $completion) {
    // Matches deleteOldRecords and deleteRecordsBeforeSession for the same cutoff.
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE timestamp < ?", cutoffTime);
  }

  @Override
  public Object getTotalRecordsCount(final Continuation<? super Integer> $completion) {
    // Total live rows; failed rows are left out.
    return read(COUNT, $completion, "SELECT COUNT(*) FROM sim_activation_records WHERE 1 = 1" + LIVE);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column is bound and read as a long, double or
    // string.
    return Collections.emptyList();
  }
}
