/*
 * Runs TeamLeaderDao's three operations against team_leaders on one RoomDatabase. Both writes go
 * through CoroutinesRoom.execute inside a transaction. The read maps each row of SELECT * into a
 * TeamLeaderRecord by column name. Clearing the table and inserting new leaders are separate calls
 * with separate transactions, so a read between them finds the table empty.
 */
package com.example.virgin.data;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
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
 * Room implementation of TeamLeaderDao, in the form of OfflineRequestDao_Impl.
 */
public final class TeamLeaderDao_Impl implements TeamLeaderDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE carries out the REPLACE strategy declared on insertTeamLeaders.
   */
  private final EntityInsertionAdapter<TeamLeaderRecord> __insertionAdapterOfTeamLeaderRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTeamLeaders;

  public TeamLeaderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeamLeaderRecord = new EntityInsertionAdapter<TeamLeaderRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The six placeholders follow this column list, matching the bind indexes 1 to 6 below.
        return "INSERT OR REPLACE INTO `team_leaders` (`id`,`name`,`phone`,`pendingRequests`,`vanShop`,`lastUpdated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TeamLeaderRecord entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPhone());
        // The integer count binds through bindLong, the only integer binding
        // SupportSQLiteStatement offers.
        statement.bindLong(4, entity.getPendingRequests());
        statement.bindString(5, entity.getVanShop());
        statement.bindLong(6, entity.getLastUpdated());
      }
    };
    // Deletes every row and takes no arguments.
    this.__preparedStmtOfDeleteAllTeamLeaders = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM team_leaders";
      }
    };
  }

  @Override
  public Object insertTeamLeaders(final List<TeamLeaderRecord> teamLeaders,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted inside one transaction. If any insert throws, the batch is
          // rolled back, and an empty list changes nothing.
          __insertionAdapterOfTeamLeaderRecord.insert(teamLeaders);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllTeamLeaders(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins. The outer finally then releases
        // it even if the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTeamLeaders.acquire();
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
          __preparedStmtOfDeleteAllTeamLeaders.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllTeamLeaders(final Continuation<? super List<TeamLeaderRecord>> $completion) {
    // Zero arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM team_leaders", 0);
    // Cancelling the calling coroutine can stop the read through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TeamLeaderRecord>>() {
      @Override
      @NonNull
      public List<TeamLeaderRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is resolved by name once, before the loop. getColumnIndexOrThrow throws if
          // the table lacks one of them.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfPendingRequests = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingRequests");
          final int _cursorIndexOfVanShop = CursorUtil.getColumnIndexOrThrow(_cursor, "vanShop");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // There is no ORDER BY, so the rows come back in no defined order.
          final List<TeamLeaderRecord> _result = new ArrayList<TeamLeaderRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The constructor arguments follow the table's column order, and pendingRequests is
            // read back with getInt.
            _result.add(new TeamLeaderRecord(_cursor.getString(_cursorIndexOfId),
                _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfPhone),
                _cursor.getInt(_cursorIndexOfPendingRequests), _cursor.getString(_cursorIndexOfVanShop),
                _cursor.getLong(_cursorIndexOfLastUpdated)));
          }
          return _result;
        } finally {
          // The cursor and the statement are freed even when building a record throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
