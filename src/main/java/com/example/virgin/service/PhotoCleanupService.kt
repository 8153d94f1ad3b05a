package com.example.virgin.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Photo Cleanup Service - Marks photos of completed start key requests as processed
 * 
 * This service is designed to run continuously in the background to ensure
 * that photos from all completed requests are marked as processed.
 * 
 * Features:
 * - Finds all completed requests with photos
 * - Marks them as processed
 * - Runs periodic checks every 5 minutes
 * - Runs immediately on start
 */
class PhotoCleanupService : Service() {
    
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the IO dispatcher runs
     * the network awaits off the main thread.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val db = FirebaseFirestore.getInstance()
    private val storage = FirebaseStorage.getInstance()
    
    companion object {
        private const val TAG = "PhotoCleanupService"
        private const val SYNC_INTERVAL_MINUTES = 5L
    }
    
    override fun onCreate() {
        super.onCreate()
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Start periodic sync
        serviceScope.launch {
            // Run immediately on start
            while (isActive) {
                // Catching here keeps the loop alive, so a failed pass still waits the interval
                // and retries.
                try {
                    cleanupCompletedRequestPhotos()
                } catch (e: Exception) {
                    // Cleanup failed
                }
                
                // Wait 5 minutes before next run
                delay(TimeUnit.MINUTES.toMillis(SYNC_INTERVAL_MINUTES))
            }
        }
        
        // After the system kills the service, it recreates it with a null intent. The intent is
        // never read here.
        return START_STICKY // Restart service if killed
    }
    
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope ends the loop at its next delay or await, since both are
        // cancellable.
        serviceScope.cancel()
    }
    
    /**
     * Cleanup photos for completed start key requests
     * Finds all completed requests with photos and marks them as processed
     */
    private suspend fun cleanupCompletedRequestPhotos() {
        try {
            // A != filter also leaves out documents with no photoUrl field at all.
            val completedRequestsQuery = db.collection("start_key_requests")
                .whereEqualTo("status", "completed")
                .whereNotEqualTo("photoUrl", "")
                .get()
            
            val completedRequests = completedRequestsQuery.await().documents
            
            for (requestDoc in completedRequests) {
                val requestId = requestDoc.id
                // A missing or non-string photoUrl skips the document.
                val photoUrl = requestDoc.getString("photoUrl") ?: continue
                
                try {
                    // Check if photo exists in storage
                    val photoRef = storage.reference.child(photoUrl)
                    // photoUrl is treated as a path from the storage root. A missing object makes
                    // this await throw, so the document stays unmarked and is checked again next
                    // pass.
                    val metadata = photoRef.metadata.await()
                    
                    // If photo exists, mark it as processed
                    if (metadata != null) {
                        // The query does not filter on photoProcessed, so already-marked documents
                        // get the same true value written again each pass.
                        requestDoc.reference.update("photoProcessed", true).await()
                    }
                } catch (e: Exception) {
                    // Photo doesn't exist in storage or can't be accessed - skip it
                }
            }
        } catch (e: Exception) {
            // Firestore query failed
            if (e is com.google.firebase.firestore.FirebaseFirestoreException) {
                when (e.code) {
                    com.google.firebase.firestore.FirebaseFirestoreException.Code.OK -> {
                    }
                    else -> {
                    }
                }
            }
        }
    }
    
    /**
     * Simplified cleanup that queries only by status and filters photos in-memory
     */
    private suspend fun trySimpleCleanup() {
        try {
            val simpleQuery = db.collection("start_key_requests")
                .whereEqualTo("status", "completed")
                .get()
            
            val simpleRequests = simpleQuery.await().documents
            
            // Filter photos in-memory
            for (requestDoc in simpleRequests) {
                val requestId = requestDoc.id
                val photoUrl = requestDoc.getString("photoUrl") ?: continue
                
                // This matches the query's != "" filter, applied in memory here.
                if (photoUrl.isEmpty()) continue
                
                try {
                    // Check if photo exists in storage
                    val photoRef = storage.reference.child(photoUrl)
                    val metadata = photoRef.metadata.await()
                    
                    // If photo exists, mark it as processed
                    if (metadata != null) {
                        requestDoc.reference.update("photoProcessed", true).await()
                    }
                } catch (e: Exception) {
                    // Photo doesn't exist in storage or can't be accessed - skip it
                }
            }
        } catch (simpleEx: Exception) {
            // Simplified query failed - skip cleanup
        }
    }
}
