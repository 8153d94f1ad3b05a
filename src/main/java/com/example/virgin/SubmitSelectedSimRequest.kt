package com.example.virgin

/**
 * Same call as submitSelectedSim; selectedSimSerial is read when invoked.
 */
internal fun StartKeyFragment.submitSelectedSimRequest() {
    // Submit the start key request for the selected SIM
    submitStartKeyRequest(selectedSimSerial)
}
