package com.example.virgin.data

/**
 * Represents a team member.
 */
data class TeamMember(
    val idNumber: String = "",
    val name: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val role: String = "",
    val status: String = "Active",
    val todayActivations: Int = 0,
    val monthActivations: Int = 0
)
