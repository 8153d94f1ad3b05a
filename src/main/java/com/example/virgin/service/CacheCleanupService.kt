/*
 * Runs one expired-entry sweep of the Firestore cache per start request on a background IO
 * coroutine, then stops itself for that start. The cache manager is created in onCreate, before
 * any start is handled, and the scope is cancelled in onDestroy.
 */
package com.example.virgin.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.example.virgin.data.FirestoreCacheManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CacheCleanupService : Service() {

    private lateinit var cacheManager: FirestoreCacheManager
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        cacheManager = FirestoreCacheManager(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceScope.launch {
            try {
                cacheManager.clearExpiredCache()
            } catch (e: Exception) {
                // Cleanup failures are ignored
            }
            // Stop only once this start's cleanup has finished, as onDestroy cancels the scope
            stopSelf(startId)
        }

        // If the process is killed mid-cleanup the system does not restart the service; only a new
        // start request runs another sweep.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
