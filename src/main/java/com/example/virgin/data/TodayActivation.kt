package com.example.virgin.data

/**
 * Represents a single activation record.
 */
data class TodayActivation(
    val serial: String = "",
    val location: String = "",
    val timestamp: Long = 0L,
    val qualityStatus: String = "",
    val customerName: String = "",
    val customerPhone: String = ""
)
