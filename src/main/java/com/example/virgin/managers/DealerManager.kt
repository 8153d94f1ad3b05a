/*
 * Looks up dealers in the Firestore "dealers" collection by their trimmed dealer code and reports
 * results through callbacks rather than return values. Validation also requires status "Active"
 * while the name lookup does not, so an inactive dealer can fail validation yet still have its
 * name shown.
 */
package com.example.virgin.managers

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Dealer Manager
 * Handles dealer validation and information loading
 */
class DealerManager(private val db: FirebaseFirestore) {
    
    /**
     * Validate dealer code with database
     */
    suspend fun validateDealerCode(dealerCode: String, onResult: ((Boolean) -> Unit)? = null) {
        try {
            val query = db.collection("dealers")
                .whereEqualTo("dealerCode", dealerCode.trim())
                .whereEqualTo("status", "Active")
                .get()
                .await()
            
            // Any number of matching documents counts as valid, so duplicate codes still pass.
            val isValid = !query.isEmpty
            onResult?.invoke(isValid)
        } catch (e: Exception) {
            // Query or network errors are reported as invalid; with a null callback the result is
            // dropped.
            onResult?.invoke(false)
        }
    }
    
    /**
     * Load dealer information and display name
     */
    suspend fun loadDealerInfo(dealerCode: String, onResult: (String) -> Unit) {
        try {
            val query = db.collection("dealers")
                .whereEqualTo("dealerCode", dealerCode.trim())
                .get()
                .await()
            
            if (!query.isEmpty) {
                // Only the first match is read when several documents share a code.
                val dealerName = query.documents[0].getString("dealerName") ?: "Unknown Dealer"
                onResult(dealerName)
            } else {
                onResult("Unknown Dealer")
            }
        } catch (e: Exception) {
            onResult("Unknown Dealer")
        }
    }
}
