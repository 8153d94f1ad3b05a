/*
 * Gates every log call behind a compile-time flag and, when a call does go through, masks values
 * in key=value pairs before writing them under one tag to Android's Log.
 */
package com.example.virgin.security

import android.util.Log

object SecureLogger {

    private const val TAG = "VIRGIN"

    // Logging is turned off
    private const val isDebugEnabled = false

    fun d(message: String) {
        if (isDebugEnabled) {
            // Masking keeps the key and replaces the value up to the next whitespace, comma or
            // closing brace, so "token=abc123, x" becomes "token=***, x".
            Log.d(TAG, sanitizeMessage(message))
        }
    }

    fun i(message: String) {
        if (isDebugEnabled) {
            Log.i(TAG, sanitizeMessage(message))
        }
    }

    fun w(message: String, e: Throwable? = null) {
        if (isDebugEnabled) {
            Log.w(TAG, sanitizeMessage(message), e)
        }
    }

    fun e(message: String, e: Throwable? = null) {
        if (isDebugEnabled) {
            Log.e(TAG, sanitizeMessage(message), e)
        }
    }

    /**
     * Remove sensitive information from log messages
     */
    private fun sanitizeMessage(message: String): String {
        // Remove patterns that might contain sensitive data
        return message
            .replace(Regex("(password|token|key|secret)=[^\\s,}]+"), "$1=***")
            .replace(Regex("(phone|id|imei)=[^\\s,}]+"), "$1=***")
    }
}
