/*
 * Plain record of one activation; the adapter reads timestamp as epoch milliseconds.
 */
package com.example.virgin

data class MonthlyActivation(
    val serial: String,
    val baName: String,
    val baId: String,
    val location: String,
    val timestamp: Long,
    val reviewStatus: String,
    val activationDate: String
)
