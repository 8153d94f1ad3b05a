package com.example.virgin

import android.app.AlertDialog
import android.content.Context
import com.example.virgin.managers.OfflineManager
import com.example.virgin.managers.TeamLeaderManager
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Submits a start key request based on a scanned serial number and shows the relevant dialogs.
 */
suspend fun submitSerialStartKeyRequest(
    context: Context,
    fragment: ScanFragment,
    customerName: String,
    customerId: String,
    customerDob: String,
    phoneNumber: String,
    serial: String,
    dialog: AlertDialog
) {
    // Show loading dialog
    val loadingDialog = AlertDialog.Builder(context)
        .setView(R.layout.dialog_loading_simple)
        .setCancelable(false)
        .create()
    loadingDialog.show()

    // Get dealer info from preferences
    val sharedPref = fragment.requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // Missing dealer values become empty strings and are passed on unchanged.
    val userId = sharedPref.getString("idNumber", "") ?: ""
    val userPhone = sharedPref.getString("phoneNumber", "") ?: ""
    val dealerCode = sharedPref.getString("dealerCode", "") ?: ""
    val dealerName = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE).getString("dealerName", "") ?: ""

    // Fetch team leader at submit time and check before proceeding
    val db = FirebaseFirestore.getInstance()
    val teamLeaderManager = TeamLeaderManager(db)
    val securePrefs = SecurePreferencesManager(context)
    val vanShop = securePrefs.getVanShop()?.trim()?.uppercase() ?: ""
    val allLeaders = teamLeaderManager.loadTeamLeaders()
    // Both sides are trimmed and uppercased, so matching ignores case and surrounding spaces. An
    // empty van/shop never matches, even a leader whose own van/shop is blank.
    val matchingLeaders = allLeaders.filter { it.vanShop.trim().uppercase() == vanShop && vanShop.isNotEmpty() }
    // If several leaders share this van/shop, only the first in the order returned by
    // loadTeamLeaders is used.
    val teamLeader = matchingLeaders.firstOrNull()

    // The loading dialog is not cancelable, so it has to be dismissed before returning. The form
    // dialog stays open on this path.
    if (teamLeader == null) {
        loadingDialog.dismiss()
        StartKeyUtils.showError(context, "No team leader available for your van/shop.")
        return
    }

    // Pass the fetched leader to your offline manager
    val offlineManager = OfflineManager(context)
    val success = offlineManager.submitStartKeyRequest(
        customerName = customerName,
        customerId = customerId,
        customerDob = customerDob,
        phoneNumber = phoneNumber,
        selectedTeamLeader = teamLeader, // Use the just-fetched leader
        currentUserId = userId,
        currentUserPhone = userPhone,
        dealerCode = dealerCode,
        dealerName = dealerName,
        simSerial = serial // Pass serial number to OfflineManager
    )

    // Hide progress
    loadingDialog.dismiss()
    // The form dialog closes whether or not the submission succeeded.
    dialog.dismiss()

    if (success) {
        StartKeyUtils.showSuccess(
            context,
            "Start key request submitted successfully!"
        )
    } else {
        StartKeyUtils.showError(context, "Failed to submit request. Please try again.")
    }
}
