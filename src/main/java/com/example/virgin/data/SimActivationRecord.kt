package com.example.virgin.data

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.example.virgin.utils.TimestampUtils

/**
 * With id left at 0, Room assigns the key on insert. activationDate and timestamp each read the
 * clock when the object is constructed, so the two defaults may differ slightly.
 */
@Entity(tableName = "sim_activation_records")
data class SimActivationRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val serial: String,
    val marketArea: String,
    val userId: String,
    val userName: String,
    val userEmail: String,
    val dealerCode: String,
    val phoneNumber: String,
    val vanShop: String,
    val deviceId: String,
    
    // Additional fields for sync and tracking
    val activationDate: Long = TimestampUtils.getCurrentTimestamp(), // Timestamp when activation was created
    val location: String,
    val dealerName: String,
    val timestamp: Long = TimestampUtils.getCurrentTimestamp(), // Timestamp when record was created
    val isSynced: Boolean = false, // Track if synced to Firestore
    val firestoreId: String? = null, // Firestore document ID
    val syncStatus: String = "pending",
    
    // Location details
    val latitude: Double? = null,
    val longitude: Double? = null
) {
    /**
     * Get formatted activation date for display
     */
    fun getFormattedActivationDate(): String {
        return TimestampUtils.formatActivationDate(activationDate)
    }
    
    /**
     * Check if this record has valid required fields
     */
    fun isValid(): Boolean {
        // Only these nine fields are required. location and dealerName are not checked, and
        // whitespace-only values count as missing.
        return serial.isNotBlank() && 
               marketArea.isNotBlank() && 
               userId.isNotBlank() && 
               userName.isNotBlank() && 
               userEmail.isNotBlank() && 
               dealerCode.isNotBlank() && 
               phoneNumber.isNotBlank() && 
               vanShop.isNotBlank() && 
               deviceId.isNotBlank()
    }
}
