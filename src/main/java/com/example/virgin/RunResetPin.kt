/*
 * Clears a BA's stored PIN hash in the Firestore users collection, stamps the update time, and
 * reports the result with a toast.
 */
package com.example.virgin

import android.widget.Toast
import kotlinx.coroutines.tasks.await

// ---------- Reset PIN ----------
private suspend fun TeamLeaderDashboardActivity.runResetPin(baId: String) {
    try {
        // update() writes only these two fields and fails if no document has this baId, which
        // sends control to the catch branch.
        db.collection("users")
            .document(baId)
            .update(
                "pinHash", "",
                "updatedAt", System.currentTimeMillis()
            ).await()
        // Runs only after await() resolves, so success is shown only once the write has completed.
        Toast.makeText(
            this,
            "PIN reset successfully",
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        // Shows the exception message with the longer toast duration.
        Toast.makeText(
            this,
            "Error resetting PIN: ${e.message}",
            Toast.LENGTH_LONG
        ).show()
    }
}
