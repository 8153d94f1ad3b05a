/*
 * Stores the signed-in user's session, profile and device fields in an encrypted SharedPreferences
 * file, with one save/get pair per field. Each instance builds a master key and opens the same
 * file, so instances share data. Reads return null, or false for login state, when nothing was
 * saved, and the two clear methods wipe the whole file.
 */
package com.example.virgin.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecurePreferencesManager(context: Context) {

    /**
     * The master key lives in the Android Keystore, and MasterKey.Builder builds or reuses it
     * under its default alias, so data written earlier stays readable.
     */
    private val masterKey: MasterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Preference names are encrypted with AES256_SIV, which is deterministic, so a name always
     * maps to the same stored key and lookups work; values use AES256_GCM. The file name must stay
     * fixed or saved data is no longer found.
     */
    private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "secure_user_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    // User data keys
    private companion object {
        // User authentication data
        const val KEY_USER_ROLE = "role"
        // Stored names differ from the constant names, such as "idNumber" here; renaming a string
        // orphans values saved under the old one.
        const val KEY_USER_ID = "idNumber"
        const val KEY_LAST_ID = "lastId"
        const val KEY_DEALER_CODE = "dealerCode"
        const val KEY_VAN_SHOP = "vanShop"
        const val KEY_LAST_PHONE = "lastPhone"
        const val KEY_IS_LOGGED_IN = "isLoggedIn"

        // Profile fields
        const val KEY_USER_NAME = "fullName"
        const val KEY_USER_PHONE = "phoneNumber"
        const val KEY_USER_EMAIL = "email"

        // Device info
        const val KEY_DEVICE_IMEI = "deviceImei"
    }

    // User role management
    fun saveUserRole(role: String) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // right after a save sees the new value.
        sharedPreferences.edit().putString(KEY_USER_ROLE, role).apply()
    }

    fun getUserRole(): String? {
        return sharedPreferences.getString(KEY_USER_ROLE, null)
    }

    // User ID management
    fun saveUserId(userId: String) {
        sharedPreferences.edit().putString(KEY_USER_ID, userId).apply()
    }

    fun getUserId(): String? {
        return sharedPreferences.getString(KEY_USER_ID, null)
    }

    // Last ID management
    fun saveLastId(id: String) {
        sharedPreferences.edit().putString(KEY_LAST_ID, id).apply()
    }

    fun getLastId(): String? {
        return sharedPreferences.getString(KEY_LAST_ID, null)
    }

    // Dealer code management
    fun saveDealerCode(code: String) {
        sharedPreferences.edit().putString(KEY_DEALER_CODE, code).apply()
    }

    fun getDealerCode(): String? {
        return sharedPreferences.getString(KEY_DEALER_CODE, null)
    }

    // Van shop management
    fun saveVanShop(vanShop: String) {
        sharedPreferences.edit().putString(KEY_VAN_SHOP, vanShop).apply()
    }

    fun getVanShop(): String? {
        return sharedPreferences.getString(KEY_VAN_SHOP, null)
    }

    // Last phone management
    fun saveLastPhone(phone: String) {
        sharedPreferences.edit().putString(KEY_LAST_PHONE, phone).apply()
    }

    fun getLastPhone(): String? {
        return sharedPreferences.getString(KEY_LAST_PHONE, null)
    }

    // Login state management
    fun saveLoginState(isLoggedIn: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply()
    }

    fun isLoggedIn(): Boolean {
        // Defaults to false, so a fresh install or a cleared file counts as logged out.
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false)
    }

    // Profile fields
    fun saveUserFullName(name: String) {
        sharedPreferences.edit().putString(KEY_USER_NAME, name).apply()
    }

    fun getUserFullName(): String? {
        return sharedPreferences.getString(KEY_USER_NAME, null)
    }

    fun saveUserPhone(phone: String) {
        sharedPreferences.edit().putString(KEY_USER_PHONE, phone).apply()
    }

    fun getUserPhone(): String? {
        return sharedPreferences.getString(KEY_USER_PHONE, null)
    }

    fun saveUserEmail(email: String) {
        sharedPreferences.edit().putString(KEY_USER_EMAIL, email).apply()
    }

    fun getUserEmail(): String? {
        return sharedPreferences.getString(KEY_USER_EMAIL, null)
    }

    // Device info management
    fun saveDeviceImei(imei: String) {
        sharedPreferences.edit().putString(KEY_DEVICE_IMEI, imei).apply()
    }

    fun getDeviceImei(): String? {
        return sharedPreferences.getString(KEY_DEVICE_IMEI, null)
    }

    // Clear all user data (for logout)
    fun clearUserData() {
        // Logout wipes the whole file, not only user fields, so the device IMEI and last phone are
        // lost too.
        clearAllData()
    }

    // Clear every stored preference
    fun clearAllData() {
        sharedPreferences.edit().clear().apply()
    }
}
