package com.example.virgin.managers

import android.util.Patterns
import java.util.regex.Pattern

class RegistrationValidator {
    
    // Validate full name - must have at least 2 words (supports any name pattern)
    fun validateFullName(name: String): Boolean {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return false
        
        // Split by spaces and filter out empty strings
        val words = trimmed.split(" ").filter { it.isNotEmpty() }
        
        // Must have at least 2 words
        if (words.size < 2) return false
        
        // Each word must contain only letters (A-Z, a-z) - no numbers, no hyphens, no apostrophes
        // Splitting is on plain spaces only, so a tab or non-breaking space stays inside a word
        // and makes it fail the letters-only check; accented letters also fail.
        return words.all { word ->
            Pattern.compile("^[A-Za-z]+$").matcher(word).matches()
        }
    }
    
    // Get error message for full name
    fun getFullNameError(): String = "Please enter your full name (at least two names, e.g., John Doe or Mary Jane Smith)."
    
    // Get friendly full name error message
    fun getFullNameErrorWithDetails(): String {
        return getFullNameError() + " (letters only, no numbers or special characters)"
    }
    
    // Validate email
    fun validateEmail(email: String): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    
    // Validate phone number
    fun validatePhoneNumber(phone: String): Boolean {
        // Non-digits are dropped before counting, so "(071) 234-5678" keeps 10 digits and passes.
        val clean = Pattern.compile("[^0-9]").matcher(phone).replaceAll("")
        return clean.length >= 9 && clean.length <= 12
    }
    
    // Validate PIN
    fun validatePin(pin: String): Boolean {
        // There is no upper bound: any run of four or more digits passes, including leading zeros.
        return pin.length >= 4 && Pattern.compile("^[0-9]+$").matcher(pin).matches()
    }
    
    // Validate confirm PIN
    fun validateConfirmPin(pin: String, confirmPin: String): Boolean {
        return pin == confirmPin
    }
    
    // Validate ID number (8 digits)
    fun validateIdNumber(id: String): Boolean {
        // Separators are ignored, so "12-345-678" counts as 8 digits; letters are dropped too.
        val clean = Pattern.compile("[^0-9]").matcher(id).replaceAll("")
        return clean.length == 8
    }
    
    // Validate IMEI (basic validation)
    fun validateImei(imei: String): Boolean {
        val clean = imei.trim()
        return clean.length >= 10 // Basic IMEI length check
    }
    
    // Validate Van/Shop
    fun validateVanShop(vanShop: String): Boolean {
        val clean = vanShop.trim()
        return clean.isNotEmpty()
    }
    
    // Validate Dealer Code
    fun validateDealerCode(code: String): Boolean {
        val clean = code.trim()
        return clean.isNotEmpty()
    }
}
