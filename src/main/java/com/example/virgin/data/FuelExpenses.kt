/*
 * Holds one set of fuel and other expense amounts, a receipt URL and a payment status.
 */
package com.example.virgin.data

/**
 * Every field has a default; totalExpenses is stored as given, not summed here from the other
 * amounts.
 */
data class FuelExpenses(
    val fuelAmount: Double = 0.0,        // Fuel amount
    val fuelReceiptUrl: String = "",     // Fuel receipt photo URL
    val vehicleMaintenance: Double = 0.0,
    val foodRefreshments: Double = 0.0,
    val otherExpenses: Double = 0.0,
    val totalExpenses: Double = 0.0,
    val paymentStatus: String = "Pending"
)
