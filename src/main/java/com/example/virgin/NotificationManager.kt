package com.example.virgin

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.util.Date

/**
 * Utility class to manage FCM token storage in Firestore
 */
class NotificationManager(private val context: Context) {
    
    companion object {
        private const val TAG = "NotificationManager"
    }
    
    private val firestore = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    
    /**
     * Saves FCM token to Firestore under the current user's document
     * Stores as 'fcmToken' field (single token for current device)
     */
    fun saveFCMTokenToFirestore(token: String) {
        // The user document id is the stored "idNumber". With none stored, nothing is written.
        val userId = prefs.getString("idNumber", "") ?: ""
        
        if (userId.isNotEmpty()) {
            val userData = hashMapOf(
                "fcmToken" to token,
                "lastTokenUpdate" to Date()
            )
            
            // Merge creates the document if absent and keeps its other fields, so a user's
            // notificationEnabled choice stays; a missing one reads as enabled.
            firestore.collection("users")
                .document(userId)
                .set(userData, SetOptions.merge())
                .addOnSuccessListener {
                }
                .addOnFailureListener { e ->
                    // Handle failure silently
                }
        }
    }
}
