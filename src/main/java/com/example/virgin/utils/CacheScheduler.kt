/*
 * Keeps one repeating alarm that starts CacheCleanupService every six hours and removes it on
 * request. Both methods build the same PendingIntent from the same request code and service
 * Intent. The system treats them as one, so a cancel in either method removes the alarm that
 * scheduleCacheCleanup set.
 */
package com.example.virgin.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.example.virgin.service.CacheCleanupService

/**
 * Handles scheduling and canceling cache cleanup operations using AlarmManager
 */
object CacheScheduler {

    /**
     * 6 × 3,600,000 ms = 21,600,000 ms, used both as the delay before the first run and as the
     * repeat period.
     */
    private const val CACHE_CLEANUP_INTERVAL = AlarmManager.INTERVAL_HOUR * 6 // 6 hours
    private const val CACHE_CLEANUP_REQUEST_CODE = 1001

    /**
     * Schedule periodic cache cleanup
     */
    fun scheduleCacheCleanup(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, CacheCleanupService::class.java)
        // Calling this again still leaves a single alarm: the matching PendingIntent is cancelled
        // first, and the first run moves a full interval ahead each time.
        val pendingIntent = PendingIntent.getService(
            context,
            CACHE_CLEANUP_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Cancel any existing alarm
        alarmManager.cancel(pendingIntent)

        // Schedule repeating alarm
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + CACHE_CLEANUP_INTERVAL,
            CACHE_CLEANUP_INTERVAL,
            pendingIntent
        )
    }

    /**
     * Cancel scheduled cache cleanup
     */
    fun cancelCacheCleanup(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, CacheCleanupService::class.java)
        val pendingIntent = PendingIntent.getService(
            context,
            CACHE_CLEANUP_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Cancels only because this PendingIntent matches the scheduled one: same request code and
        // an Intent for the same service.
        alarmManager.cancel(pendingIntent)
    }
}
