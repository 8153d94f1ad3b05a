/*
 * Records a day's mileage, distance, fuel, expenses, reminders and journey time.
 */
package com.example.virgin.data

/**
 * Defaults permit a no-argument instance.
 */
data class DailyOperations(
    val date: String = "",
    val distanceCovered: Double = 0.0,
    val fuelUsed: Double = 0.0,
    val expenses: Double = 0.0,
    val serviceReminders: Int = 0,
    val startMileage: Int = 0,
    val endMileage: Int = 0,
    val journeyTime: Int = 0
)
