/*
 * Holds one start-key request: customer details, the team leader, dealer and submitter, and its
 * status with timestamps.
 */
package com.example.virgin.data

/**
 * Every property has a default, so an instance can be built with no arguments; the four nullable
 * ones default to null.
 */
data class StartKeyRequest(
    val requestId: String = "",
    val customerName: String = "",
    val customerId: String = "",
    val customerDob: String = "",
    val phoneNumber: String = "",
    val photoUrl: String? = null,
    val teamLeaderId: String = "",
    val teamLeaderName: String = "",
    val status: String = "",
    val submittedAt: Long = 0,
    val submittedBy: String = "",
    val submittedByPhone: String = "",
    val dealerCode: String = "",
    val dealerName: String = "",
    val simSerial: String? = null,
    val statusUpdatedAt: Long? = null,
    val failureReason: String? = null
)
