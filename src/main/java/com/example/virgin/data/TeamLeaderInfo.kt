/*
 * Plain data holder for a team leader's profile details, all kept as strings that default to
 * empty.
 */
package com.example.virgin.data

data class TeamLeaderInfo(
    val name: String = "",
    val idNumber: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val location: String = "",
    val dateStarted: String = ""
)
