package com.example.virgin.data

// Van Shop Data Classes
data class VanShopInfo(
    val vanShop: String = "",
    val driver: DriverInfo? = null,
    val teamLeader: TeamLeaderInfo? = null,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L
)
