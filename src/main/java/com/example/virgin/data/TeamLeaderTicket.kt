package com.example.virgin.data

/**
 * Represents a ticket submitted by a Team Leader.
 */
data class TeamLeaderTicket(
    val requestId: String = "",
    val customerName: String = "",
    val customerId: String = "",
    val phoneNumber: String = "",
    val status: String = "",
    val submittedAt: Long = 0L,
    val submittedBy: String = "",
    val submittedByPhone: String = ""
)
