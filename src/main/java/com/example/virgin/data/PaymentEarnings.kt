/*
 * Immutable record of bank details, the last payment, and work and earnings totals.
 */
package com.example.virgin.data

/**
 * Every field has a default, so no-argument construction works.
 */
data class PaymentEarnings(
    val bankName: String = "",
    val accountNumber: String = "",
    val lastPaymentDate: String = "",
    val lastPaymentAmount: Double = 0.0,
    val daysWorked: Int = 0,
    val totalDistance: Double = 0.0,
    val fuelReimbursement: Double = 0.0,
    val netEarnings: Double = 0.0
)
