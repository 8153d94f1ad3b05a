/*
 * Submits a start-key request for the SIM serial currently selected on the fragment.
 */
package com.example.virgin

internal fun StartKeyFragment.submitSelectedSim() {
    submitStartKeyRequest(selectedSimSerial)
}
