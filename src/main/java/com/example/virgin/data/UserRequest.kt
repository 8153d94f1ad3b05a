/*
 * Holds one customer request as an immutable record; every property has a default, so it can be
 * built with no arguments.
 */
package com.example.virgin.data

/**
 * Unset text fields default to empty strings and times to zero, while photo, SIM serial, status
 * time and failure reason stay null.
 */
data class UserRequest(
    val requestId: String = "",
    val customerName: String = "",
    val customerId: String = "",
    val customerDob: String = "",
    val phoneNumber: String = "",
    val photoUrl: String? = null,
    val teamLeaderId: String = "",
    val teamLeaderName: String = "",
    val status: String = "",
    val submittedAt: Long = 0L,
    val submittedBy: String = "",
    val submittedByPhone: String = "",
    val dealerCode: String = "",
    val dealerName: String = "",
    val simSerial: String? = null,
    val statusUpdatedAt: Long? = null,
    val failureReason: String? = null
)
