/*
 * Room entity that stores each start-key request as one row of the start_key_requests table, keyed
 * by its requestId string.
 */
package com.example.virgin.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New records start with isSynced false and createdAt set to the device clock in milliseconds at
 * construction, while simSerial, statusUpdatedAt and failureReason stay null unless given.
 */
@Entity(tableName = "start_key_requests")
data class StartKeyRequestRecord(
    @PrimaryKey
    val requestId: String,
    val customerName: String,
    val customerId: String,
    val customerDob: String,
    val phoneNumber: String,
    val photoUrl: String?,
    val teamLeaderId: String,
    val teamLeaderName: String,
    val status: String,
    val submittedAt: Long,
    val submittedBy: String,
    val submittedByPhone: String,
    val dealerCode: String,
    val dealerName: String,
    val isSynced: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val simSerial: String? = null,
    val statusUpdatedAt: Long? = null,  // Timestamp when status was last updated
    val failureReason: String? = null   // Reason for failure, if any
)
