package com.example.virgin.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object SecureConfig {

    private const val PREFS_NAME = "secure_config"
    private const val KEY_UPDATE_URL = "update_url"
    private const val KEY_FIREBASE_PROJECT_ID = "firebase_project_id"

    // Encryption key for sensitive configuration
    private const val ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY"

    /**
     * Preferences that hold the encrypted configuration values
     */
    private fun getSecurePrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Simple encryption using AES
     */
    private fun encrypt(text: String): String {
        // AES needs a 16, 24 or 32 byte key, so 32 bytes are derived from the passphrase
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(ENCRYPTION_KEY.toByteArray()), "AES")
        // "AES" alone leaves mode and padding to the provider default, so decrypt must ask for the
        // same transformation string or stored values will not read back.
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encrypted = cipher.doFinal(text.toByteArray())
        // Base64.DEFAULT inserts line breaks, and decode uses the same flag, so stored strings
        // round-trip.
        return Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    /**
     * Simple decryption using AES
     */
    private fun decrypt(encryptedText: String): String {
        // AES needs a 16, 24 or 32 byte key, so 32 bytes are derived from the passphrase
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(ENCRYPTION_KEY.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, key)
        val decoded = Base64.decode(encryptedText, Base64.DEFAULT)
        val decrypted = cipher.doFinal(decoded)
        // Kotlin's toByteArray() and String(bytes) both use UTF-8, so non-ASCII text survives the
        // round trip.
        return String(decrypted)
    }

    /**
     * Get update URL securely
     */
    fun getUpdateUrl(context: Context): String {
        val prefs = getSecurePrefs(context)
        val encryptedUrl = prefs.getString(KEY_UPDATE_URL, null)

        // A missing entry and a failed decryption both fall back to the default, so this never
        // returns null.
        return encryptedUrl?.let {
            try {
                decrypt(it)
            } catch (e: Exception) {
                // Fallback to default URL if decryption fails
                getDefaultUpdateUrl()
            }
        } ?: getDefaultUpdateUrl()
    }

    /**
     * Set update URL securely
     */
    fun setUpdateUrl(context: Context, url: String) {
        val prefs = getSecurePrefs(context)
        // apply() writes to disk in the background, but a read in the same process sees the new
        // value at once.
        prefs.edit().putString(KEY_UPDATE_URL, encrypt(url)).apply()
    }

    /**
     * Get Firebase project ID securely
     */
    fun getFirebaseProjectId(context: Context): String? {
        val prefs = getSecurePrefs(context)
        val encryptedProjectId = prefs.getString(KEY_FIREBASE_PROJECT_ID, null)

        // Unlike the update URL, a missing or unreadable value yields null, so callers must handle
        // an absent id.
        return encryptedProjectId?.let {
            try {
                decrypt(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Set Firebase project ID securely
     */
    fun setFirebaseProjectId(context: Context, projectId: String) {
        val prefs = getSecurePrefs(context)
        prefs.edit().putString(KEY_FIREBASE_PROJECT_ID, encrypt(projectId)).apply()
    }

    /**
     * Get default update URL
     */
    private fun getDefaultUpdateUrl(): String {
        return "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec"
    }
}
