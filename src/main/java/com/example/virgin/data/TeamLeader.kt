/*
 * Plain data holder for a team leader, with every field defaulting to empty or zero.
 */
package com.example.virgin.data

data class TeamLeader(
    val id: String = "",
    val name: String = "",
    val phone: String = "",
    val pendingRequests: Int = 0,
    val vanShop: String = ""
)
