/*
 * Checks, stores and reads start key requests in Firestore, and lists the users a request can be
 * sent to. loadTeamLeaders and loadUserRequests report through success and failure callbacks,
 * while submitStartKeyRequest is a suspend function that turns any exception into false.
 * submitStartKeyRequest does no checking of its own and only trims the customer fields, so values
 * meet the rules in validateForm only if a caller runs it first. The class keeps no state besides
 * the injected Firestore instance.
 */
package com.example.virgin.managers

import com.example.virgin.data.UserRequest
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.regex.Pattern

class StartKeyRequestManager(private val db: FirebaseFirestore) {
    
    // Generate random alphanumeric string of the given length
    private fun generateRandomString(length: Int): String {
        // Each position picks one of 36 symbols, so an 8-character ID has 36^8, about 2.8
        // trillion, possible values.
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        return (1..length).map { chars.random() }.joinToString("")
    }
    
    // Validate customer name (letters only, non-empty)
    private fun validateCustomerName(name: String): Boolean {
        val clean = name.trim()
        // Whitespace is allowed between letters, so "Mary Ann" passes, while digits, hyphens and
        // apostrophes fail. An all-space name trims to empty and fails because the pattern needs
        // at least one character.
        return Pattern.compile("^[A-Za-z\\s]+$").matcher(clean).matches()
    }
    
    // Validate customer ID number (8 digits)
    private fun validateCustomerId(id: String): Boolean {
        // Non-digits are stripped first, so "1234-5678" counts as 8 digits and passes, while 7 or
        // 9 digits fail.
        val clean = Pattern.compile("[^0-9]").matcher(id).replaceAll("")
        return clean.length == 8
    }
    
    // Validate customer date of birth (format: DD/MM/YYYY)
    private fun validateCustomerDob(dob: String): Boolean {
        // Only the shape is checked, so "99/99/9999" passes. The string is not trimmed here, so a
        // value with surrounding spaces passes the emptiness check in validateForm but fails this
        // one.
        return Pattern.compile("^\\d{2}/\\d{2}/\\d{4}$").matcher(dob).matches()
    }
    
    // Validate phone number (9-12 digits)
    private fun validatePhoneNumber(phone: String): Boolean {
        // Only digits are counted, so spaces, dashes, brackets and a plus sign are ignored: 8
        // digits fail, 9 through 12 pass, and 13 fail.
        val clean = Pattern.compile("[^0-9]").matcher(phone).replaceAll("")
        return clean.length >= 9 && clean.length <= 12
    }
    
    // Load team leaders list
    fun loadTeamLeaders(
        onSuccess: (List<com.example.virgin.data.TeamLeader>) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Query for TEAM_LEADER and DRIVER roles excluding MANAGERS, with Granted start key and Active account status
        db.collection("users")
            .whereIn("role", listOf("TEAM_LEADER", "DRIVER"))
            .whereEqualTo("startkey", "Granted")
            .whereEqualTo("accountStatus", "Active")
            .get()
            .addOnSuccessListener { querySnapshot ->
                val leaders = querySnapshot.mapNotNull { document ->
                    val role = document.getString("role") ?: ""
                    // Exclude MANAGERS
                    if (role == "MANAGER") return@mapNotNull null
                    
                    // Missing name or phone fields become empty strings, so the document is still
                    // listed rather than dropped.
                    com.example.virgin.data.TeamLeader(
                        id = document.id,
                        name = document.getString("fullName") ?: "",
                        phone = document.getString("phoneNumber") ?: ""
                    )
                }
                // When no document matches, the caller gets an empty list through onSuccess, not a
                // failure.
                onSuccess(leaders)
            }
            .addOnFailureListener { exception ->
                onFailure(exception)
            }
    }
    
    // Load user requests
    fun loadUserRequests(
        userId: String,
        onSuccess: (List<UserRequest>) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Results are newest first. Because of the orderBy, Firestore leaves out any request that
        // has no submittedAt field.
        db.collection("start_key_requests")
            .whereEqualTo("submittedBy", userId)
            .orderBy("submittedAt", com.google.firebase.firestore.Query.Direction.DESCENDING)
            .get()
            .addOnSuccessListener { querySnapshot ->
                val requests = querySnapshot.map { document ->
                    UserRequest(
                        requestId = document.id,
                        customerName = document.getString("customerName") ?: "",
                        customerId = document.getString("customerId") ?: "",
                        customerDob = document.getString("customerDob") ?: "",
                        phoneNumber = document.getString("phoneNumber") ?: "",
                        photoUrl = document.getString("photoUrl"),
                        teamLeaderId = document.getString("teamLeaderId") ?: "",
                        teamLeaderName = document.getString("teamLeaderName") ?: "",
                        status = document.getString("status") ?: "",
                        submittedAt = document.getLong("submittedAt") ?: 0L,
                        submittedBy = document.getString("submittedBy") ?: "",
                        submittedByPhone = document.getString("submittedByPhone") ?: "",
                        simSerial = document.getString("simSerial"),
                        failureReason = document.getString("failureReason")
                    )
                }
                // The list keeps the query's order. photoUrl, simSerial and failureReason stay
                // null when absent, and the other text fields fall back to empty strings.
                onSuccess(requests)
            }
            .addOnFailureListener { exception ->
                onFailure(exception)
            }
    }
    
    // Submit start key request
    suspend fun submitStartKeyRequest(
        customerName: String,
        customerId: String,
        customerDob: String,
        phoneNumber: String,
        teamLeader: com.example.virgin.data.TeamLeader,
        submittedBy: String,
        submittedByPhone: String,
        requestType: String,
        simType: String,
        photoUrl: String? = null,
        simSerial: String? = null
    ): Boolean {
        // The random ID is used both as the document ID and as the stored requestId field. Any
        // exception, whether from the network, permissions or serialization, ends in false, so the
        // caller does not learn the cause.
        return try {
            // Generate random request ID
            val requestId = generateRandomString(8)
            
            // Create request object with new fields
            val request = com.example.virgin.data.StartKeyRequest(
                requestId = requestId,
                customerName = customerName.trim(),
                customerId = customerId.trim(),
                customerDob = customerDob.trim(),
                phoneNumber = phoneNumber.trim(),
                photoUrl = photoUrl,
                teamLeaderId = teamLeader.id,
                teamLeaderName = teamLeader.name,
                status = "Pending",
                submittedAt = System.currentTimeMillis(),
                submittedBy = submittedBy,
                submittedByPhone = submittedByPhone,
                simSerial = simSerial
            )
            
            // Save to Firestore
            db.collection("start_key_requests").document(requestId)
                .set(request)
                .await()
            
            // This is reached only after await has returned from the completed write task.
            true // Success
        } catch (e: Exception) {
            false // Failure
        }
    }
    
    // Validate form data
    fun validateForm(
        customerName: String,
        customerId: String,
        customerDob: String,
        phoneNumber: String,
        teamLeader: com.example.virgin.data.TeamLeader?
    ): String? {
        // Validate customer name
        if (customerName.trim().isEmpty()) {
            // Checks run in a fixed order (name, ID, date of birth, phone, team leader), and the
            // first failure's message is returned. Each blank check comes before its format check,
            // so an empty field gets an "enter" message rather than a "valid" one.
            return "Please enter customer name"
        }
        
        // For example, "Mary-Jane Smith" is not blank but fails here because of the hyphen.
        if (!validateCustomerName(customerName)) {
            return "Please enter a valid customer name (letters only)"
        }
        
        // Validate customer ID
        if (customerId.trim().isEmpty()) {
            return "Please enter customer ID number"
        }
        
        // For example, "1234567" has only 7 digits and returns the ID format message.
        if (!validateCustomerId(customerId)) {
            return "Please enter a valid ID number (8 digits)"
        }
        
        // Validate customer DOB
        if (customerDob.trim().isEmpty()) {
            return "Please enter customer date of birth"
        }
        
        if (!validateCustomerDob(customerDob)) {
            return "Please enter a valid date of birth (DD/MM/YYYY)"
        }
        
        // Validate phone number
        if (phoneNumber.trim().isEmpty()) {
            return "Please enter phone number"
        }
        
        // For example, "+1 (555) 123-4567" has 11 digits and passes.
        if (!validatePhoneNumber(phoneNumber)) {
            return "Please enter a valid phone number"
        }
        
        // Validate team leader selection
        if (teamLeader == null) {
            return "Please select a team leader"
        }
        
        // A null result means every check passed, and any non-null result is the message for the
        // first failing field.
        return null // All validations passed
    }
}
