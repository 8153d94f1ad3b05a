/*
 * Handles a tap on a recent activation: it shows an error if a Start Key request for its SIM
 * serial was already submitted, and otherwise opens the request dialog.
 */
package com.example.virgin

import com.example.virgin.data.RecentActivation

class ActivationClickHandler(
    private val fragment: ScanFragment,
    private val activation: RecentActivation
) {
    suspend fun handle() {
        if (!fragment.isAdded || fragment.context == null) return
        val serialNumber = activation.serialNumber
        if (fragment.isSimSerialAlreadyRequested(serialNumber)) {
            // Attachment is checked again because requireContext throws once the fragment is
            // detached.
            if (fragment.isAdded && fragment.context != null) {
                StartKeyUtils.showError(fragment.requireContext(), "A Start Key request for this SIM serial has already been submitted.")
            }
        } else {
            fragment.showStartKeyRequestDialogForSerial(activation.serialNumber)
        }
    }
}
