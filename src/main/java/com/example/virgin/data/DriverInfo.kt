/*
 * Holds a driver's identity, contact, licence, van shop, start date and account status.
 */
package com.example.virgin.data

/**
 * All values are strings.
 */
data class DriverInfo(
    val driverId: String = "",
    val driverName: String = "",
    val driverPhone: String = "",
    val driverIdNumber: String = "",
    val licenceNumber: String = "",
    val vanShop: String = "",
    val dateStarted: String = "",
    val accountStatus: String = ""
)
