/*
 * Records a SIM activation: the user enters a 20-digit ICCID and a market area, and the activity
 * checks both, builds a record and saves it on the device, then uploads it when the network is
 * available. onCreate sets up the views, listeners and prefilled values. The submit button runs
 * one coroutine that calls the repository and services in a fixed order: local duplicate check,
 * stock validation, user lookup, location, local insert, then the server duplicate check and
 * upload. The market area is kept in SharedPreferences, both per day and as a last-used value, and
 * the repository created in onCreate has its cache cleared in onDestroy.
 */
package com.example.virgin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.managers.LocationManager
import com.example.virgin.managers.OfflineManager
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.service.SerialValidationService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Activity that owns the form views and runs the submit work in its lifecycle scope; its lateinit
 * fields must be assigned in onCreate before any listener can fire.
 */
class SimActivationActivity : AppCompatActivity() {

    /**
     * Assigned in initializeViews; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var serialEditText: EditText
    private lateinit var marketAreaEditText: EditText
    private lateinit var submitButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Both are built in onCreate before anything else runs; onDestroy calls clearCache on the
     * repository.
     */
    private lateinit var repository: SimActivationRepository
    private lateinit var serialValidationService: SerialValidationService

    companion object {
        private const val PERMISSION_REQUEST_CODE = 201
        /**
         * onRequestPermissionsResult matches this code to pick out the result of the location
         * request.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 202
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
        )

        /**
         * The extra keys must match between newIntent, which writes them, and the intent reads in
         * this class; only EXTRA_SERIAL is read here.
         */
        const val EXTRA_SERIAL = "extra_serial"
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_USER_NAME = "extra_user_name"
        const val EXTRA_USER_EMAIL = "extra_user_email"
        const val EXTRA_DEALER_CODE = "extra_dealer_code"

        /**
         * Builds an explicit Intent carrying the scanned serial and user details; at submit time
         * the user details come from local storage, not from these extras.
         */
        fun newIntent(
            context: Context,
            serial: String,
            userId: String,
            userName: String,
            userEmail: String,
            dealerCode: String
        ): Intent {
            return Intent(context, SimActivationActivity::class.java).apply {
                putExtra(EXTRA_SERIAL, serial)
                putExtra(EXTRA_USER_ID, userId)
                putExtra(EXTRA_USER_NAME, userName)
                putExtra(EXTRA_USER_EMAIL, userEmail)
                putExtra(EXTRA_DEALER_CODE, dealerCode)
            }
        }
    }

    /**
     * The order matters: views must exist before setupListeners and populateFields touch them. The
     * permission request is asynchronous, so its result arrives later in
     * onRequestPermissionsResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sim_activation)

        // Initialize repository and services
        repository = SimActivationRepository(this)
        serialValidationService = SerialValidationService(this)

        // Request location permission immediately when opening the page
        requestLocationPermissionIfNeeded()

        initializeViews()
        setupListeners()
        populateFields()

        // Show keyboard if serial field is empty
        val prefilledSerial = intent.getStringExtra(EXTRA_SERIAL) ?: ""
        if (prefilledSerial.isEmpty()) {
            // Request focus and show keyboard
            serialEditText.requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT only asks for the keyboard; the system can ignore the request.
            imm.showSoftInput(serialEditText, InputMethodManager.SHOW_IMPLICIT)
        }

        // Add focus listener to only auto-show keyboard for market area
        marketAreaEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(marketAreaEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * The repository is always set in onCreate, so clearCache can be called here without a check.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clear repository cache to free memory
        repository.clearCache()
    }

    /**
     * requireViewById throws if the layout lacks an id, instead of returning null.
     */
    private fun initializeViews() {
        serialEditText = requireViewById(R.id.serialEditText)
        marketAreaEditText = requireViewById(R.id.marketAreaEditText)
        submitButton = requireViewById(R.id.submitButton)
        progressBar = requireViewById(R.id.progressBar)

        // Add input filter to limit ICCID to maximum 20 digits
        serialEditText.filters = arrayOf(InputFilter.LengthFilter(20))

        // Add text watcher for real-time highlighting and validation
        serialEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // This also runs for the setText calls in populateFields, because those happen after
            // the watcher is added.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()

                // Validate ICCID format (must be exactly 20 digits)
                if (text.isNotEmpty() && text.length != 20) {
                    serialEditText.error = "ICCID must be exactly 20 digits"
                } else {
                    serialEditText.error = null
                }

                // When the screen was opened with a serial, no highlighting is ever applied, even
                // if the user edits the field.
                val prefilledSerial = intent.getStringExtra(EXTRA_SERIAL) ?: ""

                // Only apply highlighting if no prefilled serial (manual typing) and text is exactly 20 digits
                if (prefilledSerial.isEmpty() && text.length == 20) {
                    val spannable = SpannableString(text)
                    val highlightColor = Color.parseColor("#FFD32F2F") // Red color

                    // Highlight positions 13-20 (0-indexed: 12-19)
                    spannable.setSpan(
                        BackgroundColorSpan(highlightColor),
                        12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Read before setText, which moves the cursor to the start
                    val cursorPos = serialEditText.selectionStart

                    // Temporarily remove listener to prevent infinite loop
                    serialEditText.removeTextChangedListener(this)
                    serialEditText.setText(spannable)
                    serialEditText.addTextChangedListener(this)

                    // Keep cursor in same position if it was in the highlighted area
                    if (cursorPos in 12..20) {
                        serialEditText.setSelection(cursorPos)
                    }
                }
            }
        })
    }

    private fun setupListeners() {
        submitButton.setOnClickListener {
            hideKeyboard()
            submitSimActivation()
        }
    }

    /**
     * With no serial extra, a built-in serial is shown with its last eight digits selected. Each
     * setText here fires the watcher, which applies the same span again.
     */
    private fun populateFields() {
        // Populate serial number
        val prefilledSerial = intent.getStringExtra(EXTRA_SERIAL) ?: ""
        if (prefilledSerial.isEmpty()) {
            // Pre-populate with the test serial
            val testSerial = "89254021374248037492"
            serialEditText.setText(testSerial)

            // Apply highlighting to positions 13-20 (0-indexed: 12-19)
            val spannable = SpannableString(testSerial)
            val highlightColor = Color.parseColor("#FFD32F2F") // Red color

            spannable.setSpan(
                BackgroundColorSpan(highlightColor),
                12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            serialEditText.setText(spannable)
            // Selecting indices 12 to 20 makes the next keystroke replace the last eight digits,
            // so the length falls below 20 until they are typed again.
            serialEditText.setSelection(12, 20) // Select the highlighted text
        } else {
            // A captured serial is shown as-is, without the highlight span.
            serialEditText.setText(prefilledSerial)
            // Move cursor to end for manual entry
            serialEditText.setSelection(prefilledSerial.length)
        }

        // Populate market area with last cached value
        val lastMarketArea = getLastMarketArea()
        // Prefers the saved market area; with none saved and a captured serial, focus moves to the
        // market area field, the next thing the user has to fill in.
        if (lastMarketArea.isNotEmpty()) {
            marketAreaEditText.setText(lastMarketArea)
            marketAreaEditText.setSelection(lastMarketArea.length)
        } else if (prefilledSerial.isNotEmpty()) {
            // If we have a captured serial but no market area, focus on market area field
            marketAreaEditText.requestFocus()
        }
    }

    /**
     * The first lookup uses a key built from today's yyyy-MM-dd string; if that is empty it falls
     * back to last_market_area, then to "". saveLastMarketArea writes both keys with the same
     * value, so they differ only on a day with no save yet.
     */
    private fun getLastMarketArea(): String {
        val prefs = getSharedPreferences("sim_activation_prefs", MODE_PRIVATE)
        val today = getTodayDateString()

        // Get today's market area or fall back to last used market area
        val todayMarketArea = prefs.getString("market_area_$today", "") ?: ""
        return if (todayMarketArea.isNotEmpty()) {
            todayMarketArea
        } else {
            prefs.getString("last_market_area", "") ?: ""
        }
    }

    private fun getTodayDateString(): String {
        // The same format builds the key for both saving and reading, so the keys match while the
        // default locale stays the same; otherwise the last_market_area fallback still applies.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Only requests when the permission is not already granted; the outcome arrives in
     * onRequestPermissionsResult.
     */
    private fun requestLocationPermissionIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * An empty grantResults, which occurs when the request is interrupted, is treated the same as
     * a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission denied - show dialog to user
                showLocationPermissionDialog()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Grant asks again, and another
     * denial returns here and shows this dialog once more.
     */
    private fun showLocationPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("Location Permission Required")
            .setMessage("VIRGIN COMMS needs location access to accurately record where SIM activations occur. This helps with quality control and compliance.")
            .setPositiveButton("Grant Permission") { _, _ ->
                requestLocationPermissionIfNeeded()
            }
            .setNegativeButton("Continue Without Location") { _, _ -> }
            .setCancelable(false)
            .show()
    }

    /**
     * Both keys get the trimmed value; apply writes them asynchronously.
     */
    private fun saveLastMarketArea(marketArea: String) {
        val prefs = getSharedPreferences("sim_activation_prefs", MODE_PRIVATE)
        val today = getTodayDateString()

        prefs.edit()
            .putString("last_market_area", marketArea.trim()) // Fallback when today has no entry
            .putString("market_area_$today", marketArea.trim()) // Today's market area
            .apply()
    }

    /**
     * The checks run in order and stop at the first failure, putting the error on the relevant
     * field. Example: 19 digits plus a trailing space trims to 19 characters and fails the length
     * check.
     */
    private fun submitSimActivation() {
        val serial = serialEditText.text.toString().trim()
        val marketArea = marketAreaEditText.text.toString().trim()

        // Validate inputs
        if (serial.isEmpty()) {
            serialEditText.error = "Serial number is required"
            serialEditText.requestFocus()
            return
        }

        // Validate serial is exactly 20 digits
        if (serial.length != 20) {
            serialEditText.error = "ICCID must be exactly 20 digits"
            serialEditText.requestFocus()
            return
        }

        if (marketArea.isEmpty()) {
            marketAreaEditText.error = "Market area is required"
            marketAreaEditText.requestFocus()
            return
        }

        // Additional validation for serial format
        if (!isValidICCID(serial)) {
            serialEditText.error = "Invalid ICCID format - must be exactly 20 digits"
            serialEditText.requestFocus()
            return
        }

        // Disabling the button and fields stops a second submission while the coroutine runs; each
        // exit below, except cancellation, turns loading off again.
        showLoading(true)

        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // Local duplicate check
                val isDuplicate = repository.checkLocalDuplicate(serial)
                if (isDuplicate) {
                    showLoading(false)
                    showErrorDialog("This SIM serial has already been activated locally. Please check your records.")
                    return@launch
                }

                // Use force validation when user clicks Confirm
                val isValid = serialValidationService.validateSerialInSimStockForce(serial)
                if (!isValid) {
                    showLoading(false)
                    showErrorDialog(serialValidationService.getInvalidSerialMessage(serial))
                    return@launch
                }

                // User info retrieval from local storage (no network delay)
                val userInfo = getUserInfoFromLocalStorage()
                if (userInfo == null) {
                    showLoading(false)
                    showErrorDialog("User information not found. Please log in again.")
                    return@launch
                }

                // Get location (latitude, longitude)
                val locationManager = LocationManager(this@SimActivationActivity)
                // Location is only tried when permission is held; a failure or a null result
                // leaves latitude and longitude null, and the record is still created.
                val (latitude, longitude) = if (locationManager.checkLocationPermission()) {
                    try {
                        val location = locationManager.getLocationWithFallback()
                        location?.first to location?.second
                    } catch (e: Exception) {
                        // Location failed, continue without location
                        null to null
                    }
                } else {
                    null to null
                }

                // Create record with the pre-fetched user information
                val record = repository.createSimActivationRecord(
                    serialNumber = serial,
                    marketArea = marketArea,
                    idNumber = userInfo["idNumber"] ?: "",
                    fullName = userInfo["fullName"] ?: "",
                    email = userInfo["email"] ?: "",
                    dealerCode = userInfo["dealerCode"] ?: "",
                    phoneNumber = userInfo["phoneNumber"] ?: "",
                    vanShop = userInfo["vanShop"] ?: "",
                    latitude = latitude,
                    longitude = longitude
                )

                // Local save first
                val recordId = repository.insertRecord(record)

                // Save to server if online
                val isOnline = OfflineManager(this@SimActivationActivity).isNetworkAvailable()
                var serverSaved = false

                if (isOnline) {
                    // Fast duplicate check on Firestore
                    val isDuplicate = try {
                        // If the server check throws, the serial is treated as not a duplicate.
                        repository.checkFirestoreDuplicate(serial)
                    } catch (e: Exception) {
                        false // If check fails, proceed anyway
                    }

                    // On a server duplicate the local record stays but is marked as a failed
                    // duplicate; no success dialog is shown and the market area is not saved.
                    if (isDuplicate) {
                        showLoading(false)
                        showErrorDialog("This SIM serial has already been activated and exists in the server. Please use a different SIM.")
                        repository.markAsFailedDuplicate(recordId)
                        return@launch
                    }

                    // Save to Firestore cloud database with the local record id
                    serverSaved = try {
                        // The copy carries the local row id so the server record can be matched to
                        // the local one.
                        repository.saveScanActivationOptimized(record.copy(id = recordId))
                    } catch (e: Exception) {
                        false
                    }

                    // The record is marked synced only after a successful upload; otherwise it
                    // stays as it was inserted.
                    if (serverSaved) {
                        // Mark as synced if server save was successful
                        repository.markAsSynced(recordId)
                    }
                }

                showLoading(false)

                // Showing a dialog on a finishing or destroyed activity throws a window token
                // error, so this guard covers the success path.
                if (!isFinishing && !isDestroyed) {
                    // Save market area for next time
                    saveLastMarketArea(marketArea)

                    // Show success dialog with appropriate message
                    showSuccessDialog(serverSaved)
                }

            } catch (e: CancellationException) {
                // The activity is closing; there is no screen left to show an error on.
                throw e
            } catch (e: Exception) {
                // Any other failure lands here; if it happens after insertRecord, the local record
                // already exists.
                showLoading(false)
                showErrorDialog("An error occurred while processing the activation. Please try again.")
            }
        }
    }

    /**
     * Java's \d matches only ASCII 0 to 9 by default, so full-width digits or letters fail; the
     * Pattern is compiled on every call.
     */
    private fun isValidICCID(iccid: String): Boolean {
        // ICCID should be exactly 20 digits and contain only numbers
        val iccidPattern = Pattern.compile("^\\d{20}$")
        return iccidPattern.matcher(iccid).matches()
    }

    /**
     * Reads secure storage first and uses app_prefs per field for van shop, IMEI and dealer code.
     * The user id and phone must be non-empty in secure storage, because the check returns null
     * before any fallback is used. Full name and email have no fallback and become "" when
     * missing.
     */
    private fun getUserInfoFromLocalStorage(): Map<String, String>? {
        return try {
            // Use SecurePreferencesManager to get user data
            val securePrefs = SecurePreferencesManager(this@SimActivationActivity)

            if (!securePrefs.isLoggedIn()) {
                return null
            }

            val userId = securePrefs.getUserId() ?: ""
            val userPhone = securePrefs.getUserPhone() ?: ""
            val vanShop = securePrefs.getVanShop() ?: ""
            val deviceImei = securePrefs.getDeviceImei() ?: ""
            val dealerCode = securePrefs.getDealerCode() ?: ""
            val fullName = securePrefs.getUserFullName() ?: ""
            val email = securePrefs.getUserEmail() ?: ""

            // Also check regular SharedPreferences as fallback
            val localPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
            val fallbackUserId = localPrefs.getString("idNumber", "") ?: ""
            val fallbackUserPhone = localPrefs.getString("phoneNumber", "") ?: ""
            val fallbackVanShop = localPrefs.getString("vanShop", "") ?: ""
            val fallbackDeviceImei = localPrefs.getString("deviceImei", "") ?: ""
            val fallbackDealerCode = localPrefs.getString("dealerCode", "") ?: ""

            // Secure storage must hold the user id and phone
            if (userId.isEmpty() || userPhone.isEmpty()) {
                return null
            }

            // Use either secure storage or fallback
            val finalUserId = if (userId.isNotEmpty()) userId else fallbackUserId
            val finalUserPhone = if (userPhone.isNotEmpty()) userPhone else fallbackUserPhone
            val finalVanShop = if (vanShop.isNotEmpty()) vanShop else fallbackVanShop
            val finalDeviceImei = if (deviceImei.isNotEmpty()) deviceImei else fallbackDeviceImei
            val finalDealerCode = if (dealerCode.isNotEmpty()) dealerCode else fallbackDealerCode

            mapOf(
                "idNumber" to finalUserId,
                "phoneNumber" to finalUserPhone,
                "vanShop" to finalVanShop,
                "deviceImei" to finalDeviceImei,
                "dealerCode" to finalDealerCode,
                "fullName" to fullName,
                "email" to email
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The progress bar and all three inputs switch together, so nothing can be edited while a
     * submission runs.
     */
    private fun showLoading(isLoading: Boolean) {
        progressBar.isVisible = isLoading
        submitButton.isEnabled = !isLoading
        serialEditText.isEnabled = !isLoading
        marketAreaEditText.isEnabled = !isLoading
    }

    /**
     * isFullySaved is true only when the server upload succeeded. Continue finishes the activity,
     * and the dialog cannot be dismissed another way.
     */
    private fun showSuccessDialog(isFullySaved: Boolean) {
        val message = if (isFullySaved) {
            "\u2705 SIM activation completed successfully!\n\nYour activation has been recorded and uploaded to the server. You can now scan another SIM or return to the dashboard."
        } else {
            "\u2705 SIM activation saved successfully!\n\nYour activation has been saved on your device and will be uploaded to the server when you have internet connection. You can continue scanning other SIMs while offline."
        }

        AlertDialog.Builder(this)
            .setTitle("Activation Successful")
            .setMessage(message)
            .setIcon(R.drawable.ic_success)
            .setPositiveButton("Continue") { _, _ ->
                // Close this screen
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * OK only dismisses the dialog, so the form stays open for a retry.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage(message)
            .setIcon(R.drawable.ic_error)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * If no view has focus, nothing is hidden.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusedView = currentFocus
        currentFocusedView?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }


}
