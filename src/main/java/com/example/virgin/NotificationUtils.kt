/*
 * Reads and writes per-user notification data in the Firestore users collection, with each query
 * made once. Every read reports through an onComplete callback typed Any?, so callers must cast to
 * the map, list, string or boolean each method produces. Failures are turned into empty results,
 * null or false and never reach the caller as errors. The notificationEnabled field is read here
 * with a missing value meaning enabled, and it is written by updateNotificationPreference.
 */
package com.example.virgin

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date

/**
 * Utility class to manage FCM notifications
 */
class NotificationUtils(private val context: Context) {
    
    companion object {
        private const val TAG = "NotificationUtils"
    }
    
    private val firestore = FirebaseFirestore.getInstance()
    
    /**
     * Firestore's not-equal filter also leaves out documents without an fcmToken field. The loop
     * still skips null or empty values, because a token stored as a non-string reads as null.
     * Example: users a="t1" and b="" give {a=t1}.
     */
    fun getAllUsersWithTokens(onComplete: (Any?) -> Unit) {
        firestore.collection("users")
            .whereNotEqualTo("fcmToken", "")
            .get()
            .addOnSuccessListener { documents ->
                val userTokens = mutableMapOf<String, String>()
                for (document in documents) {
                    val token = document.getString("fcmToken")
                    if (!token.isNullOrEmpty()) {
                        userTokens[document.id] = token
                    }
                }
                onComplete(userTokens)
            }
            .addOnFailureListener { e ->
                onComplete(emptyMap<String, String>())
            }
    }

    /**
     * A missing document, a missing field and a failed read all produce null, so the caller cannot
     * tell them apart.
     */
    fun getUserFCMToken(userId: String, onComplete: (Any?) -> Unit) {
        firestore.collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    val token = document.getString("fcmToken")
                    onComplete(token)
                } else {
                    onComplete(null)
                }
            }
            .addOnFailureListener { e ->
                onComplete(null)
            }
    }

    /**
     * Only document IDs are collected, not the tokens themselves; a failure gives an empty list.
     */
    fun getUsersByRole(role: String, onComplete: (Any?) -> Unit) {
        firestore.collection("users")
            .whereEqualTo("role", role)
            .whereNotEqualTo("fcmToken", "")
            .get()
            .addOnSuccessListener { documents ->
                val userIds = mutableListOf<String>()
                for (document in documents) {
                    userIds.add(document.id)
                }
                onComplete(userIds)
            }
            .addOnFailureListener { e ->
                onComplete(emptyList<String>())
            }
    }

    fun isNotificationEnabled(userId: String, onComplete: (Any?) -> Unit) {
        firestore.collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    // An absent field counts as enabled, which matches documents created by a
                    // token merge alone.
                    val enabled = document.getBoolean("notificationEnabled") ?: true
                    onComplete(enabled)
                } else {
                    // A user with no document is treated as opted out.
                    onComplete(false)
                }
            }
            .addOnFailureListener { e ->
                onComplete(false)
            }
    }

    fun updateNotificationPreference(userId: String, enabled: Boolean) {
        val data = hashMapOf(
            "notificationEnabled" to enabled,
            "lastPreferenceUpdate" to Date()
        )
        // update requires the document to exist, so this fails for a user with no document yet,
        // and the failure is ignored.
        firestore.collection("users")
            .document(userId)
            .update(data as Map<String, Any>)
            .addOnFailureListener { e ->
            }
    }
}
