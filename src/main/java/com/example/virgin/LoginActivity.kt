/*
 * Signs a user in by ID number. The entered ID is looked up in the Firestore users collection, and
 * after a suspended-status check the matching document opens either a PIN entry dialog or a PIN
 * setup dialog. A correct or newly saved PIN copies the document's fields into
 * SecurePreferencesManager and the app_prefs file, and only then does goToDashboard choose an
 * activity from the stored role. A forgotten PIN goes through Firebase phone OTP, then sign-in
 * with the resulting credential, then a pinHash update found by phone number. Alongside login, the
 * activity records a session, signs in anonymously, requests location and camera permissions, and
 * reveals a developer overlay after enough taps.
 */
package com.example.virgin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.virgin.managers.PermissionManager
import com.example.virgin.security.SecurePreferencesManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.util.regex.Pattern

/**
 * Holds the views, the Firestore handle and the tap counters shared by the dialogs below. Firebase
 * task listeners added without an executor run on the main thread, so the dialogs they build can
 * touch views directly.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * ID input, validated live by the watcher set up in onCreate and read again by performLogin.
     */
    private lateinit var etId: EditText
    private lateinit var btnLogin: Button
    /**
     * One Firestore instance, obtained when the activity object is constructed, serves every users
     * query and pinHash update in this class.
     */
    private val db = FirebaseFirestore.getInstance()
    /**
     * Assigned in onCreate. It holds the last used ID for prefill and the role that goToDashboard
     * reads.
     */
    private lateinit var securePrefs: SecurePreferencesManager

    // Cached user data
    private var userInfoCache: Map<String, Any>? = null
    private var lastCacheTime = 0L
    private val CACHE_DURATION = 5 * 60 * 1000L // 5 minutes

    // Easter egg for developer info
    private lateinit var devInfoOverlay: View
    private lateinit var btnDismissDevInfo: Button
    /**
     * Shared by both red stars and never timed out, so taps spread over any length of time still
     * count toward 10.
     */
    private var starTapCount = 0
    /**
     * Counts consecutive login-button taps, each arriving within LOGIN_TAP_TIMEOUT of the tap
     * before it.
     */
    private var loginButtonTapCount = 0
    /**
     * Time of the previous login-button tap. Its starting value of 0 makes the first tap after
     * launch count as late.
     */
    private var lastLoginTapTime = 0L
    /**
     * The comparison is strictly less than, so a gap of exactly 3000 ms counts as late and resets
     * the run.
     */
    private val LOGIN_TAP_TIMEOUT = 3000L // max 3 seconds between taps

    // Permission manager for handling runtime permissions
    private lateinit var permissionManager: PermissionManager

    /**
     * Order matters here. securePrefs and permissionManager must be assigned before
     * requestPermissionsIfNeeded and the prefill read them, because reading an unset lateinit
     * property throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Initialize secure preferences manager
        securePrefs = SecurePreferencesManager(this)

        // Initialize permission manager
        permissionManager = PermissionManager(this)

        // Request location and camera permissions on app start
        requestPermissionsIfNeeded()

        // Pans the window instead of resizing it when the keyboard opens, so the focused ID field
        // stays visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        etId = findViewById(R.id.etIdNumber)!!
        btnLogin = findViewById(R.id.btnLogin)!!
        // The overlay starts with whatever visibility the layout gives it. The show and hide
        // helpers then switch it between VISIBLE and GONE.
        devInfoOverlay = findViewById(R.id.devInfoOverlay)!!
        btnDismissDevInfo = findViewById(R.id.btnDismissDevInfo)!!

        // Easter egg: tap the red stars 10 times
        val ivRedStarLeft = findViewById<ImageView>(R.id.ivRedStarLeft)!!
        val ivRedStarRight = findViewById<ImageView>(R.id.ivRedStarRight)!!

        // One counter serves both stars, so five taps on each, or ten on one, open the overlay.
        // The count then returns to 0, so another ten taps reopen it.
        val onTap = {
            starTapCount++
            if (starTapCount == 10) {
                showDeveloperOverlay()
                starTapCount = 0
            }
        }

        ivRedStarLeft.setOnClickListener { onTap() }
        ivRedStarRight.setOnClickListener { onTap() }

        // Dismissing slides the overlay away instead of hiding it at once.
        btnDismissDevInfo.setOnClickListener { hideDeveloperOverlay() }

        // Tap login button 10 times (each tap within 3 seconds of the last) to open dev overlay
        btnLogin.setOnClickListener {
            // The easter-egg counter runs before the login attempt. The attempt still runs on
            // every tap, including the tap that opens the overlay.
            handleLoginButtonEasterEgg()
            performLogin()
        }

        // Prefill the ID from the intent or the last used one, if available
        val intentPrefill = intent.getStringExtra("prefillId")
        // An ID passed in the prefillId extra wins over the stored last ID. With neither, the
        // empty string leaves the field blank.
        val lastId = intentPrefill ?: (securePrefs.getLastId() ?: "")
        if (lastId.isNotEmpty()) {
            // The text is set before the watcher below is attached, so a prefilled ID gets no live
            // error marker.
            etId.setText(lastId)
        }

        // Input validation for ID field
        etId.addTextChangedListener(object : TextWatcher {
            // Errors set here only mark the field. They don't disable the button, and performLogin
            // checks the text again with its own rule.
            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString() ?: ""
                // Empty text skips both checks. Length is tested before format, so an 11-character
                // entry such as "12345678901" gets the length error rather than the format error.
                if (input.isNotEmpty()) {
                    // Check for excessive length
                    if (input.length > 10) {
                        etId.error = "Maximum 10 digits allowed"
                        return
                    }

                    // Check for invalid characters (only allow digits)
                    if (!input.matches(Regex("^[1-9][0-9]*$"))) {  // No leading zeros
                        // Reached when the text is not a digit run starting with 1-9: "0123" and
                        // "12a" land here, while "120" does not.
                        etId.error = "Invalid ID format"
                        return
                    }

                    // Clear error if input is valid
                    etId.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }


    private fun normalizePhoneNumber(raw: String): String {
        // Strip spaces; normalize leading 07/01 to +254
        val trimmed = raw.trim().replace(" ", "")
        return when {
            trimmed.startsWith("+254") -> trimmed
            trimmed.startsWith("07") -> "+254" + trimmed.substring(1)
            trimmed.startsWith("01") -> "+254" + trimmed.substring(1)
            else -> trimmed
        }
    }

    /**
     * Handle easter egg: tap login button 10 times, each tap within 3 seconds of the last
     */
    private fun handleLoginButtonEasterEgg() {
        val currentTime = System.currentTimeMillis()

        // Trace from idle: the first tap finds more than 3000 ms since lastLoginTapTime and sets
        // the count to 0. Each of the next ten taps, each within 3000 ms of the one before, adds
        // one, so the overlay opens on the eleventh tap of a quick run.
        if (currentTime - lastLoginTapTime < LOGIN_TAP_TIMEOUT) {
            loginButtonTapCount++

            // Open dev overlay when 10 taps reached
            if (loginButtonTapCount == 10) {
                // Reset before showing the overlay, so further quick taps start a fresh run of
                // ten.
                loginButtonTapCount = 0
                showDeveloperOverlay()
            }
        } else {
            // Reset count if too much time has passed since last tap
            loginButtonTapCount = 0
        }

        // Updated on every tap, early or late, so the window is measured from the previous tap
        // rather than from the first tap of the run.
        lastLoginTapTime = currentTime
    }

    /**
     * Show developer info overlay with slide-down animation
     */
    private fun showDeveloperOverlay() {
        devInfoOverlay.visibility = View.VISIBLE

        // Slide down animation
        devInfoOverlay.translationY = -devInfoOverlay.height.toFloat()
        // The overlay is first shifted up by its own height, then animated back to its laid-out
        // position over 600 ms, which gives the slide-down.
        devInfoOverlay.animate()
            .translationY(0f)
            .setDuration(600)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * Hide developer info overlay with slide-up animation
     */
    private fun hideDeveloperOverlay() {
        // Slides up by its own height over 500 ms. withEndAction sets GONE only after the slide
        // ends, so the overlay stays visible while moving and afterwards stops taking touches and
        // layout space.
        devInfoOverlay.animate()
            .translationY(-devInfoOverlay.height.toFloat())
            .setDuration(500)
            .withEndAction {
                devInfoOverlay.visibility = View.GONE
            }
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * Checks the ID locally, then queries Firestore. A match hands the document to
     * handleUserLogin, and at the same time records a session and signs in anonymously.
     */
    private fun performLogin() {
        // Dismiss keyboard
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard, using the ID field's window token, before any field error, snackbar
        // or dialog appears.
        imm.hideSoftInputFromWindow(etId.windowToken, 0)

        // Input validation for ID number
        val idText = etId.text.toString().trim()
        // Empty input stops here with a field error and no network call.
        if (idText.isEmpty()) {
            etId.error = "Enter ID number"
            return
        }

        // Validate ID format: 6-10 digits
        val kenyanIdPattern = Pattern.compile("^\\d{6,10}\$")
        // Accepts 6 to 10 ASCII digits, leading zeros included: "123456" passes, while "12345" and
        // "12345678901" fail.
        if (!kenyanIdPattern.matcher(idText).matches()) {
            etId.error = "Please enter a valid Kenyan ID number (6-10 digits)"
            return
        }

        // Check network connectivity
        if (!StartKeyUtils.isNetworkAvailable(this)) {
            // Without a network, the Firestore query is skipped and a long snackbar says why.
            Snackbar.make(btnLogin, "No internet connection. Please connect and try again.", Snackbar.LENGTH_LONG).show()
            return
        }

        // Not cancelable, so the user can't dismiss it. Both the success listener and the failure
        // listener below dismiss it first.
        val progressDialog = AlertDialog.Builder(this)
            .setTitle("Verifying ID...")
            .setView(ProgressBar(this))
            .setCancelable(false)
            .create()
        progressDialog.show()

        // The pattern above admits only digits, so uppercase() leaves an ID such as "12345678" as
        // typed. The query needs an exact match on the idNumber field.
        val normalizedId = idText.uppercase()

        // Check if ID exists in database
        db.collection("users")
            .whereEqualTo("idNumber", normalizedId)
            .get()
            .addOnSuccessListener { userSnapshot ->
                progressDialog.dismiss()
                // An empty snapshot means no user document has this ID.
                if (!userSnapshot.isEmpty) {
                    // When several documents share the ID, the first in the snapshot's order is
                    // used.
                    val userDoc = userSnapshot.documents[0]

                    // Continue with status and PIN logic
                    handleUserLogin(userDoc)
                    // handleUserLogin returns as soon as its dialog is shown. The session record
                    // and the anonymous sign-in below therefore go ahead without waiting for the
                    // PIN.
                    createUserSession(userDoc)

                    val firebaseAuth = FirebaseAuth.getInstance()
                    val documentId = userDoc.id
                    // The ID from the document, or "" if the field is absent, becomes the display
                    // name and the stored firebase_auth_id_number.
                    val userId = userDoc.getString("idNumber") ?: ""

                    // Sign in anonymously
                    firebaseAuth.signInAnonymously()
                        .addOnSuccessListener { result ->
                            val user = result.user
                            // result.user can be null, and then no uid is recorded.
                            if (user != null) {
                                // Use the ID number as display name, then remember the auth uid
                                val profileUpdates = UserProfileChangeRequest.Builder()
                                    .setDisplayName(userId)
                                    .build()
                                // Both listeners write the same uid and ID number, so app_prefs
                                // gets them whether or not the display-name update succeeds.
                                user.updateProfile(profileUpdates)
                                    .addOnSuccessListener {
                                        getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
                                            .putString("firebase_auth_uid", user.uid)
                                            .putString("firebase_auth_id_number", userId)
                                            .apply()
                                    }
                                    .addOnFailureListener { e ->
                                        getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
                                            .putString("firebase_auth_uid", user.uid)
                                            .putString("firebase_auth_id_number", userId)
                                            .apply()
                                    }
                            }
                        }
                        .addOnFailureListener { e ->
                            // Even if auth fails, remember an already signed-in user
                            val currentUser = firebaseAuth.currentUser
                            // If anonymous sign-in fails and no user is already signed in, nothing
                            // is written.
                            if (currentUser != null) {
                                getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
                                    .putString("firebase_auth_uid", currentUser.uid)
                                    .putString("firebase_auth_id_number", userId)
                                    .apply()
                            }
                        }
                } else {
                    // With no matching document, only a short snackbar appears, and the field
                    // keeps its text for correction.
                    Snackbar.make(btnLogin, "Invalid ID number. Please check your ID number.", Snackbar.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { e ->
                progressDialog.dismiss()
                // Any failed query ends up here. The exception text is not shown to the user.
                Snackbar.make(btnLogin, "Could not log in. Please try again.", Snackbar.LENGTH_SHORT).show()
            }
    }

    private fun handleCachedLogin(userInfo: Map<String, Any>, id: String) {
        // Check account status first (BEFORE showing PIN dialog)
        val accountStatus = userInfo["accountStatus"] as String? ?: "Active"
        if (accountStatus == "Suspended") {
            // Show suspension alert immediately - NO PIN Alert
            showAccountSuspendedDialog()
            return
        }
        
        val pinHash = userInfo["pinHash"] as String?
        if (!pinHash.isNullOrEmpty()) {
            // Fetch fresh data for PIN dialog
            db.collection("users")
                .whereEqualTo("idNumber", id)
                .get()
                .addOnSuccessListener { userSnapshot ->
                    if (!userSnapshot.isEmpty) {
                        val userDoc = userSnapshot.documents[0]
                        showModernPinEntryDialog(userDoc)
                    }
                }
        } else {
            // Fetch fresh data for PIN setup
            db.collection("users")
                .whereEqualTo("idNumber", id)
                .get()
                .addOnSuccessListener { userSnapshot ->
                    if (!userSnapshot.isEmpty) {
                        val userDoc = userSnapshot.documents[0]
                        showPinSetupDialog(userDoc)
                    }
                }
        }
    }

    /**
     * Routes a freshly queried user. A Suspended status shows the suspension dialog and stops;
     * otherwise, a non-empty pinHash means a PIN already exists.
     */
    private fun handleUserLogin(userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        // Check account status first
        val accountStatus = userDoc.getString("accountStatus") ?: "Active"
        // A missing accountStatus counts as Active. The comparison is case-sensitive, so only the
        // exact string "Suspended" blocks login.
        if (accountStatus == "Suspended") {
            // Show suspension alert and prevent login
            showAccountSuspendedDialog()
            return
        }
        
        val pinHash = userDoc.getString("pinHash")
        // Null and "" both count as no PIN and lead to the setup dialog.
        if (!pinHash.isNullOrEmpty()) {
            showModernPinEntryDialog(userDoc)
        } else {
            showPinSetupDialog(userDoc)
        }
    }

    /**
     * Returns the SHA-256 digest of the PIN's bytes as lowercase hex, so 32 bytes become 64
     * characters. "%02x" renders a byte of -1 as "ff" and a byte of 10 as "0a". Setup and reset
     * write pinHash with this function and login compares against it, so all three must keep using
     * it.
     */
    private fun hashPin(pin: String): String {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val bytes = messageDigest.digest(pin.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Show forgot PIN flow (OTP then PIN reset)
     */
    private fun showForgotPinFlow(phoneNumber: String, phoneLocked: Boolean = false) {
        // The phone field is prefilled with the stored number. phoneLocked disables editing; with
        // the default false, the user may change the number.
        val phoneInput = EditText(this).apply {
            hint = "Registered phone number"
            inputType = InputType.TYPE_CLASS_PHONE
            setText(phoneNumber)
            if (phoneLocked) {
                isEnabled = false
            }
        }
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_info)
            .setTitle("Reset PIN")
            .setMessage("You will receive an OTP on your registered phone number.")
            .setView(phoneInput)
            .setPositiveButton("Send OTP") { _, _ ->
                val phone = phoneInput.text.toString().trim()
                // An empty number shows a field error and sends nothing.
                if (phone.isEmpty()) {
                    phoneInput.error = "Phone number is missing"
                    return@setPositiveButton
                }

                val auth = FirebaseAuth.getInstance()
                val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                // The daily limit state lives in app_prefs. otp_day holds the day-of-year of the
                // last reset, and otp_count holds the number of OTPs sent that day.
                val todayOfYear = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)
                val savedDay = prefs.getInt("otp_day", -1)
                var attempts = prefs.getInt("otp_count", 0)
                // A different day zeroes the count. For example, a saved day 45 with count 3,
                // followed by a request on day 46, starts again at 0.
                if (savedDay != todayOfYear) {
                    attempts = 0
                    prefs.edit().putInt("otp_day", todayOfYear).putInt("otp_count", 0).apply()
                }

                // Three sends a day are allowed. With otp_count at 3, the fourth request shows
                // this alert and no SMS is requested.
                if (attempts >= 3) {
                    AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle("OTP Limit Exceeded")
                        .setMessage("You have reached the maximum number of PIN reset attempts today. Please contact admin for assistance.")
                        .setPositiveButton("OK", null)
                        .show()
                    return@setPositiveButton
                }

                // Not cancelable. Each of the three callbacks below dismisses it first.
                val progress = AlertDialog.Builder(this)
                    .setTitle("Sending OTP...")
                    .setView(ProgressBar(this))
                    .setCancelable(false)
                    .create()
                progress.show()

                val callbacks = object : com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    // Firebase can verify the number without the user typing a code. The
                    // credential then goes straight to the PIN reset step, the OTP dialog is
                    // skipped, and the count is not raised.
                    override fun onVerificationCompleted(credential: com.google.firebase.auth.PhoneAuthCredential) {
                        progress.dismiss()
                        showPinResetDialog(phone, credential)
                    }

                    // Any verification error ends the flow with its message in an alert, and the
                    // attempt count is not raised.
                    override fun onVerificationFailed(e: com.google.firebase.FirebaseException) {
                        progress.dismiss()
                        AlertDialog.Builder(this@LoginActivity)
                            .setIcon(R.drawable.ic_error)
                            .setTitle("OTP failed")
                            .setMessage(e.message.toString())
                            .setPositiveButton("OK", null)
                            .show()
                    }

                    // Called once the SMS has been sent. The verificationId it receives is needed
                    // later to build the credential from the typed code.
                    override fun onCodeSent(
                        verificationId: String,
                        token: com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
                    ) {
                        progress.dismiss()
                        // Only this path raises otp_count. It writes attempts + 1, using the value
                        // read when the button was pressed.
                        showOtpEntryDialog(phone, verificationId)
                        // increment attempts only when OTP successfully sent (not per verify)
                        prefs.edit().putInt("otp_day", todayOfYear).putInt("otp_count", attempts + 1).apply()
                    }
                }

                // The 60-second timeout bounds how long Firebase waits for the code to be
                // retrieved automatically. The activity is passed for any verification screen
                // Firebase needs to show, and results arrive through the callbacks above.
                val options = com.google.firebase.auth.PhoneAuthOptions.newBuilder(auth)
                    .setPhoneNumber(phone)
                    .setTimeout(60L, java.util.concurrent.TimeUnit.SECONDS)
                    .setActivity(this)
                    .setCallbacks(callbacks)
                    .build()
                com.google.firebase.auth.PhoneAuthProvider.verifyPhoneNumber(options)
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    /**
     * Show OTP entry dialog to enter code
     */
    private fun showOtpEntryDialog(phoneNumber: String, verificationId: String) {
        // Collects the typed code and pairs it with the verificationId from onCodeSent.
        val input = EditText(this).apply {
            hint = "Enter OTP"
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_info)
            .setTitle("Enter OTP")
            .setView(input)
            .setPositiveButton("Verify") { _, _ ->
                val code = input.text.toString().trim()
                // An empty code sets a field error and stops.
                if (code.isEmpty()) {
                    input.error = "Enter the OTP"
                    return@setPositiveButton
                }
                // getCredential only builds the credential. The code is checked by
                // signInWithCredential in showPinResetDialog, so a wrong code surfaces there as
                // the verification-failed alert.
                val credential = com.google.firebase.auth.PhoneAuthProvider.getCredential(verificationId, code)
                showPinResetDialog(phoneNumber, credential)
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    /**
     * After OTP verification, prompt for a new PIN and update Firestore
     */
    private fun showPinResetDialog(phoneNumber: String, credential: com.google.firebase.auth.PhoneAuthCredential) {
        // Signs in with the phone credential first. The new-PIN dialog appears only after that
        // sign-in succeeds.
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
            .addOnSuccessListener {
                // Now allow entering a new PIN
                val pinInput = EditText(this).apply {
                    hint = "Enter new PIN"
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // The eye icon switches the PIN between masked and plain text with the same logic
                // as togglePinVisibility.
                val eye = ImageView(this).apply {
                    setImageResource(R.drawable.ic_visibility)
                    setOnClickListener {
                        if (pinInput.transformationMethod is PasswordTransformationMethod) {
                            pinInput.transformationMethod = null
                            setImageResource(R.drawable.ic_visibility_off)
                        } else {
                            pinInput.transformationMethod = PasswordTransformationMethod.getInstance()
                            setImageResource(R.drawable.ic_visibility)
                        }
                        pinInput.setSelection(pinInput.text.length)
                    }
                }
                val row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    // Width 0 with weight 1 lets the field fill the row's remaining width beside
                    // the icon.
                    addView(pinInput, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    addView(eye)
                }
                val layout = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(48, 32, 48, 16)
                    addView(row)
                }
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_info)
                    .setTitle("Reset PIN")
                    .setView(layout)
                    .setPositiveButton("Save") { _, _ ->
                        val newPin = pinInput.text.toString().trim()
                        // PINs shorter than four characters, such as "123", get the Invalid PIN
                        // alert and nothing is written.
                        if (newPin.length < 4) {
                            AlertDialog.Builder(this)
                                .setIcon(R.drawable.ic_error)
                                .setTitle("Invalid PIN")
                                .setMessage("PIN must be at least 4 digits.")
                                .setPositiveButton("OK", null)
                                .show()
                            return@setPositiveButton
                        }
                        // Update Firestore pinHash by phone number lookup
                        db.collection("users").whereEqualTo("phoneNumber", phoneNumber.uppercase()).get()
                            .addOnSuccessListener { snap ->
                                if (!snap.isEmpty) {
                                    // The user is found by a phoneNumber equal to the number used
                                    // for the OTP. uppercase() leaves digits and "+" unchanged, so
                                    // the stored field must match that text exactly. The first
                                    // match is updated.
                                    val doc = snap.documents[0]
                                    // Only pinHash is written and nothing is stored locally, so
                                    // the user then logs in through the normal ID and PIN path.
                                    doc.reference.update("pinHash", hashPin(newPin))
                                        .addOnSuccessListener {
                                            AlertDialog.Builder(this)
                                                .setIcon(R.drawable.ic_success)
                                                .setTitle("PIN Reset Successful!")
                                                .setMessage("Your PIN has been reset successfully. You can now log in with your new PIN.")
                                                .setPositiveButton("OK", null)
                                                .show()
                                        }
                                        .addOnFailureListener { e ->
                                            AlertDialog.Builder(this)
                                                .setIcon(R.drawable.ic_error)
                                                .setTitle("Error")
                                                .setMessage(e.message.toString())
                                                .setPositiveButton("OK", null)
                                                .show()
                                        }
                                } else {
                                    AlertDialog.Builder(this)
                                        .setIcon(R.drawable.ic_error)
                                        .setTitle("Error")
                                        .setMessage("User not found.")
                                        .setPositiveButton("OK", null)
                                        .show()
                                }
                            }
                    }
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show()
            }
            .addOnFailureListener { e ->
                AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_error)
                    .setTitle("OTP Verification Failed")
                    .setMessage("Could not verify OTP. Please try again.")
                    .setPositiveButton("OK", null)
                    .show()
            }
    }

    /**
     * Builds the PIN prompt in code as a vertical stack: a heading, a hint line, an outlined PIN
     * field, an eye toggle, an error line and a Forgot PIN link.
     */
    private fun showModernPinEntryDialog(userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 32, 48, 16)
        val tvWelcome = TextView(this)
        tvWelcome.text = "Enter your PIN"
        tvWelcome.textSize = 18f
        tvWelcome.setTypeface(null, android.graphics.Typeface.BOLD)
        tvWelcome.gravity = android.view.Gravity.CENTER
        tvWelcome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
        tvWelcome.compoundDrawablePadding = 12
        layout.addView(tvWelcome)
        val tvPrompt = TextView(this)
        tvPrompt.text = "For your security, please enter your PIN to continue."
        tvPrompt.textSize = 14f
        tvPrompt.gravity = android.view.Gravity.CENTER
        tvPrompt.setPadding(0, 8, 0, 16)
        layout.addView(tvPrompt)
        // The three-argument constructor applies the outlined-box style to the TextInputLayout.
        val inputLayout = com.google.android.material.textfield.TextInputLayout(this, null, com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox)
        inputLayout.hint = "PIN"
        inputLayout.boxBackgroundMode = com.google.android.material.textfield.TextInputLayout.BOX_BACKGROUND_OUTLINE
        inputLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.green))
        val input = EditText(this)
        // Number keyboard with masked input. The transformation method set here is what
        // togglePinVisibility switches.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.transformationMethod = PasswordTransformationMethod.getInstance()
        input.gravity = android.view.Gravity.CENTER
        input.textSize = 22f
        input.setPadding(0, 24, 0, 24)
        inputLayout.addView(input)
        layout.addView(inputLayout)
        val eye = ImageView(this)
        eye.setImageResource(R.drawable.ic_visibility)
        eye.setPadding(0, 0, 0, 0)
        eye.setOnClickListener { togglePinVisibility(input, eye) }
        val eyeRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER
            addView(eye)
        }
        layout.addView(eyeRow)
        // Stays empty until a short or wrong PIN is entered. It is updated in place, so the dialog
        // never needs rebuilding.
        val error = TextView(this)
        error.text = ""
        error.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        error.gravity = android.view.Gravity.CENTER
        error.setPadding(0, 8, 0, 8)
        layout.addView(error)
        val forgotPinLink = TextView(this)
        forgotPinLink.text = "Forgot PIN?"
        forgotPinLink.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        forgotPinLink.textSize = 14f
        forgotPinLink.gravity = android.view.Gravity.CENTER
        forgotPinLink.setPadding(0, 16, 0, 0)
        layout.addView(forgotPinLink)
        // The positive button gets a null listener here because its real handler is attached after
        // the dialog is shown.
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
            .setIcon(R.drawable.ic_info)
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton("Login", null)
            .setNegativeButton("Cancel", null)
            .create()
        // getButton returns the button only once the dialog is shown, so the handler is attached
        // in the show listener. The default handler would dismiss the dialog on every press.
        dialog.setOnShowListener {
            // Replace the default click so the dialog stays open on a wrong PIN
            val btnLogin = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btnLogin.setOnClickListener {
                val pin = input.text.toString().trim()
                // A short PIN such as "123" is rejected before hashing.
                if (pin.length < 4) {
                    error.text = "PIN must be at least 4 digits"
                    return@setOnClickListener
                }
                // The hash comes from the snapshot fetched at login. A PIN changed after that
                // query is not seen until a new login query.
                val pinHash = userDoc.getString("pinHash") ?: ""
                if (hashPin(pin) == pinHash) {
                    val accountStatus = userDoc.getString("accountStatus") ?: "Active"
                    // A Suspended status read from the snapshot closes the prompt and shows the
                    // suspension notice instead of opening the dashboard.
                    if (accountStatus == "Suspended") {
                        dialog.dismiss()
                        showAccountSuspendedDialog()
                        return@setOnClickListener
                    }
                    // Storing must come before goToDashboard, which reads the role that
                    // storeUserDataLocally writes to securePrefs.
                    storeUserDataLocally(userDoc)
                    dialog.dismiss()
                    goToDashboard()
                } else {
                    // The dialog stays open for another try.
                    error.text = "Incorrect PIN. Please try again."
                }
            }
        }
        // Dismisses the PIN prompt and opens the reset flow with the document's phone number. When
        // the document has none, the field is left empty for the user to fill.
        forgotPinLink.setOnClickListener {
            dialog.dismiss()
            val phoneFromDb = userDoc.getString("phoneNumber") ?: ""
            showForgotPinFlow(phoneFromDb)
        }
        dialog.show()
    }

    /**
     * A null transformation shows the digits, and restoring PasswordTransformationMethod masks
     * them again while the icon follows. The cursor is moved to the end of the text after each
     * switch.
     */
    private fun togglePinVisibility(editText: EditText, eye: ImageView) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
            eye.setImageResource(R.drawable.ic_visibility_off)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            eye.setImageResource(R.drawable.ic_visibility)
        }
        editText.setSelection(editText.text.length)
    }

    /**
     * Asks for a new PIN twice, each field with its own visibility toggle, and writes its hash to
     * the user's document.
     */
    private fun showPinSetupDialog(userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        val pinInput = EditText(this)
        pinInput.hint = "Set new PIN"
        pinInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        pinInput.transformationMethod = PasswordTransformationMethod.getInstance()
        val confirmPinInput = EditText(this)
        confirmPinInput.hint = "Confirm new PIN"
        confirmPinInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        confirmPinInput.transformationMethod = PasswordTransformationMethod.getInstance()
        val eyePin = ImageView(this)
        eyePin.setImageResource(R.drawable.ic_visibility)
        eyePin.setOnClickListener { toggleSetupPinVisibility(pinInput, eyePin) }
        val eyeConfirm = ImageView(this)
        eyeConfirm.setImageResource(R.drawable.ic_visibility)
        eyeConfirm.setOnClickListener { toggleConfirmPinVisibility(confirmPinInput, eyeConfirm) }
        val rowPin = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(pinInput, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(eyePin)
        }
        val rowConfirm = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(confirmPinInput, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(eyeConfirm)
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
            addView(rowPin)
            addView(rowConfirm)
        }
        val error = TextView(this)
        error.text = ""
        error.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        error.setPadding(0, 8, 0, 8)
        layout.addView(error)
        // The positive listener is null here and replaced in the show listener, so validation
        // errors keep the dialog open.
        val dialog = AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_info)
            .setTitle("Set your PIN")
            .setMessage("For your security, please set a 4-digit PIN. You'll use this PIN to log in next time.")
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()
        dialog.setOnShowListener {
            val btnSave = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btnSave.setOnClickListener {
                val pin = pinInput.text.toString().trim()
                val confirmPin = confirmPinInput.text.toString().trim()
                // Checks run in order: "12" fails on length even when both fields match, and
                // "1234" against "1243" fails on mismatch.
                when {
                    pin.length < 4 -> {
                        error.text = "PIN must be at least 4 digits."
                        return@setOnClickListener
                    }
                    pin != confirmPin -> {
                        error.text = "PINs do not match. Please try again."
                        return@setOnClickListener
                    }
                }
                // Load animation
                btnSave.isEnabled = false
                // The Save button was disabled just above, so a second press can't start another
                // write while this one runs. The failure listener enables it again.
                val progressDialog = AlertDialog.Builder(this)
                    .setView(ProgressBar(this))
                    .setTitle("Saving your PIN...")
                    .setCancelable(false)
                    .create()
                progressDialog.show()
                // Save PIN to Firestore
                userDoc.reference.update("pinHash", hashPin(pin))
                    .addOnSuccessListener {
                        // On success, the document's fields, including the role, are stored
                        // locally. The snapshot predates the new pinHash, but storeUserDataLocally
                        // does not read pinHash.
                        progressDialog.dismiss()
                        storeUserDataLocally(userDoc)
                        // Show modern success dialog
                        AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_success)
                            .setTitle("PIN Set Successfully!")
                            .setMessage("Welcome! Your PIN has been set successfully.")
                            .setPositiveButton("Continue") { _, _ ->
                                dialog.dismiss()
                                // Navigation waits for Continue. The setup dialog is dismissed
                                // first, and then goToDashboard reads the role just stored.
                                goToDashboard()
                            }
                            .setCancelable(false)
                            .show()
                    }
                    .addOnFailureListener { e ->
                        progressDialog.dismiss()
                        // The setup dialog stays open with both fields filled, ready for a retry.
                        error.text = "Could not save PIN. Please try again."
                        btnSave.isEnabled = true
                    }
            }
        }
        dialog.show()
    }

    /**
     * Same switch as togglePinVisibility, applied to the first setup field.
     */
    private fun toggleSetupPinVisibility(editText: EditText, eye: ImageView) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
            eye.setImageResource(R.drawable.ic_visibility_off)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            eye.setImageResource(R.drawable.ic_visibility)
        }
        editText.setSelection(editText.text.length)
    }

    /**
     * Same switch again, applied to the confirmation field.
     */
    private fun toggleConfirmPinVisibility(editText: EditText, eye: ImageView) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
            eye.setImageResource(R.drawable.ic_visibility_off)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            eye.setImageResource(R.drawable.ic_visibility)
        }
        editText.setSelection(editText.text.length)
    }

    /**
     * Copies the user's fields from the snapshot into securePrefs and mirrors most of them into
     * app_prefs. Absent strings become "", a missing role becomes "BA" and a missing status
     * becomes "Active".
     */
    private fun storeUserDataLocally(userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        // Extract the user's fields from Firebase
        val phoneNumber = userDoc.getString("phoneNumber") ?: ""
        val idNumber = userDoc.getString("idNumber") ?: ""
        val email = userDoc.getString("email") ?: ""
        val fullName = userDoc.getString("fullName") ?: ""
        val dealerCode = userDoc.getString("dealerCode") ?: ""
        val vanShop = userDoc.getString("vanShop") ?: ""
        val deviceImei = userDoc.getString("deviceImei") ?: ""
        // The "BA" default falls to the else branch in goToDashboard, so a user without a role
        // opens MainTabActivity.
        val userRole = userDoc.getString("role") ?: "BA"
        val accountStatus = userDoc.getString("accountStatus") ?: "Active"

        // Save to SecurePreferencesManager
        securePrefs.saveLoginState(true)
        securePrefs.saveUserPhone(phoneNumber)
        securePrefs.saveUserId(idNumber)
        securePrefs.saveUserEmail(email)
        securePrefs.saveUserFullName(fullName)
        securePrefs.saveDealerCode(dealerCode)
        securePrefs.saveVanShop(vanShop)
        securePrefs.saveDeviceImei(deviceImei)
        securePrefs.saveUserRole(userRole)

        // Also mirror the fields to standard SharedPreferences
        val sp = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // Coordinates are stored as text: a locationLat of -1.28 becomes "-1.28", and a missing
        // field becomes "". apply() writes to disk in the background, but later reads in this
        // process see the new values at once.
        sp.edit()
            .putString("accountStatus", accountStatus)
            .putString("locationLat", userDoc.getDouble("locationLat")?.toString() ?: "")
            .putString("locationLng", userDoc.getDouble("locationLng")?.toString() ?: "")
            .putString("locationPlace", userDoc.getString("locationPlace") ?: "")
            .putLong("loginTimestamp", System.currentTimeMillis())
            .putString("phoneNumber", phoneNumber)
            .putString("idNumber", idNumber)
            .putString("vanShop", vanShop)
            .putString("deviceImei", deviceImei)
            .putString("dealerCode", dealerCode)
            .putString("fullName", fullName)
            .putString("email", email)
            .putBoolean("isLoggedIn", true)
            .apply()

        // Store in SecurePreferencesManager as well
        securePrefs.saveLastPhone(phoneNumber)
        // The last ID saved here is what onCreate prefills on the next launch when no prefillId
        // extra is given.
        securePrefs.saveLastId(idNumber)

        // Initialize FCM token for push notifications
        val fcmManager = FCMTokenManager(this)
        // Token setup starts only after the profile has been stored.
        fcmManager.initializeFCMToken()
    }

    /**
     * Show account suspension dialog with company policy details
     */
    private fun showAccountSuspendedDialog() {
        // A non-cancelable notice offering the dialer or closing this activity.
        val dialog = AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_error)
            .setTitle("⚠️ ACCOUNT SUSPENDED")
            .setMessage(
                "Your account has been suspended due to a violation of our company policies and terms of service.\n\n" +
                "This action was taken to maintain the integrity and professionalism of our organization.\n\n" +
                "If you believe this is an error or have questions about your account status, please contact your Team Leader immediately.\n\n" +
                "Reference: Policy Violation - Account Suspension"
            )
            .setCancelable(false)
            .setPositiveButton("Contact Team Leader") { _, _ ->
                // Open phone dialer
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = android.net.Uri.parse("tel:254700000000")
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    // startActivity throws when no app handles the intent, and this snackbar
                    // reports it.
                    Snackbar.make(btnLogin, "Unable to open dialer", Snackbar.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Close App") { _, _ ->
                finish()
            }
            .create()

        // Red background
        dialog.setOnShowListener {
            // Applied when the dialog is shown: the decor view gets the red background, and
            // neither a touch outside nor Back closes the dialog.
            val window = dialog.window
            window?.decorView?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }

        dialog.show()
    }

    /**
     * Writes a login record to session_prefs, a file separate from app_prefs, and starts cleanup
     * of old cached SIM data. Any error in either step is swallowed so login continues.
     */
    private fun createUserSession(userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        // Create session in SharedPreferences
        try {
            // The ID number is stored as the session user, or "" if absent.
            val userId = userDoc.getString("idNumber") ?: ""
            val currentTime = System.currentTimeMillis()
            
            // Store session data in SharedPreferences
            val prefs = getSharedPreferences("session_prefs", MODE_PRIVATE)
            // getPackageInfo can throw NameNotFoundException, which the outer catch absorbs along
            // with any other error.
            prefs.edit()
                .putString("session_user_id", userId)
                .putLong("session_login_time", currentTime)
                .putString("session_device_id", android.provider.Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID))
                .putString("session_app_version", packageManager.getPackageInfo(packageName, 0).versionName)
                .apply()
            
            // Clean up old cached data
            lifecycleScope.launch {
                // The coroutine is tied to lifecycleScope, so it is cancelled when this activity
                // is destroyed. Errors inside it never reach the login flow.
                try {
                    val simRepository = com.example.virgin.data.SimActivationRepository(this@LoginActivity)
                    simRepository.cleanupOldCachedData()
                } catch (e: Exception) {
                    // Ignore cleanup errors
                }
            }
        } catch (e: Exception) {
            // If session creation fails, continue anyway
        }
    }

    /**
     * The role is uppercased first, so "manager" and "Manager" both open ManagerDashboardActivity.
     * A null or unknown role falls to MainTabActivity.
     */
    private fun goToDashboard() {
        // Get user role and navigate to appropriate dashboard
        val userRole = securePrefs.getUserRole()?.uppercase() ?: "BA"
        when (userRole) {
            "MANAGER" -> {
                val intent = Intent(this, ManagerDashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the task before starting the dashboard, so Back
                // from it does not return here. finish() then ends this activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            "TEAM_LEADER" -> {
                val intent = Intent(this, TeamLeaderDashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            "DRIVER" -> {
                val intent = Intent(this, DriverDashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            else -> {
                // For BA or any other role -> open Main dashboard
                startActivity(Intent(this, MainTabActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                finish()
            }
        }
    }

    /**
     * Request runtime permissions on app start
     */
    private fun requestPermissionsIfNeeded() {
        // Asks only when location and camera aren't both already granted.
        if (!permissionManager.checkBothPermissions()) {
            permissionManager.requestBothPermissions()
        }
    }

    /**
     * Handle permission request results
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        // Which entries of grantResults are read depends on the request code that
        // PermissionManager used.
        when (requestCode) {
            // Location
            PermissionManager.LOCATION_PERMISSION_REQUEST_CODE -> {
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the explanation.
                val locationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (!locationGranted) {
                    showLocationPermissionDialog()
                }
            }
            // Camera
            PermissionManager.CAMERA_PERMISSION_REQUEST_CODE -> {
                val cameraGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (!cameraGranted) {
                    showCameraPermissionDialog()
                }
            }
            // Location and camera together: PermissionManager asks for [FINE, COARSE, CAMERA]
            PermissionManager.BOTH_PERMISSIONS_REQUEST_CODE -> {
                val locationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                // The camera result sits at index 2. The size check avoids reading past a shorter
                // array and treats that case as denied.
                val cameraGranted = grantResults.size > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED
                
                // When both permissions are refused, both explanations show, one above the other.
                if (!locationGranted) {
                    showLocationPermissionDialog()
                }
                if (!cameraGranted) {
                    showCameraPermissionDialog()
                }
            }
        }
    }

    /**
     * Show location permission dialog
     */
    private fun showLocationPermissionDialog() {
        // Not cancelable, so one of the two buttons must be chosen. Grant asks again for location
        // only; Not Now leaves the app running without it.
        AlertDialog.Builder(this)
            .setTitle("Location Permission Required")
            .setMessage("VIRGIN COMMS needs location access to accurately record where SIM activations occur. This helps with quality control and compliance.")
            .setPositiveButton("Grant Permission") { _, _ ->
                permissionManager.requestLocationPermission()
            }
            .setNegativeButton("Not Now") { _, _ ->
                // Continue without location permission
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Show camera permission dialog
     */
    private fun showCameraPermissionDialog() {
        // The same choice for the camera: Grant asks again for camera access only.
        AlertDialog.Builder(this)
            .setTitle("Camera Permission Required")
            .setMessage("VIRGIN COMMS needs camera access to scan barcodes and take photos for SIM activations and documentation.")
            .setPositiveButton("Grant Permission") { _, _ ->
                permissionManager.requestCameraPermission()
            }
            .setNegativeButton("Not Now") { _, _ ->
                // Continue without camera permission
            }
            .setCancelable(false)
            .show()
    }
}
