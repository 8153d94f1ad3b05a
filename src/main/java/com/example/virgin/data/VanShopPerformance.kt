/*
 * Immutable record of a van shop's staff and activation counts; every field defaults, both
 * statuses to "Active", so it builds with no arguments.
 */
package com.example.virgin.data

data class VanShopPerformance(
    val vanShop: String = "",
    val location: String = "",
    val driver: String = "",
    val teamLeader: String = "",
    val todayActivations: Int = 0,
    val monthActivations: Int = 0,
    val qualityCount: Int = 0,
    val nonQualityCount: Int = 0,
    val flaggedCount: Int = 0,
    val driverStatus: String = "Active",
    val teamLeaderStatus: String = "Active"
)
