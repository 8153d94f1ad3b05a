/*
 * Handles Firebase Cloud Messaging events. Each incoming message that has a notification payload
 * or data is saved to the local Room database and then posted as a system notification. Each new
 * token is passed on to be stored in Firestore. onMessageReceived picks the title, body and type,
 * saveNotificationToLocalDb inserts in the background, and showNotification creates the channels,
 * picks one by type and posts a notification that opens MainActivity. A message with neither a
 * notification payload nor data is ignored.
 */
package com.example.virgin

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.room.Room
import com.example.virgin.data.AppDatabase
import com.example.virgin.data.NotificationEntity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FCMService : FirebaseMessagingService() {
    
    /**
     * Channel ids must stay stable, because Android keeps user settings per channel id and a new
     * id becomes a separate channel with default settings.
     */
    companion object {
        private const val CHANNEL_ID = "virgin_notifications"
        private const val CHANNEL_NAME = "BA SCAN Notifications"
        private const val CHANNEL_DESCRIPTION = "Daily encouraging messages and app notifications"
        private const val ADMIN_NOTIFICATIONS_CHANNEL_ID = "admin_notifications"
        private const val TEAM_LEADER_NOTIFICATIONS_CHANNEL_ID = "team_leader_notifications"
        private const val REQUEST_UPDATES_CHANNEL_ID = "request_updates"
    }
    
    /**
     * While the app is in the background, FCM shows notification-payload messages itself without
     * calling this method. Data-only messages reach this method either way.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        
        Log.d("FCMService", "Received message: ${remoteMessage.data}")
        Log.d("FCMService", "Notification: ${remoteMessage.notification?.title} - ${remoteMessage.notification?.body}")
        
        // Get notification content from either format
        val notification = remoteMessage.notification
        // A notification payload wins over data. If both are present, title and body come from the
        // notification and only type is read from data, so type "new_request" still routes to the
        // admin channel.
        if (notification != null) {
            val title = notification.title ?: "BA SCAN"
            val body = notification.body ?: "You have a new message"
            val type = remoteMessage.data["type"] ?: "general"
            
            // Save notification to local database
            saveNotificationToLocalDb(title, body)
            
            // Show notification using type from either source
            showNotification(title, body, type)
        } else if (remoteMessage.data.isNotEmpty()) {
            // Data-only message
            val title = remoteMessage.data["title"] ?: "BA SCAN"
            // Data-only messages carry the body under the key "message", not "body". Missing keys
            // fall back to the same defaults as above.
            val body = remoteMessage.data["message"] ?: "You have a new message"
            val type = remoteMessage.data["type"] ?: "general"
            
            saveNotificationToLocalDb(title, body)
            
            showNotification(title, body, type)
        }
    }
    
    /**
     * Called when FCM issues or rotates this device's token, so the stored copy is replaced each
     * time.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        saveTokenToFirestore(token)
    }
    
    private fun saveTokenToFirestore(token: String) {
        // This is the package's own NotificationManager class, not
        // android.app.NotificationManager, which this file always names in full.
        val notificationManager = NotificationManager(this)
        notificationManager.saveFCMTokenToFirestore(token)
    }
    
    private fun showNotification(title: String, message: String, type: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        
        Log.d("FCMService", "Showing notification: $title - $message (type: $type)")
        
        // Android allows an existing channel to be created again, so calling this before every
        // post makes sure the chosen channel exists on first use.
        createNotificationChannels(notificationManager)
        
        // Determine appropriate channel based on notification type
        val channelId = when (type) {
            "new_request" -> ADMIN_NOTIFICATIONS_CHANNEL_ID
            "request_completed", "request_failed" -> REQUEST_UPDATES_CHANNEL_ID
            "new_team_leader_request" -> TEAM_LEADER_NOTIFICATIONS_CHANNEL_ID
            else -> CHANNEL_ID
        }
        
        Log.d("FCMService", "Using channel: $channelId")
        
        val intent = Intent(this, MainActivity::class.java).apply {
            // Together these flags clear any existing task of the app and start MainActivity fresh
            // when the notification is tapped.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        // Request code 0 with the same intent means every notification shares one PendingIntent.
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        
        val notification = builder.build()
        // The current time in milliseconds, truncated to Int, is used as the id, so each post
        // appears as a new notification instead of replacing an earlier one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
        
        Log.d("FCMService", "Notification sent successfully")
    }
    
    private fun createNotificationChannels(notificationManager: android.app.NotificationManager) {
        // Channels exist only from API 26. On older versions nothing is created, and the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Main channel
            val mainChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = CHANNEL_DESCRIPTION
                enableLights(true)
                enableVibration(true)
            }
            
            // Admin notifications channel
            val adminChannel = NotificationChannel(
                ADMIN_NOTIFICATIONS_CHANNEL_ID,
                "Admin Notifications",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "New leave requests and system alerts"
                enableLights(true)
                enableVibration(true)
            }
            
            // Team leader notifications channel
            val teamLeaderChannel = NotificationChannel(
                TEAM_LEADER_NOTIFICATIONS_CHANNEL_ID,
                "Team Leader Notifications",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Request approvals and notifications"
                enableLights(true)
                enableVibration(true)
            }
            
            // Request updates channel
            val requestUpdatesChannel = NotificationChannel(
                REQUEST_UPDATES_CHANNEL_ID,
                "Request Updates",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Request completion and failure updates"
                enableLights(true)
                enableVibration(true)
            }
            
            notificationManager.createNotificationChannel(mainChannel)
            notificationManager.createNotificationChannel(adminChannel)
            notificationManager.createNotificationChannel(teamLeaderChannel)
            notificationManager.createNotificationChannel(requestUpdatesChannel)
        }
    }

    private fun saveNotificationToLocalDb(title: String, message: String) {
        // The app's one database, where MainTabActivity reads the unread notifications.
        val db = AppDatabase.getDatabase(applicationContext)
        // GlobalScope.launch runs on Dispatchers.Default, off the main thread, where Room rejects
        // queries by default. The insert is not awaited, so the notification is shown without
        // waiting for it.
        GlobalScope.launch {
            db.notificationDao().insert(
                NotificationEntity(
                    title = title,
                    message = message
                )
            )
        }
    }
}
