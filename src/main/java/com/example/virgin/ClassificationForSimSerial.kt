/*
 * Returns classifyLine's result for the given SIM serial, suspending while it runs.
 */
package com.example.virgin

suspend fun CommissionFragment.classificationForSimSerial(simSerial: String) =
    classifyLine(simSerial)
