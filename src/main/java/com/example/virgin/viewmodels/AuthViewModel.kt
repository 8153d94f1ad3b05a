/*
 * Handles sign-in and sign-up for users stored in a Firestore "users" collection and reports each
 * outcome through LiveData that the UI observes. Both login and register run in viewModelScope:
 * they set a Loading state and the shared isLoading flag, await Firestore, then post Success or
 * Error and always reset isLoading. Registration runs in a fixed order: local validation, then
 * duplicate ID and IMEI queries, and only then the document write. PINs are never stored as typed:
 * the same SHA-256 hex digest is written at registration and matched at login. The clear functions
 * return a state to Idle so an already handled result is not shown again.
 */
package com.example.virgin.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import java.security.MessageDigest
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AuthViewModel : ViewModel() {
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Each private mutable holder is exposed only as a read-only LiveData, so state changes come
     * only from this class; values are set from viewModelScope, which runs on the main thread, so
     * plain value assignment is allowed.
     */
    private val _loginState = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = _loginState
    private val _registrationState = MutableLiveData<RegistrationState>()
    val registrationState: LiveData<RegistrationState> = _registrationState
    /**
     * Holds the signed-in user, set only by a successful login or registration.
     */
    private val _userInfo = MutableLiveData<UserInfo?>()
    val userInfo: LiveData<UserInfo?> = _userInfo
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Raw form input: names, IDs and email are uppercased and the phone number is normalized only
     * when the document is written, not here.
     */
    data class RegistrationData(
        val fullName: String,
        val idNumber: String,
        val phoneNumber: String,
        val email: String,
        val deviceImei: String,
        val vanShop: String,
        val pin: String,
        val locationLat: Double?,
        val locationLng: Double?,
        val locationPlace: String?
    )


    data class ValidationResult(
        val isValid: Boolean,
        val errorMessage: String = ""
    )


    /**
     * Idle is set only by clearRegistrationState; the other three states are posted by register.
     */
    sealed class RegistrationState {
        object Idle : RegistrationState()
        object Loading : RegistrationState()
        data class Success(val userInfo: UserInfo) : RegistrationState()
        data class Error(val message: String) : RegistrationState()
    }


    data class UserInfo(
        val fullName: String,
        val idNumber: String,
        val phoneNumber: String,
        val email: String,
        val dealerCode: String,
        val vanShop: String,
        val deviceImei: String,
        val role: String,
        val accountStatus: String
    )


    sealed class LoginState {
        object Idle : LoginState()
        object Loading : LoginState()
        data class Success(val userInfo: UserInfo) : LoginState()
        data class Error(val message: String) : LoginState()
    }

    /**
     * phoneNumber is accepted but only idNumber and the PIN hash are used in the query.
     */
    fun login(phoneNumber: String, idNumber: String, pin: String) {
        viewModelScope.launch {
            try {
                _loginState.value = LoginState.Loading
                _isLoading.value = true
                val hashedPin = hashPin(pin)
                // The ID is uppercased because registration stores it uppercased, and the PIN is
                // compared by hash, so a wrong PIN and an unknown ID both give the same empty
                // result.
                val userQuery = db.collection("users")
                    .whereEqualTo("idNumber", idNumber.uppercase())
                    .whereEqualTo("pinHash", hashedPin)
                    .limit(1)
                    .get()
                    .await()

                if (userQuery.isEmpty) {
                    _loginState.value =
                        LoginState.Error("Invalid credentials. Please check your ID number and PIN.")
                    _isLoading.value = false
                    return@launch
                }

                val userDoc = userQuery.documents[0]
                // Missing fields fall back to defaults; a document without accountStatus counts as
                // "Active" and one without role gets "BA".
                val userInfo = UserInfo(
                    fullName = userDoc.getString("fullName") ?: "",
                    idNumber = userDoc.getString("idNumber") ?: "",
                    phoneNumber = userDoc.getString("phoneNumber") ?: "",
                    email = userDoc.getString("email") ?: "",
                    dealerCode = userDoc.getString("dealerCode") ?: "",
                    vanShop = userDoc.getString("vanShop") ?: "",
                    deviceImei = userDoc.getString("deviceImei") ?: "",
                    role = userDoc.getString("role") ?: "BA",
                    accountStatus = userDoc.getString("accountStatus") ?: "Active"
                )

                // The PIN matched, but any status other than exactly "Active" still blocks
                // sign-in, and userInfo is left unchanged.
                if (userInfo.accountStatus != "Active") {
                    _loginState.value =
                        LoginState.Error("Account is not active. Please contact support.")
                    _isLoading.value = false
                    return@launch
                }

                _userInfo.value = userInfo
                _loginState.value = LoginState.Success(userInfo)
                _isLoading.value = false

            } catch (e: Exception) {
                _loginState.value = LoginState.Error("Could not log in. Please try again.")
                _isLoading.value = false
            }
        }
    }


    fun register(userData: RegistrationData) {
        viewModelScope.launch {
            try {
                _registrationState.value = RegistrationState.Loading
                _isLoading.value = true
                // Validation runs before any network call, so bad input costs no Firestore reads.
                val validation = validateRegistrationData(userData)
                if (!validation.isValid) {
                    _registrationState.value = RegistrationState.Error(validation.errorMessage)
                    _isLoading.value = false
                    return@launch
                }
                // Returns the message to show, or null when neither the ID nor the base IMEI is
                // taken.
                val duplicateError = checkExistingUser(userData.idNumber, userData.deviceImei)
                if (duplicateError != null) {
                    _registrationState.value = RegistrationState.Error(duplicateError)
                    _isLoading.value = false
                    return@launch
                }
                val userInfo = createUserDocument(userData)
                _userInfo.value = userInfo
                _registrationState.value = RegistrationState.Success(userInfo)
                _isLoading.value = false

            } catch (e: Exception) {
                _registrationState.value =
                    RegistrationState.Error("Could not complete registration. Please try again.")
                _isLoading.value = false
            }
        }
    }

    private fun validateRegistrationData(userData: RegistrationData): ValidationResult {
        // Only the count of space-separated parts is checked, so "JANE WANJIRU" passes and "JANE"
        // fails.
        val fullNameParts = userData.fullName.split(" ")
        if (fullNameParts.size < 2) {
            return ValidationResult(false, "Please enter at least two names for Full Name")
        }
        // matches() requires the whole string to fit: "123456789012345" and "123456789012345/01"
        // pass, while 14 digits or "/123" fail.
        val deviceImeiPattern = Pattern.compile("^\\d{15}(/\\d{1,2})?")
        if (!deviceImeiPattern.matcher(userData.deviceImei).matches()) {
            return ValidationResult(
                false,
                "IMEI must be 15 digits, optionally followed by /1, /2, /01, /02, etc."
            )
        }
        if (userData.vanShop.isBlank()) {
            return ValidationResult(false, "Please enter a valid Van (e.g., KDA727K) or Shop name.")
        }
        // Only the length is checked here; "abcd" would pass.
        if (userData.pin.length < 4) {
            return ValidationResult(false, "PIN must be at least 4 digits")
        }
        return ValidationResult(true)
    }

    private suspend fun checkExistingUser(idNumber: String, deviceImei: String): String? {
        val idQuery = db.collection("users")
            .whereEqualTo("idNumber", idNumber.uppercase())
            .get().await()
        if (!idQuery.isEmpty) {
            return "ID Number already exists"
        }
        // The suffix after "/" is ignored, so "123456789012345/1" and "123456789012345/2" count as
        // the same device.
        val baseImei = deviceImei.split("/")[0]
        // Prefix range query: every stored IMEI that starts with the base IMEI
        val deviceQuery = db.collection("users")
            .whereGreaterThanOrEqualTo("deviceImei", baseImei)
            .whereLessThan("deviceImei", baseImei + "\uf8ff")
            .get().await()
        // The range query can return longer IMEIs that merely share the prefix, so each result is
        // compared exactly on its part before "/".
        for (doc in deviceQuery) {
            val storedImei = doc.getString("deviceImei") ?: ""
            if (storedImei.split("/")[0] == baseImei) {
                return "Device IMEI already exists"
            }
        }
        return null
    }


    private suspend fun createUserDocument(userData: RegistrationData): UserInfo {
        val hashedPin = hashPin(userData.pin)
        val normalizedPhone = normalizePhoneNumber(userData.phoneNumber)
        // The van or shop name is trimmed before uppercasing, so " kda727k " is stored as
        // "KDA727K".
        val trimmedVanShop = userData.vanShop.trim().uppercase()

        val userDocument = hashMapOf(
            "fullName" to userData.fullName.uppercase(),
            "idNumber" to userData.idNumber.uppercase(),
            "phoneNumber" to normalizedPhone.uppercase(),
            "email" to userData.email.uppercase(),
            "deviceImei" to userData.deviceImei.uppercase(),
            "vanShop" to trimmedVanShop,
            "pinHash" to hashedPin,
            "role" to "BA",
            "accountStatus" to "Active",
            "locationLat" to userData.locationLat,
            "locationLng" to userData.locationLng,
            "locationPlace" to (userData.locationPlace ?: "Unknown")
        )

        // The uppercased ID is also the document ID, and set replaces any document already at that
        // ID.
        db.collection("users").document(userData.idNumber.uppercase())
            .set(userDocument).await()

        // Mirrors the stored values so the UI does not need a second read; dealerCode is not
        // written at registration, so it is empty here.
        return UserInfo(
            fullName = userData.fullName.uppercase(),
            idNumber = userData.idNumber.uppercase(),
            phoneNumber = normalizedPhone,
            email = userData.email.uppercase(),
            dealerCode = "",
            vanShop = trimmedVanShop,
            deviceImei = userData.deviceImei.uppercase(),
            role = "BA",
            accountStatus = "Active"
        )
    }


    /**
     * Turns the PIN into 64 lowercase hex characters, two per digest byte; login and registration
     * both use this method, so its output format must not change or stored hashes would stop
     * matching.
     */
    private fun hashPin(pin: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(pin.toByteArray())
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Spaces are removed before the prefix checks: "0712 345 678" becomes "0712345678" and then
     * "+254712345678"; numbers with any other prefix are returned as cleaned.
     */
    private fun normalizePhoneNumber(phone: String): String {
        val cleaned = phone.trim().replace(" ", "")
        return when {
            cleaned.startsWith("+254") -> cleaned
            cleaned.startsWith("07") -> "+254" + cleaned.substring(1)
            cleaned.startsWith("01") -> "+254" + cleaned.substring(1)
            else -> cleaned
        }
    }

    /**
     * Call this after the UI has handled a login result, so the result is not shown again.
     */
    fun clearLoginState() {
        _loginState.value = LoginState.Idle
    }


    fun clearRegistrationState() {
        _registrationState.value = RegistrationState.Idle
    }
}
