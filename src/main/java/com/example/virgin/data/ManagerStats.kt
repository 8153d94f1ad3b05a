package com.example.virgin.data

/**
 * The manager dashboard's figures; with no arguments every count is zero.
 */
data class ManagerStats(
    val todayActivations: Int = 0,
    val todayTarget: Int = 0,
    val monthActivations: Int = 0,
    val monthTarget: Int = 0,
    val activeVanShops: Int = 0,
    val activeBAs: Int = 0
)
