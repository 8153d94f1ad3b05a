/*
 * Immutable record of a user's identifiers, device, status and flags; the last five fields default
 * to false or to empty strings.
 */
package com.example.virgin

data class BAUser(
    val docId: String,
    val name: String,
    val idNumber: String,
    val deviceId: String,
    val status: String,
    val imeiUpdated: Boolean = false,
    val idGenerated: Boolean = false,
    val phone: String = "",
    val vanShop: String = "",
    val dealerCode: String = ""
)
