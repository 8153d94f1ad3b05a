/*
 * Reassigns a stored start-key request to another team leader by writing the new leader's id and
 * name into that request's Firestore document. It then reports the outcome and, on success,
 * reopens the tracking dialog.
 */
package com.example.virgin

import androidx.appcompat.app.AlertDialog
import com.example.virgin.data.TeamLeader
import com.example.virgin.data.UserRequest
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The caller's loading dialog is dismissed on every outcome: success, a reported failure, or an
 * exception thrown while the call is being built.
 */
internal fun StartKeyFragment.changeTeamLeaderForRequest(request: UserRequest, newTeamLeader: TeamLeader, loadingDialog: AlertDialog) {
    try {
        val firestore = FirebaseFirestore.getInstance()
        val requestRef = firestore.collection("start_key_requests")
            .document(request.requestId)

        val updates = mapOf(
            "teamLeaderId" to newTeamLeader.id,
            "teamLeaderName" to newTeamLeader.name
        )

        // update changes only these two fields and leaves the rest of the document as it is.
        requestRef.update(updates)
            .addOnSuccessListener {
                loadingDialog.dismiss()
                showSuccess("Team leader changed successfully!")
                showRequestTrackingDialog() // Refresh the tracking dialog
            }
            .addOnFailureListener { e ->
                loadingDialog.dismiss()
                showError("Failed to change team leader: ${e.message}")
            }

    } catch (e: Exception) {
        loadingDialog.dismiss()
        showError("Error changing team leader: ${e.message}")
    }
}
