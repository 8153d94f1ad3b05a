/*
 * Sets up a Room database over five SQLite tables and hands out five DAO objects, each built on
 * first use. createOpenHelper wraps a RoomOpenHelper delegate, which creates, drops, validates and
 * opens the schema, in the SupportSQLiteOpenHelper made by the configured factory. onOpen stores
 * the live connection in mDatabase and starts the invalidation tracker before any user callback
 * runs. The five table names recur in the CREATE and DROP statements, the schema checks,
 * createInvalidationTracker and clearAllTables, so a table change has to be made in every one of
 * these places.
 */
package com.example.virgin.data

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_CALL_OF_CONVERSION_METHOD", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin lazy defaults to synchronized mode, so concurrent first calls to simActivationDao()
   * still build a single SimActivationDao_Impl for this database object, and it is reused
   * afterwards.
   */
  private val _simActivationDao: Lazy<SimActivationDao> = lazy {
    SimActivationDao_Impl(this)
  }

  /**
   * Same lazy pattern as the other DAO fields: one StartKeyRequestDao_Impl per database object,
   * built on first access.
   */
  private val _startKeyRequestDao: Lazy<StartKeyRequestDao> = lazy {
    StartKeyRequestDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  private val _teamLeaderDao: Lazy<TeamLeaderDao> = lazy {
    TeamLeaderDao_Impl(this)
  }

  private val _offlineRequestDao: Lazy<OfflineRequestDao> = lazy {
    OfflineRequestDao_Impl(this)
  }

  /**
   * Builds the open helper that owns the database file; the callback created here decides whether
   * the file is created, validated or destructively rebuilt when it is opened.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 6 passed to Delegate is the schema version; RoomOpenHelper compares it with the version
    // stored in the file to choose between onCreate, migration and validation.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(6) {
      // Runs only for a brand-new file; IF NOT EXISTS keeps each statement harmless if a table
      // already exists.
      public override fun createAllTables(connection: SupportSQLiteDatabase) {
        // id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. firestoreId,
        // latitude and longitude are the only nullable columns here, and onValidateSchema expects
        // exactly that nullability.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sim_activation_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serial` TEXT NOT NULL, `marketArea` TEXT NOT NULL, `userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `userEmail` TEXT NOT NULL, `dealerCode` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `vanShop` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `activationDate` INTEGER NOT NULL, `location` TEXT NOT NULL, `dealerName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `firestoreId` TEXT, `syncStatus` TEXT NOT NULL, `latitude` REAL, `longitude` REAL)")
        // requestId is a TEXT primary key, so inserting a second row with the same requestId
        // breaks the key unless the DAO uses a replace or ignore strategy.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `start_key_requests` (`requestId` TEXT NOT NULL, `customerName` TEXT NOT NULL, `customerId` TEXT NOT NULL, `customerDob` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `photoUrl` TEXT, `teamLeaderId` TEXT NOT NULL, `teamLeaderName` TEXT NOT NULL, `status` TEXT NOT NULL, `submittedAt` INTEGER NOT NULL, `submittedBy` TEXT NOT NULL, `submittedByPhone` TEXT NOT NULL, `dealerCode` TEXT NOT NULL, `dealerName` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `simSerial` TEXT, `statusUpdatedAt` INTEGER, `failureReason` TEXT, PRIMARY KEY(`requestId`))")
        // Keyed by the text id; pendingRequests and lastUpdated are stored as INTEGER and are NOT
        // NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `team_leaders` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `pendingRequests` INTEGER NOT NULL, `vanShop` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // requestId has no UNIQUE constraint here, so several rows may share one requestId and
        // only the autoincrement id tells them apart. syncedAt and errorMessage are the nullable
        // columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `offline_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `requestId` TEXT NOT NULL, `requestType` TEXT NOT NULL, `requestData` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncedAt` INTEGER, `errorMessage` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL)")
        // room_master_table holds the identity hash that RoomOpenHelper reads back on later opens
        // to check that the file matches this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps a single row. The string must be the same as
        // the first string passed to RoomOpenHelper below, or the next open will treat the schema
        // as mismatched.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9bcb427afb946eb32a70513ff838f80')")
      }

      // Used when Room rebuilds the file destructively. All data in the five tables is lost before
      // callbacks are told through onDestructiveMigration.
      public override fun dropAllTables(connection: SupportSQLiteDatabase) {
        connection.execSQL("DROP TABLE IF EXISTS `sim_activation_records`")
        connection.execSQL("DROP TABLE IF EXISTS `start_key_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `team_leaders`")
        connection.execSQL("DROP TABLE IF EXISTS `offline_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `notifications`")
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // failing.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            with(_callback) {
              onDestructiveMigration(connection)
            }
          }
        }
      }

      // Runs after createAllTables on a new file and only forwards the event to registered
      // callbacks.
      public override fun onCreate(connection: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            with(_callback) {
              onCreate(connection)
            }
          }
        }
      }

      // Order matters: the connection and tracker are set up before user onOpen callbacks, so a
      // callback that queries or observes tables already has a working database.
      public override fun onOpen(connection: SupportSQLiteDatabase) {
        mDatabase = connection
        // Sets up change tracking for the five tables named in createInvalidationTracker on this
        // connection.
        internalInitInvalidationTracker(connection)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            with(_callback) {
              onOpen(connection)
            }
          }
        }
      }

      // Runs before any migration step so that FTS sync triggers do not interfere with table
      // changes.
      public override fun onPreMigrate(connection: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(connection)
      }

      // Intentionally empty: there is nothing to restore after a migration for this schema.
      public override fun onPostMigrate(connection: SupportSQLiteDatabase) {
      }

      // Builds the expected layout of each table, reads the actual layout from the file with
      // read(), and compares them. Checks run in a fixed order and stop at the first mismatch, so
      // a failure message names only one table even if several differ.
      public override fun onValidateSchema(connection: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // Initial capacity 19 matches the 19 columns of sim_activation_records.
        val _columnsSimActivationRecord: MutableMap<String, TableInfo.Column> = HashMap(19)
        // Column arguments are name, declared type, NOT NULL flag, primary-key position (1 for the
        // key, 0 otherwise) and default value. For example, id is INTEGER, not null, and first in
        // the primary key.
        _columnsSimActivationRecord.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("serial", TableInfo.Column("serial", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("marketArea", TableInfo.Column("marketArea", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("userName", TableInfo.Column("userName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("userEmail", TableInfo.Column("userEmail", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("dealerCode", TableInfo.Column("dealerCode", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("vanShop", TableInfo.Column("vanShop", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("activationDate", TableInfo.Column("activationDate",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("location", TableInfo.Column("location", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("dealerName", TableInfo.Column("dealerName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // false marks the column nullable; it has to match the absence of NOT NULL on firestoreId
        // in the CREATE statement.
        _columnsSimActivationRecord.put("firestoreId", TableInfo.Column("firestoreId", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("latitude", TableInfo.Column("latitude", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSimActivationRecord.put("longitude", TableInfo.Column("longitude", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Empty foreign-key and index sets: the expected schema declares none for this table.
        val _foreignKeysSimActivationRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSimActivationRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSimActivationRecord: TableInfo = TableInfo("sim_activation_records",
            _columnsSimActivationRecord, _foreignKeysSimActivationRecord, _indicesSimActivationRecord)
        // Reads the table as it actually exists in the opened file, so a file from another schema
        // shows up here even when the version number matches.
        val _existingSimActivationRecord: TableInfo = read(connection, "sim_activation_records")
        // TableInfo equality compares name, columns, foreign keys and indices. A changed type,
        // nullability or primary-key position in any column fails the check.
        if (!_infoSimActivationRecord.equals(_existingSimActivationRecord)) {
          // The message lists the expected layout, then the found layout, so both can be compared
          // when the open fails.
          return RoomOpenHelper.ValidationResult(false, """
              |sim_activation_records(com.example.virgin.data.SimActivationRecord).
              | Expected:
              |""".trimMargin() + _infoSimActivationRecord + """
              |
              | Found:
              |""".trimMargin() + _existingSimActivationRecord)
        }
        // Expected layout of start_key_requests: 19 columns, keyed by requestId at primary-key
        // position 1.
        val _columnsStartKeyRequestRecord: MutableMap<String, TableInfo.Column> = HashMap(19)
        _columnsStartKeyRequestRecord.put("requestId", TableInfo.Column("requestId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("customerName", TableInfo.Column("customerName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("customerId", TableInfo.Column("customerId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("customerDob", TableInfo.Column("customerDob", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("teamLeaderId", TableInfo.Column("teamLeaderId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("teamLeaderName", TableInfo.Column("teamLeaderName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("submittedAt", TableInfo.Column("submittedAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("submittedBy", TableInfo.Column("submittedBy", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("submittedByPhone", TableInfo.Column("submittedByPhone",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("dealerCode", TableInfo.Column("dealerCode", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("dealerName", TableInfo.Column("dealerName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("simSerial", TableInfo.Column("simSerial", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("statusUpdatedAt", TableInfo.Column("statusUpdatedAt",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStartKeyRequestRecord.put("failureReason", TableInfo.Column("failureReason", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStartKeyRequestRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStartKeyRequestRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStartKeyRequestRecord: TableInfo = TableInfo("start_key_requests",
            _columnsStartKeyRequestRecord, _foreignKeysStartKeyRequestRecord,
            _indicesStartKeyRequestRecord)
        val _existingStartKeyRequestRecord: TableInfo = read(connection, "start_key_requests")
        if (!_infoStartKeyRequestRecord.equals(_existingStartKeyRequestRecord)) {
          return RoomOpenHelper.ValidationResult(false, """
              |start_key_requests(com.example.virgin.data.StartKeyRequestRecord).
              | Expected:
              |""".trimMargin() + _infoStartKeyRequestRecord + """
              |
              | Found:
              |""".trimMargin() + _existingStartKeyRequestRecord)
        }
        // Expected layout of team_leaders: six columns, all NOT NULL, with id as the only key
        // column.
        val _columnsTeamLeaderRecord: MutableMap<String, TableInfo.Column> = HashMap(6)
        _columnsTeamLeaderRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamLeaderRecord.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamLeaderRecord.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamLeaderRecord.put("pendingRequests", TableInfo.Column("pendingRequests",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamLeaderRecord.put("vanShop", TableInfo.Column("vanShop", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamLeaderRecord.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTeamLeaderRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTeamLeaderRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTeamLeaderRecord: TableInfo = TableInfo("team_leaders", _columnsTeamLeaderRecord,
            _foreignKeysTeamLeaderRecord, _indicesTeamLeaderRecord)
        val _existingTeamLeaderRecord: TableInfo = read(connection, "team_leaders")
        if (!_infoTeamLeaderRecord.equals(_existingTeamLeaderRecord)) {
          return RoomOpenHelper.ValidationResult(false, """
              |team_leaders(com.example.virgin.data.TeamLeaderRecord).
              | Expected:
              |""".trimMargin() + _infoTeamLeaderRecord + """
              |
              | Found:
              |""".trimMargin() + _existingTeamLeaderRecord)
        }
        // Expected layout of offline_requests: eight columns, with syncedAt and errorMessage
        // nullable.
        val _columnsOfflineRequestRecord: MutableMap<String, TableInfo.Column> = HashMap(8)
        _columnsOfflineRequestRecord.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("requestId", TableInfo.Column("requestId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("requestType", TableInfo.Column("requestType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("requestData", TableInfo.Column("requestData", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("syncedAt", TableInfo.Column("syncedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflineRequestRecord.put("errorMessage", TableInfo.Column("errorMessage", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOfflineRequestRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOfflineRequestRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOfflineRequestRecord: TableInfo = TableInfo("offline_requests",
            _columnsOfflineRequestRecord, _foreignKeysOfflineRequestRecord,
            _indicesOfflineRequestRecord)
        val _existingOfflineRequestRecord: TableInfo = read(connection, "offline_requests")
        if (!_infoOfflineRequestRecord.equals(_existingOfflineRequestRecord)) {
          return RoomOpenHelper.ValidationResult(false, """
              |offline_requests(com.example.virgin.data.OfflineRequestRecord).
              | Expected:
              |""".trimMargin() + _infoOfflineRequestRecord + """
              |
              | Found:
              |""".trimMargin() + _existingOfflineRequestRecord)
        }
        // Expected layout of notifications: five NOT NULL columns; isRead is stored as INTEGER.
        val _columnsNotificationEntity: MutableMap<String, TableInfo.Column> = HashMap(5)
        _columnsNotificationEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEntity.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEntity.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationEntity.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationEntity: TableInfo = TableInfo("notifications",
            _columnsNotificationEntity, _foreignKeysNotificationEntity, _indicesNotificationEntity)
        val _existingNotificationEntity: TableInfo = read(connection, "notifications")
        if (!_infoNotificationEntity.equals(_existingNotificationEntity)) {
          return RoomOpenHelper.ValidationResult(false, """
              |notifications(com.example.virgin.data.NotificationEntity).
              | Expected:
              |""".trimMargin() + _infoNotificationEntity + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationEntity)
        }
        // Reached only when all five tables matched.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "d9bcb427afb946eb32a70513ff838f80", "8bef606e686ea51ba0af1c67eda8d164")
    // The open helper is given the context, the file name from the configuration and the callback
    // above; the factory from the configuration decides which SQLite implementation is used.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
            .callback(_openCallback).build()
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * No shadow tables and no views, so the tracker watches only the five base tables listed here; a
   * new table missing from this list would not trigger observers.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = HashMap(0)
    val _viewTables: MutableMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "sim_activation_records",
        "start_key_requests", "team_leaders", "offline_requests", "notifications")
  }

  /**
   * Empties all five tables but keeps their schema. It must not run on the main thread, and it is
   * enforced below.
   */
  public override fun clearAllTables() {
    // Fails right away on the main thread, before any SQL runs.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // All five DELETEs share one transaction, so a failure in any of them rolls back the others.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `sim_activation_records`")
      _db.execSQL("DELETE FROM `start_key_requests`")
      _db.execSQL("DELETE FROM `team_leaders`")
      _db.execSQL("DELETE FROM `offline_requests`")
      _db.execSQL("DELETE FROM `notifications`")
      // Reached only if every DELETE succeeded; otherwise endTransaction rolls the deletions back.
      super.setTransactionSuccessful()
    } finally {
      // Always closes the transaction, even when a DELETE threw, so the connection is not left
      // inside an open transaction.
      super.endTransaction()
      // Forces a full WAL checkpoint so freed pages move into the main file before VACUUM. The
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction. If the caller still holds an outer
      // transaction, endTransaction above did not finish it, so VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can check that matching converter instances were supplied.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(SimActivationDao::class.java, SimActivationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StartKeyRequestDao::class.java, StartKeyRequestDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class.java, NotificationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TeamLeaderDao::class.java, TeamLeaderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OfflineRequestDao::class.java, OfflineRequestDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: this schema declares no auto-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns an empty list, so no automatic migrations are added here, whatever specs are
       * passed in.
       */
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  /**
   * Each getter returns the lazily created DAO, so repeated calls on one database object return
   * the same instance.
   */
  public override fun simActivationDao(): SimActivationDao = _simActivationDao.value

  public override fun startKeyRequestDao(): StartKeyRequestDao = _startKeyRequestDao.value

  public override fun notificationDao(): NotificationDao = _notificationDao.value

  public override fun teamLeaderDao(): TeamLeaderDao = _teamLeaderDao.value

  public override fun offlineRequestDao(): OfflineRequestDao = _offlineRequestDao.value
}
