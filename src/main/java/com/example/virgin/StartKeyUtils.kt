/*
 * Stateless helpers for connectivity, phone display, random codes and toast messages, with no
 * shared state between calls.
 */
package com.example.virgin

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast

/**
 * Helpers shared by the start key screens and adapters.
 */
object StartKeyUtils {

    /**
     * Both capabilities are required, as in StartKeyFragment: a network behind a captive portal
     * counts as offline.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network or no capabilities counts as offline.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * "254712345678" and "+254712345678" become "+254 712 345 678", "0712345678" becomes
     * "0712 345 678"; anything else is returned unchanged.
     */
    fun formatPhoneForDisplay(phone: String): String {
        // Separators are stripped before matching, so "+254 712-345-678" also formats. An
        // unmatched input is returned with its separators intact.
        val digits = phone.filter { it.isDigit() }
        return when {
            // Digits 3–5, 6–8 and 9–11 form the three groups after +254.
            digits.length == 12 && digits.startsWith("254") ->
                "+254 ${digits.substring(3, 6)} ${digits.substring(6, 9)} ${digits.substring(9)}"
            digits.length == 10 && digits.startsWith("0") ->
                "${digits.substring(0, 4)} ${digits.substring(4, 7)} ${digits.substring(7)}"
            else -> phone
        }
    }

    fun generateRandomString(length: Int): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        // Each character is drawn on its own from 36 letters and digits; a length of 0 or less
        // gives an empty string.
        return (1..length).map { chars.random() }.joinToString("")
    }

    fun showError(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showSuccess(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
