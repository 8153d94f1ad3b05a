/*
 * Reads Firestore document fields that may be stored as either text or numbers and converts them
 * to one type. Each function falls back to an empty string or 0 when the field is missing, holds
 * another type, or reading it throws. The functions are extensions declared inside an object, so
 * callers bring them into scope by import or with(FirestoreUtils).
 */
package com.example.virgin.utils

import android.util.Log

import com.google.firebase.firestore.DocumentSnapshot

object FirestoreUtils {
    fun DocumentSnapshot.getSafeString(fieldName: String): String {
        return try {
            // A number becomes its toString form, so 7L gives "7" and 7.5 gives "7.5".
            when (val value = this[fieldName]) {
                is String -> value
                is Number -> value.toString()
                is Long -> value.toString()
                is Int -> value.toString()
                else -> ""
            }
        } catch (e: Exception) {
            Log.e("FirestoreUtils", "Error extracting field $fieldName: ${e.message}")
            ""
        }
    }

    /**
     * Safely get a number from a document field
     */
    fun DocumentSnapshot.getSafeLong(fieldName: String): Long {
        return try {
            // Doubles truncate toward zero (3.9 gives 3), and text that is not a whole number,
            // such as "abc", gives 0.
            when (val value = this[fieldName]) {
                is Long -> value
                is Int -> value.toLong()
                is Number -> value.toLong()
                is String -> value.toLongOrNull() ?: 0L
                else -> 0L
            }
        } catch (e: Exception) {
            Log.e("FirestoreUtils", "Error extracting field $fieldName: ${e.message}")
            0L
        }
    }

    /**
     * Specifically handles the idNumber field when it could be a number or string
     */
    fun DocumentSnapshot.getSafeIdNumber(): String {
        return try {
            // Gives the same result as getSafeString("idNumber"), so an ID stored as 12345L comes
            // back as "12345".
            when (val value = this["idNumber"]) {
                is String -> value
                is Number -> value.toString()
                is Long -> value.toString()
                is Int -> value.toString()
                else -> ""
            }
        } catch (e: Exception) {
            Log.e("FirestoreUtils", "Error extracting idNumber: ${e.message}")
            ""
        }
    }
}
