/*
 * Immutable vehicle record; every field defaults to empty or zero, allowing no-argument
 * construction.
 */
package com.example.virgin.data

data class VehicleInfo(
    val license: String = "",
    val lastService: String = "",
    val nextService: String = "",
    val currentMileage: Int = 0,
    val oilChangeDue: Int = 0,
    val tireRotationDue: Int = 0,
    val brakeCheckDue: Int = 0
)
