/*
 * Passes the SIM serial straight to classifyLine and returns whatever it yields.
 */
package com.example.virgin

suspend fun CommissionFragment.todayClassificationForSimSerial(simSerial: String) =
    classifyLine(simSerial)
