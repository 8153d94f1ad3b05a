/*
 * Defines the Room database holding SIM activation, start-key request, team leader, offline
 * request and notification tables at schema version 6. It hands out one shared instance per
 * process through getDatabase. The builder registers a chain of migrations so a database on disk
 * at versions 1 through 5 is stepped up one version at a time to 6. Room runs them in order, each
 * seeing the schema the previous one left. Where no registered path applies, the destructive
 * fallback lets Room rebuild the tables and discard their rows.
 */
package com.example.virgin.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version here must equal the end version of the last migration; raising it without adding a
 * matching migration to the builder sends existing installs through the destructive fallback.
 */
@Database(
    entities = [
        SimActivationRecord::class,
        StartKeyRequestRecord::class,
        TeamLeaderRecord::class,
        OfflineRequestRecord::class,
        NotificationEntity::class
    ],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun simActivationDao(): SimActivationDao
    abstract fun startKeyRequestDao(): StartKeyRequestDao
    abstract fun teamLeaderDao(): TeamLeaderDao
    abstract fun offlineRequestDao(): OfflineRequestDao
    abstract fun notificationDao(): NotificationDao

    companion object {
        /**
         * Volatile makes a write to INSTANCE by one thread visible to other threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: the @Volatile read skips the lock once a database exists,
            // and the second read under the lock ensures only one instance is ever built.
            return INSTANCE ?: synchronized(this) {
                // The application context is passed so the singleton does not keep alive whichever
                // Activity or Service called first; the database file is named virgin_database in
                // the app's database directory.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "virgin_database"
                )
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6
                    )
                    .fallbackToDestructiveMigration()
                    .build()
                // INSTANCE is assigned only after build returns, so other threads never see a
                // partly built database.
                INSTANCE = instance
                instance
            }
        }

        /**
         * Upgrading from version 1 drops and recreates four tables, so any rows they held are
         * lost; sim_activation_records is left in place. The column lists must match the entity
         * classes, or Room's schema check fails once the migration finishes.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS start_key_requests")
                database.execSQL("DROP TABLE IF EXISTS team_leaders")
                database.execSQL("DROP TABLE IF EXISTS offline_requests")
                database.execSQL("DROP TABLE IF EXISTS notifications")

                database.execSQL("""
                    CREATE TABLE start_key_requests (
                        requestId TEXT PRIMARY KEY NOT NULL,
                        customerName TEXT NOT NULL,
                        customerId TEXT NOT NULL,
                        customerDob TEXT NOT NULL,
                        phoneNumber TEXT NOT NULL,
                        photoUrl TEXT,
                        teamLeaderId TEXT NOT NULL,
                        teamLeaderName TEXT NOT NULL,
                        status TEXT NOT NULL,
                        submittedAt INTEGER NOT NULL,
                        submittedBy TEXT NOT NULL,
                        submittedByPhone TEXT NOT NULL,
                        dealerCode TEXT NOT NULL,
                        dealerName TEXT NOT NULL,
                        isSynced INTEGER NOT NULL DEFAULT 0,
                        createdAt INTEGER NOT NULL,
                        simSerial TEXT,
                        statusUpdatedAt INTEGER,
                        failureReason TEXT
                    )
                """)

                database.execSQL("""
                    CREATE TABLE team_leaders (
                        id TEXT PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        phone TEXT NOT NULL,
                        pendingRequests INTEGER NOT NULL,
                        lastUpdated INTEGER NOT NULL
                    )
                """)

                // When an insert omits status, the SQL default fills it with 'pending'.
                database.execSQL("""
                    CREATE TABLE offline_requests (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        requestId TEXT NOT NULL,
                        requestType TEXT NOT NULL,
                        requestData TEXT NOT NULL,
                        status TEXT NOT NULL DEFAULT 'pending',
                        createdAt INTEGER NOT NULL,
                        syncedAt INTEGER,
                        errorMessage TEXT
                    )
                """)

                database.execSQL("""
                    CREATE TABLE notifications (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        title TEXT NOT NULL,
                        message TEXT NOT NULL,
                        timestamp INTEGER NOT NULL,
                        isRead INTEGER NOT NULL DEFAULT 0
                    )
                """)
            }
        }

        /**
         * An empty migration still has to be registered so Room has a path from 2 to 3 instead of
         * using the destructive rebuild.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // No schema changes
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The added columns are nullable REAL with no default, so existing rows read back
                // with null latitude and longitude.
                database.execSQL("ALTER TABLE sim_activation_records ADD COLUMN latitude REAL")
                database.execSQL("ALTER TABLE sim_activation_records ADD COLUMN longitude REAL")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // The cutoff is computed once, when the migration runs, and inlined into the SQL. 30L
            // * 24 * 3600 * 1000 is 2,592,000,000 ms, so a migration run at time T updates rows
            // whose timestamp is below T minus that value. The Long literal keeps the product from
            // overflowing Int.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Mark records older than 30 days as failed duplicates
                database.execSQL("""
                    UPDATE sim_activation_records 
                    SET syncStatus = 'failed_duplicate' 
                    WHERE timestamp < ${System.currentTimeMillis() - (30L * 24 * 3600 * 1000)}
                """)
                
                // Add new table for user sessions
                database.execSQL("""
                    CREATE TABLE user_sessions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userId TEXT NOT NULL,
                        loginTime INTEGER NOT NULL,
                        deviceId TEXT NOT NULL,
                        appVersion TEXT NOT NULL
                    )
                """)
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite needs a default to add a NOT NULL column to a table that already has
                // rows; the empty string fills vanShop for every existing team leader row.
                database.execSQL("ALTER TABLE team_leaders ADD COLUMN vanShop TEXT NOT NULL DEFAULT ''")
            }
        }
    }
}
