/*
 * A stateless object with one check per registration field, plus PIN hashing and phone-number
 * normalisation.
 */
package com.example.virgin

import java.security.MessageDigest

object RegistrationUtils {

    fun validateDealerCode(code: String): Boolean = 
        code.trim().isNotEmpty()

    fun validateVanShop(vanShop: String): Boolean = 
        vanShop.trim().isNotEmpty()

    /**
     * The PIN must be digits only and at least 4 long: "0123" is valid, while "12a4" and "123" are
     * not.
     */
    fun validatePin(pin: String): Boolean = 
        pin.length >= 4 && pin.matches(Regex("^[0-9]+$"))

    fun validateConfirmPin(pin: String, confirmPin: String): Boolean = 
        pin == confirmPin

    fun validateEmail(email: String): Boolean = 
        android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    fun validateIdNumber(id: String): Boolean {
        // Non-digits are removed before counting, so "1234-5678" passes with 8 digits.
        val digits = id.replace("[^0-9]".toRegex(), "")
        return digits.length == 8
    }

    fun validateImei(imei: String): Boolean = 
        imei.trim().length >= 10

    fun validatePhoneNumber(phone: String): Boolean {
        val digits = phone.replace("[^0-9]".toRegex(), "")
        // The count is taken after removing non-digits: "(07) 1234 5678" has 10 digits and passes,
        // while 8 or 13 digits fail.
        return digits.length >= 9 && digits.length <= 12
    }

    fun validateFullName(name: String): Boolean {
        val trimmed = name.trim()
        val words = trimmed.split(" ").filter { it.isNotEmpty() }
        return words.size >= 2 && words.all { it.matches(Regex("^[A-Za-z]+$")) }
    }

    /**
     * The SHA-256 digest of the PIN's bytes in the platform default charset, returned as 64
     * lowercase hex characters with two per byte.
     */
    fun hashPin(pin: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val hash = md.digest(pin.toByteArray())
        return hash.joinToString("") { "%02x".format(it) }
    }

    fun normalizePhoneNumber(phone: String): String = 
        phone.replace("[^0-9]".toRegex(), "")
}
