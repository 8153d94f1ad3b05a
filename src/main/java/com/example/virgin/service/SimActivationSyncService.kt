package com.example.virgin.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.managers.OfflineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Uploads the SIM activations saved offline to scan_activations and marks them synced in Room.
 * startPeriodicSync runs one pass at once and repeats it through SimActivationSyncReceiver.
 */
class SimActivationSyncService : Service() {

    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceScope.launch {
            try {
                syncPendingActivations(this@SimActivationSyncService)
            } finally {
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
    }

    companion object {
        private const val SYNC_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES
        private const val SYNC_REQUEST_CODE = 1004

        /**
         * The alarm is replaced, not added, when this runs again.
         */
        @JvmStatic
        fun startPeriodicSync(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                SYNC_REQUEST_CODE,
                Intent(context, SimActivationSyncReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + SYNC_INTERVAL,
                SYNC_INTERVAL,
                pendingIntent
            )
            context.startService(Intent(context, SimActivationSyncService::class.java))
        }

        /**
         * Runs one pass off the main thread and then calls onDone, for the alarm receiver.
         */
        @JvmStatic
        fun syncInBackground(context: Context, onDone: Runnable) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    syncPendingActivations(context.applicationContext)
                } finally {
                    onDone.run()
                }
            }
        }

        /**
         * A serial already on the server is marked failed_duplicate instead of being overwritten.
         * A failed upload leaves the record unsynced for the next pass. Returns the number
         * uploaded.
         */
        suspend fun syncPendingActivations(context: Context): Int {
            if (!OfflineManager(context).isNetworkAvailable()) return 0
            val repository = SimActivationRepository(context)
            var synced = 0
            for (record in repository.getUnsyncedRecords().first()) {
                try {
                    if (repository.checkFirestoreDuplicate(record.serial)) {
                        repository.markAsFailedDuplicate(record.id)
                    } else if (repository.saveScanActivationOptimized(record)) {
                        repository.markAsSynced(record.id)
                        synced++
                    }
                } catch (e: Exception) {
                    // Left unsynced; the next pass retries it
                }
            }
            return synced
        }
    }
}
