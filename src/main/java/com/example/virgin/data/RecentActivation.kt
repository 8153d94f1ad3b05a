/*
 * One activation record; every field is required, with no defaults.
 */
package com.example.virgin.data

data class RecentActivation(
    val serialNumber: String,
    val baName: String,
    val location: String,
    val timestamp: Long,
    val qualityStatus: String
)
