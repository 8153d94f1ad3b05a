/*
 * Holds driver delivery counts per period, total distance and performance score.
 */
package com.example.virgin.data

data class DriverStats(
    val todayDeliveries: Int = 0,
    val weekDeliveries: Int = 0,
    val monthDeliveries: Int = 0,
    val totalDistance: Double = 0.0,
    val performanceScore: Int = 0
)
