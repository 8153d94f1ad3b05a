/*
 * Walks a new user through eight single-field registration steps and then creates their account in
 * the Firestore "users" collection. The eight step layouts are inflated once in onCreate and
 * swapped into one container by showStep, which also wires live checks that enable or disable
 * Next. When Next is clicked, validateStep copies the field into a member variable; the first step
 * instead advances from an asynchronous dealer-code lookup. Location is fetched in the background
 * from startup and reverse-geocoded into userLat, userLng and userPlace. registerUser refuses to
 * run without a position, then checks the ID and IMEI for duplicates, writes the record, stores
 * the profile locally and opens the login screen.
 */
package com.example.virgin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.managers.PermissionManager
import com.example.virgin.utils.VanShopUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Holds all wizard state in member fields, so the activity instance owns both the current step and
 * every value entered so far.
 */
class RegistrationStepperActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any step is shown, so reading it in showStep or validateStep is
     * always after initialisation.
     */
    private lateinit var fullNameHint: String
    /**
     * Index into steps, from 0 to totalSteps - 1; changed only by showStep.
     */
    private var currentStep = 0
    /**
     * Must equal the size of the steps list built in onCreate, because showStep and the Next
     * handler use it to detect the last step and to compute progress.
     */
    private val totalSteps = 8 // 8 steps: dealer code, name, id, phone, email, imei, van/shop, pin

    private lateinit var progressBar: ProgressBar
    private lateinit var stepTitle: TextView
    private lateinit var stepContainer: FrameLayout
    private lateinit var btnNext: Button
    private lateinit var btnBack: Button

    // Location
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Stays null until a location fix arrives; registerUser refuses to continue while either
     * coordinate is null.
     */
    private var userLat: Double? = null
    private var userLng: Double? = null
    /**
     * Reverse-geocoded label for the fix, or "Unknown" when lookup fails; may still be null at
     * registration time and is then saved as an empty string.
     */
    private var userPlace: String? = null

    // Data
    private var fullName = ""
    /**
     * These fields are filled only by validateStep when the matching step passes. They therefore
     * hold the last accepted value, not the live text in the field.
     */
    private var idNumber = ""
    private var phoneNumber = ""
    private var email = ""
    private var deviceImei = ""
    private var vanShop = ""
    private var pin = ""
    private var confirmPin = ""
    /**
     * Set either from the launching intent or, after a successful lookup, to the normalized code.
     * registerUser blocks registration while it is still empty.
     */
    private var dealerCode = ""

    // Step layouts
    private lateinit var steps: List<View>

    /**
     * Base message reused by both the focus-loss check and validateStep, each of which appends the
     * letters-only note.
     */
    private lateinit var fullNameError: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views must be bound before anything below touches btnNext or the container.
        setContentView(R.layout.activity_register_stepper)

        progressBar = requireViewById(R.id.progressBar)
        stepTitle = requireViewById(R.id.stepTitle)
        stepContainer = requireViewById(R.id.stepContainer)
        btnNext = requireViewById(R.id.btnNext)
        btnBack = requireViewById(R.id.btnBack)

        // Initialize location client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        
        // Request location permissions and get location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The location lookup is deferred to onRequestPermissionsResult when permission is
            // missing; otherwise it starts immediately.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PermissionManager.LOCATION_PERMISSION_REQUEST_CODE)
        } else {
            requestLocation()
        }

        // Get dealerCode and vanShop from intent if provided
        val intentDealerCode = intent.getStringExtra("dealerCode")
        // Both extras are optional; a null or blank value leaves the matching field editable.
        val intentVanShop = intent.getStringExtra("vanShop")

        // Inflate all step layouts
        val inflater = layoutInflater
        // Each step is inflated once without a parent and the same View objects are reattached on
        // every visit. Text typed into a step survives moving back and forth because of this. The
        // list order fixes the meaning of every index used elsewhere, from 0 for the dealer code
        // to 7 for the PIN.
        steps = listOf(
            inflater.inflate(R.layout.step_dealer_code, null), // Dealer code step
            inflater.inflate(R.layout.step_full_name, null),
            inflater.inflate(R.layout.step_id_number, null),
            inflater.inflate(R.layout.step_phone, null),
            inflater.inflate(R.layout.step_email, null),
            inflater.inflate(R.layout.step_imei, null),
            inflater.inflate(R.layout.step_van_shop, null),
            inflater.inflate(R.layout.step_pin, null)
        )

        fullNameHint = "e.g. John Doe or Mary Jane Smith"
        fullNameError = "Please enter your full name (at least two names, e.g., John Doe or Mary Jane Smith)."

        // Prefill and lock fields if provided
        if (!intentDealerCode.isNullOrBlank()) {
            // A supplied dealer code is shown and disabled so it cannot be edited. The code still
            // goes through validateDealerCode when Next is pressed, which replaces this raw value
            // with the normalized one.
            val dealerCodeInput = steps[0].findViewById<EditText>(R.id.etDealerCode)!!
            dealerCodeInput.setText(intentDealerCode)
            dealerCodeInput.isEnabled = false
            dealerCode = intentDealerCode
        }
        
        if (!intentVanShop.isNullOrBlank()) {
            // Index 6 is the van/shop step. The prefilled value is locked the same way but still
            // goes through the van/shop checks.
            val vanShopInput = steps[6].findViewById<EditText>(R.id.etVanShop)!!
            vanShopInput.setText(intentVanShop)
            vanShopInput.isEnabled = false
            vanShop = intentVanShop
        }

        // Set dynamic hint for full name
        val fullNameInput = steps[1].findViewById<EditText>(R.id.etFullName)!!
        // The hint is set on the shared view, so it persists across visits to step 1.
        fullNameInput.hint = fullNameHint

        // PIN show/hide logic
        val pinStep = steps[7]
        // The PIN views are looked up here for the show/hide toggles and looked up again in
        // showStep and validateStep. All these lookups return the same instances.
        val etPin = pinStep.findViewById<EditText>(R.id.etPin)!!
        val etConfirmPin = pinStep.findViewById<EditText>(R.id.etConfirmPin)!!
        val ivPinShowHide: ImageView? = pinStep.findViewById(R.id.ivPinShowHide)
        val ivConfirmPinShowHide: ImageView? = pinStep.findViewById(R.id.ivConfirmPinShowHide)
        ivPinShowHide?.setOnClickListener {
            // The state is taken from the field's current transformation: masked becomes plain
            // text and shows the "off" icon, while plain text becomes masked again.
            if (etPin.transformationMethod is PasswordTransformationMethod) {
                etPin.transformationMethod = null
                ivPinShowHide.setImageResource(R.drawable.ic_visibility_off)
            } else {
                etPin.transformationMethod = PasswordTransformationMethod.getInstance()
                ivPinShowHide.setImageResource(R.drawable.ic_visibility)
            }
            // Moves the cursor back to the end after the transformation is swapped.
            etPin.setSelection(etPin.text.length)
        }
        ivConfirmPinShowHide?.setOnClickListener {
            if (etConfirmPin.transformationMethod is PasswordTransformationMethod) {
                etConfirmPin.transformationMethod = null
                ivConfirmPinShowHide.setImageResource(R.drawable.ic_visibility_off)
            } else {
                etConfirmPin.transformationMethod = PasswordTransformationMethod.getInstance()
                ivConfirmPinShowHide.setImageResource(R.drawable.ic_visibility)
            }
            // Same toggle for the confirmation field, kept independent so each field can be
            // revealed separately.
            etConfirmPin.setSelection(etConfirmPin.text.length)
        }

        // Terms and privacy links logic on first page
        val termsStep = steps[0]
        // The terms checkbox and links live on the dealer-code layout, so Next on the first step
        // depends on both the code and the agreement.
        val cbAgreeTerms = termsStep.findViewById<CheckBox>(R.id.cbAgreeTerms)!!
        val tvTerms = termsStep.findViewById<TextView>(R.id.tvTerms)!!
        val tvPrivacy = termsStep.findViewById<TextView>(R.id.tvPrivacy)!!
        val etDealerCode = termsStep.findViewById<EditText>(R.id.etDealerCode)!!

        // Update Next button enabled state
        val updateNextEnabled = {
            btnNext.isEnabled = etDealerCode.text.toString().trim().isNotEmpty() && cbAgreeTerms.isChecked
        }

        // Enable Next only if T&C is checked
        cbAgreeTerms.setOnCheckedChangeListener { _, _ -> updateNextEnabled() }

        // Enable Next only if dealer code is filled and T&C is checked
        etDealerCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Recomputes after every edit, so clearing the code disables Next again even if the
            // box is ticked.
            override fun afterTextChanged(s: Editable?) { updateNextEnabled() }
        })

        tvTerms.setOnClickListener {
            val intent = Intent(this, TermsPrivacyActivity::class.java).apply {
                // TermsPrivacyActivity receives which document to show through the "type" extra.
                putExtra("type", "terms")
            }
            startActivity(intent)
        }
        tvPrivacy.setOnClickListener {
            val intent = Intent(this, TermsPrivacyActivity::class.java).apply {
                putExtra("type", "privacy")
            }
            startActivity(intent)
        }

        // Every step shares this single handler, and the step is chosen by currentStep at click
        // time.
        btnNext.setOnClickListener {
            // Hide the keyboard before moving on
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Only runs when some view has focus; otherwise there is no window token to hide from.
            currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
            // A false result keeps the user on the current step. For step 0 it is always false,
            // and the move to step 1 happens later inside the dealer-code callback.
            if (validateStep(currentStep)) {
                if (currentStep == totalSteps - 1) {
                    // On the last step a passing validation submits instead of advancing.
                    registerUser()
                } else {
                    showStep(currentStep + 1)
                }
            }
        }
        // The guard means Back does nothing on step 0, where the button is also hidden.
        btnBack.setOnClickListener { if (currentStep > 0) showStep(currentStep - 1) }

        // Starts on the dealer-code step, which also sets the initial Next state from the
        // prefilled code and checkbox.
        showStep(0)
    }

    /**
     * Replaces the container's single child with the requested step, updates the header, progress
     * and buttons, and installs that step's live checks. Each branch computes Next's state once
     * right away because the watchers only react to later edits.
     */
    private fun showStep(index: Int) {
        currentStep = index
        stepContainer.removeAllViews()
        stepContainer.addView(steps[index])
        // Integer percent of steps reached, for example index 2 gives (3 * 100) / 8 = 37 and the
        // last index gives 100.
        progressBar.progress = ((index + 1) * 100) / totalSteps
        stepTitle.text = "Step ${index + 1} of $totalSteps"
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift on the
        // first step.
        btnBack.visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
        // The label tells the user that the next press submits, matching the last-step branch in
        // the Next handler.
        btnNext.text = if (index == totalSteps - 1) "Register" else "Next"

        when (index) {
            0 -> { // Dealer Code step
                val view = steps[0]
                val etDealerCode = view.findViewById<EditText>(R.id.etDealerCode)!!
                val cbAgreeTerms = view.findViewById<CheckBox>(R.id.cbAgreeTerms)!!
                
                // Enable Next only if dealer code is filled and T&C is checked
                btnNext.isEnabled = etDealerCode.text.toString().trim().isNotEmpty() && cbAgreeTerms.isChecked
                
                etDealerCode.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // The same rule as the onCreate watcher, reading the new text from the
                        // Editable.
                        btnNext.isEnabled = s?.toString()?.trim()?.isNotEmpty() == true && cbAgreeTerms.isChecked
                    }
                })
                
                cbAgreeTerms.setOnCheckedChangeListener { _, _ ->
                    btnNext.isEnabled = etDealerCode.text.toString().trim().isNotEmpty() && cbAgreeTerms.isChecked
                }
            }
            1 -> { // Full Name
                val etFullName = steps[1].findViewById<EditText>(R.id.etFullName)!!
                // At least two names, letters only
                val isValidFullName = { name: String ->
                    val parts = name.trim().split(" ").filter { it.isNotEmpty() }
                    parts.size >= 2 && parts.all { it.matches(Regex("^[A-Za-z]+$")) }
                }
                // The new state is based on the text before trimming; the parts filter already
                // ignores leading and trailing spaces.
                btnNext.isEnabled = isValidFullName(etFullName.text.toString())
                etFullName.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = isValidFullName(s.toString())
                    }
                })
                etFullName.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !isValidFullName(etFullName.text.toString()) && etFullName.text.isNotEmpty()) {
                        etFullName.error = fullNameError + " (letters only, no numbers or special characters)"
                    }
                }
            }
            2 -> { // ID Number - 6 to 10 digits
                val etIdNumber = steps[2].findViewById<EditText>(R.id.etIdNumber)!!
                // Six to ten ASCII digits with nothing else. There is no trim here, so a trailing
                // space keeps Next disabled, while validateStep trims before checking.
                val isValidIdNumber = { id: String -> id.matches(Regex("^\\d{6,10}$")) }
                btnNext.isEnabled = isValidIdNumber(etIdNumber.text.toString())
                etIdNumber.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = isValidIdNumber(s.toString())
                    }
                })
                etIdNumber.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !isValidIdNumber(etIdNumber.text.toString()) && etIdNumber.text.isNotEmpty()) {
                        etIdNumber.error = "Please enter a valid Kenyan ID number (6-10 digits)"
                    }
                }
            }
            3 -> { // Phone Number
                val etPhoneNumber = steps[3].findViewById<EditText>(R.id.etPhoneNumber)!!
                val etEmail = steps[4].findViewById<EditText>(R.id.etEmail)!!
                // Accepts any input that normalizePhoneNumber turns into +254 followed by 7 or 1
                // and eight more digits. For example "0712 345 678" becomes "+254712345678" and
                // passes.
                val isValidPhone = { phone: String ->
                    normalizePhoneNumber(phone).matches(Regex("^\\+254(7|1)\\d{8}$"))
                }
                btnNext.isEnabled = isValidPhone(etPhoneNumber.text.toString())
                etPhoneNumber.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = isValidPhone(s.toString())
                    }
                })
                // Consumes the Next and Done keyboard actions by requesting focus on the email
                // field of step 4; other actions fall through to the default handling.
                etPhoneNumber.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT || actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                        etEmail.requestFocus()
                        true
                    } else {
                        false
                    }
                }
                etPhoneNumber.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !isValidPhone(etPhoneNumber.text.toString()) && etPhoneNumber.text.isNotEmpty()) {
                        etPhoneNumber.error = "Please enter a valid Kenyan phone number (e.g., 0712345678 or +254712345678)"
                    }
                }
            }
            4 -> { // Email
                val etEmail = steps[4].findViewById<EditText>(R.id.etEmail)!!
                // Uses the platform email pattern on trimmed text, so surrounding spaces do not
                // block Next.
                val isValidEmail = { value: String -> Patterns.EMAIL_ADDRESS.matcher(value).matches() }
                btnNext.isEnabled = isValidEmail(etEmail.text.toString().trim())
                etEmail.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = isValidEmail(s.toString().trim())
                    }
                })
                etEmail.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !isValidEmail(etEmail.text.toString().trim()) && etEmail.text.isNotEmpty()) {
                        etEmail.error = "Please enter a valid email address"
                    }
                }
            }
            5 -> { // IMEI
                val etImei = steps[5].findViewById<EditText>(R.id.etDeviceImei)!!
                // 15 digits, optionally followed by /1, /2, etc.
                val isValidImei = { imei: String -> imei.matches(Regex("^\\d{15}(/\\d{1,2})?$")) }
                btnNext.isEnabled = isValidImei(etImei.text.toString())
                etImei.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = isValidImei(s.toString())
                    }
                })
                etImei.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !isValidImei(etImei.text.toString()) && etImei.text.isNotEmpty()) {
                        etImei.error = "Please enter a valid IMEI (15 digits, optional /1, /2, etc.)"
                    }
                }
            }
            6 -> { // Van/Shop
                val etVanShop = steps[6].findViewById<EditText>(R.id.etVanShop)!!
                // Passes if the input, stripped of non-alphanumerics and upper-cased, is exactly
                // seven characters of three letters, three digits and one letter ("kda-123a"
                // becomes "KDA123A"). It also passes for any non-blank text made only of letters,
                // digits and spaces. Because of this second branch, most plate-like input passes
                // even when it fails the plate shape.
                val isValidVanShop = { value: String ->
                    // Van format: 3 letters, 3 numbers, 1 letter (e.g., KDA123A)
                    val vanRegex = Regex("^[A-Z]{3}\\d{3}[A-Z]")
                    val normalized = value.replace(Regex("[^A-Za-z0-9]"), "").uppercase()
                    (normalized.length == 7 && vanRegex.matches(normalized)) ||
                        value.trim().isNotEmpty() && value.matches(Regex("^[A-Za-z0-9 ]+$")) // Shop name can have spaces
                }
                btnNext.isEnabled = isValidVanShop(etVanShop.text.toString())
                etVanShop.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = isValidVanShop(s.toString())
                    }
                })
                etVanShop.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !isValidVanShop(etVanShop.text.toString()) && etVanShop.text.isNotEmpty()) {
                        etVanShop.error = "Please enter a valid van plate (e.g., KDA123A) or shop name (letters/numbers only)"
                    }
                }
            }
            7 -> { // PIN and Confirm PIN
                val pinStep = steps[7]
                val etPin = pinStep.findViewById<EditText>(R.id.etPin)!!
                val etConfirmPin = pinStep.findViewById<EditText>(R.id.etConfirmPin)!!
                // The trimmed PIN needs at least four characters and the raw texts must be
                // identical. For example "1234" and "1234" enable Next, while "1234" and "1235" do
                // not.
                btnNext.isEnabled = etPin.text.toString().trim().length >= 4 && etPin.text.toString() == etConfirmPin.text.toString()
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        btnNext.isEnabled = etPin.text.toString().trim().length >= 4 && etPin.text.toString() == etConfirmPin.text.toString()
                    }
                }
                // One watcher instance serves both fields, since a change to either can make the
                // pair match or stop matching.
                etPin.addTextChangedListener(watcher)
                etConfirmPin.addTextChangedListener(watcher)
                etPin.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    val p = etPin.text.toString().trim()
                    if (!hasFocus && p.length < 4 && p.isNotEmpty()) {
                        etPin.error = "PIN must be at least 4 digits"
                    }
                }
                // The mismatch error is shown only once the confirmation is non-empty, comparing
                // trimmed values.
                etConfirmPin.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    val p1 = etPin.text.toString().trim()
                    val p2 = etConfirmPin.text.toString().trim()
                    if (!hasFocus && p1 != p2 && p2.isNotEmpty()) {
                        etConfirmPin.error = "PINs do not match"
                    }
                }
            }
        }
    }

    /**
     * Checks the code against Firestore, updates the step-0 error label and Next, and reports the
     * outcome through the optional callback. The blocking dialog stays up until the query succeeds
     * or fails.
     */
    private fun validateDealerCode(dealerCode: String, onResult: ((Boolean) -> Unit)? = null) {
        // Not cancelable, so the user cannot interact with the step while the query runs.
        val progress = AlertDialog.Builder(this).setView(ProgressBar(this)).setTitle("Validating App Dealer Code...").setCancelable(false).create()
        progress.show()
        
        // Normalize the dealer code (remove spaces, hyphens, underscores and convert to uppercase)
        val normalizedCode = dealerCode.replace(Regex("[\\s\\-_]"), "").uppercase(Locale.getDefault())
        
        // A code counts as valid only if some "clients" document has this exact normalized
        // appDealerCode and a status of "Active". For example " ab-12_c " is queried as "AB12C".
        FirebaseFirestore.getInstance().collection("clients")
            .whereEqualTo("appDealerCode", normalizedCode)
            .whereEqualTo("status", "Active")
            .get()
            .addOnSuccessListener { querySnapshot ->
                progress.dismiss()
                // The views are looked up again inside the callback from the cached step-0 layout,
                // so they are the same instances that are on screen.
                val etDealerCode = steps[0].findViewById<EditText>(R.id.etDealerCode)!!
                val tvDealerCodeError = steps[0].findViewById<TextView>(R.id.tvDealerCodeError)!!
                if (querySnapshot.isEmpty) {
                    tvDealerCodeError.text = "Invalid or inactive App Dealer Code. Please check with your dealer."
                    tvDealerCodeError.visibility = View.VISIBLE
                    etDealerCode.error = null
                    // Next stays disabled until the user edits the code or toggles the checkbox,
                    // which re-run the enable checks.
                    btnNext.isEnabled = false
                    onResult?.invoke(false)
                } else {
                    tvDealerCodeError.visibility = View.GONE
                    etDealerCode.error = null
                    // Overwrites any raw intent-supplied code, so registration always stores the
                    // form that matched the query.
                    this.dealerCode = normalizedCode // Store the normalized code
                    btnNext.isEnabled = true
                    onResult?.invoke(true)
                }
            }
            .addOnFailureListener {
                // A network or permission failure is treated as invalid, with a separate message,
                // and the callback receives false.
                progress.dismiss()
                val etDealerCode = steps[0].findViewById<EditText>(R.id.etDealerCode)!!
                val tvDealerCodeError = steps[0].findViewById<TextView>(R.id.tvDealerCodeError)!!
                tvDealerCodeError.text = "Error validating App Dealer Code. Check your connection."
                tvDealerCodeError.visibility = View.VISIBLE
                etDealerCode.error = null
                btnNext.isEnabled = false
                onResult?.invoke(false)
            }
    }

    /**
     * Uses the last known location when there is one; otherwise it asks for a single fresh update.
     * Either path fills userLat and userLng first and then fills userPlace asynchronously.
     */
    private fun requestLocation() {
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                userLat = location.latitude
                userLng = location.longitude
                reverseGeocode(location.latitude, location.longitude) { place ->
                    userPlace = place
                }
            } else {
                // Requests one update (setMaxUpdates(1)) at balanced accuracy with a 1000 ms
                // interval, delivered on the main thread.
                val locationRequest = LocationRequest.Builder(1000)
                    .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setMaxUpdates(1)
                    .build()
                fusedLocationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        val loc = locationResult.lastLocation
                        if (loc != null) {
                            userLat = loc.latitude
                            userLng = loc.longitude
                            reverseGeocode(loc.latitude, loc.longitude) { place ->
                                userPlace = place
                            }
                        }
                    }
                }, mainLooper)
            }
        }
    }

    /**
     * Always reports exactly one string: a formatted place, or "Unknown" when nothing is found or
     * the lookup errors. On the older-API path the callback runs on an IO worker thread rather
     * than the main thread.
     */
    private fun reverseGeocode(lat: Double, lng: Double, onResult: (String) -> Unit) {
        val geocoder = Geocoder(this, Locale.getDefault())

        // Function to safely extract address part if it's not a Plus Code
        val isPlusCode = { code: String? ->
            code?.let {
                // Format for Plus Codes: at least 4 chars before +, followed by 2+ chars
                it.matches(Regex("^[23456789CFGHJMPQRVWX]{4,}\\+[23456789CFGHJMPQRVWX]{2,}"))
            } ?: false
        }

        // Function to build address components
        val formatAddress = { addr: Address ->
            val components = listOf(
                addr.featureName?.takeIf { !isPlusCode(it) }, // Try feature name first
                addr.thoroughfare,                          // Then street/road
                addr.subLocality,                           // Then sub-locality
                addr.locality,                              // Then locality/city
                addr.subAdminArea,                          // Then sub-admin area
                addr.adminArea                              // Finally admin area (county)
            ).filter { !it.isNullOrBlank() }                 // Keep non-empty components
                .distinct()

            // If we have components, join them appropriately
            if (components.isNotEmpty()) {
                // Joins the non-blank, de-duplicated parts in order from most to least specific.
                // For example a feature name "12", street "Main Rd" and locality "Town" give "12,
                // Main Rd, Town". A feature name that looks like a Plus Code is dropped first.
                components.joinToString(", ")
            } else {
                // If no components, try to use just the locality or admin area
                addr.locality ?: addr.adminArea ?: "Unknown"
            }
        }

        // API 33 added the listener-based getFromLocation; older releases only have the blocking
        // call used in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(lat, lng, 1, object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) {
                    // Only the first match is used, and an empty list falls back to "Unknown".
                    val place = addresses.getOrNull(0)?.let { formatAddress(it) } ?: "Unknown"
                    onResult(place)
                }
                override fun onError(errorMessage: String?) {
                    onResult("Unknown")
                }
            })
        } else {
            // The synchronous lookup goes to the network, so it runs off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Any exception from the blocking lookup, such as an I/O error, is caught
                    // below and reported as "Unknown".
                    val addresses = geocoder.getFromLocation(lat, lng, 1)
                    val place = if (!addresses.isNullOrEmpty()) {
                        formatAddress(addresses[0])
                    } else {
                        "Unknown"
                    }
                    onResult(place)
                } catch (e: Exception) {
                    onResult("Unknown")
                }
            }
        }
    }

    /**
     * Returns true when the step's trimmed input passes and stores it into the matching member
     * field. On failure it sets an error on the field and focuses it. Any index outside 0 to 7
     * falls through and passes.
     */
    private fun validateStep(step: Int): Boolean {
        when (step) {
            0 -> { // Dealer Code step
                val etDealerCode = steps[0].findViewById<EditText>(R.id.etDealerCode)!!
                val code = etDealerCode.text.toString().trim()
                // An empty code is rejected locally without a network call.
                if (code.isEmpty()) {
                    etDealerCode.error = "Please enter your App Dealer Code."
                    etDealerCode.requestFocus()
                    return false
                }
                // On success the callback moves to step 1 directly. On failure validateDealerCode
                // has already shown the error label.
                validateDealerCode(code) { isValid ->
                    if (isValid) {
                        showStep(step + 1)
                    }
                }
                // Always false, so the Next handler never advances synchronously here, and a
                // successful lookup does not advance twice.
                return false
            }
            1 -> { // Full Name
                val etFullName = steps[1].findViewById<EditText>(R.id.etFullName)!!
                val name = etFullName.text.toString().trim()
                val parts = name.split(" ").filter { it.isNotEmpty() }
                // The same two-word, letters-only rule as the live check in showStep. The trimmed
                // name is stored with its inner spacing unchanged.
                if (parts.size >= 2 && parts.all { it.matches(Regex("^[A-Za-z]+$")) }) {
                    fullName = name
                    return true
                } else {
                    etFullName.error = fullNameError + " (letters only, no numbers or special characters)"
                    etFullName.requestFocus()
                    return false
                }
            }
            2 -> { // ID Number - 6 to 10 digits
                val etIdNumber = steps[2].findViewById<EditText>(R.id.etIdNumber)!!
                val id = etIdNumber.text.toString().trim()
                // Trimmed here, so " 123456 " passes at submit time even though the live check
                // disables Next for it.
                if (!id.matches(Regex("^\\d{6,10}$"))) {
                    etIdNumber.error = "Please enter a valid Kenyan ID number (6-10 digits)"
                    etIdNumber.requestFocus()
                    return false
                }
                idNumber = id
                return true
            }
            3 -> { // Phone Number
                val etPhoneNumber = steps[3].findViewById<EditText>(R.id.etPhoneNumber)!!
                val phone = etPhoneNumber.text.toString().trim()
                if (!normalizePhoneNumber(phone).matches(Regex("^\\+254(7|1)\\d{8}$"))) {
                    etPhoneNumber.error = "Please enter a valid Kenyan phone number (e.g., 0712345678 or +254712345678)"
                    etPhoneNumber.requestFocus()
                    return false
                }
                // Stores the trimmed text as typed; registerUser applies normalizePhoneNumber
                // before saving.
                phoneNumber = phone
                return true
            }
            4 -> { // Email
                val etEmail = steps[4].findViewById<EditText>(R.id.etEmail)!!
                val mail = etEmail.text.toString().trim()
                // Uses the same platform pattern as the live check, on the trimmed value.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    etEmail.error = "Please enter a valid email address"
                    etEmail.requestFocus()
                    return false
                }
                email = mail
                return true
            }
            5 -> { // IMEI
                val etDeviceImei = steps[5].findViewById<EditText>(R.id.etDeviceImei)!!
                val imei = etDeviceImei.text.toString().trim()
                // The full IMEI including any suffix is kept; registerUser later splits off the
                // suffix for the duplicate check.
                if (!imei.matches(Regex("^\\d{15}(/\\d{1,2})?$"))) {
                    etDeviceImei.error = "Please enter a valid IMEI (15 digits, optional /1, /2, etc.)"
                    etDeviceImei.requestFocus()
                    return false
                }
                deviceImei = imei
                return true
            }
            6 -> { // Van/Shop
                val etVanShop = steps[6].findViewById<EditText>(R.id.etVanShop)!!
                val shop = etVanShop.text.toString().trim()
                val vanRegex = Regex("^[A-Z]{3}\\d{3}[A-Z]")
                val normalized = shop.replace(Regex("[^A-Za-z0-9]"), "").uppercase()
                // The same two-way rule as showStep, applied to trimmed text. The stored value is
                // the trimmed input, not the stripped form.
                val isValidVanShop = (normalized.length == 7 && vanRegex.matches(normalized)) ||
                    shop.trim().isNotEmpty() && shop.matches(Regex("^[A-Za-z0-9 ]+$"))
                if (!isValidVanShop) {
                    etVanShop.error = "Please enter a valid van plate (e.g., KDA123A) or shop name (letters/numbers only)"
                    etVanShop.requestFocus()
                    return false
                }
                vanShop = shop
                return true
            }
            7 -> { // PIN and Confirm PIN
                val pinStep = steps[7]
                val etPin = pinStep.findViewById<EditText>(R.id.etPin)!!
                val etConfirmPin = pinStep.findViewById<EditText>(R.id.etConfirmPin)!!
                val p1 = etPin.text.toString().trim()
                val p2 = etConfirmPin.text.toString().trim()
                // Length is checked before equality, so a short PIN reports the length error even
                // when both fields match.
                if (p1.length < 4) {
                    etPin.error = "PIN must be at least 4 digits"
                    etPin.requestFocus()
                    return false
                }
                if (p1 != p2) {
                    etConfirmPin.error = "PINs do not match"
                    etConfirmPin.requestFocus()
                    return false
                }
                pin = p1
                // Only pin feeds the hash in registerUser; confirmPin is kept but not sent
                // anywhere.
                confirmPin = p2
                return true
            }
        }
        // Reached only for indexes without a branch.
        return true
    }

    // --- Location Permission Handling ---
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, matching the single permission requested in onCreate. A
        // denial opens the dialog whose Cancel button closes this screen.
        if (requestCode == PermissionManager.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation()
            } else {
                // User denied location permission
                showLocationErrorDialog("Location permission is required to register. Please enable location to continue.")
            }
        }
    }

    // --- Helper function to hash PIN ---
    private fun hashPin(pin: String): String {
        // Returns the SHA-256 of the PIN's bytes as lowercase hex, two digits per byte, so the
        // result is always 64 characters.
        val digest = java.security.MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(pin.toByteArray())
        return hash.joinToString("") { "%02x".format(it) }
    }
    
    // --- Helper function to create user session ---
    private fun createUserSession(userId: String, phone: String) {
        try {
            val currentTime = System.currentTimeMillis()
            // Records the user, the login time, the device's ANDROID_ID and the app version under
            // "session_prefs". Any exception, including from the package lookup, is swallowed and
            // leaves no session written.
            val deviceId = android.provider.Settings.Secure.getString(
                contentResolver, 
                android.provider.Settings.Secure.ANDROID_ID
            )
            val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
            
            // Save session data to SharedPreferences
            getSharedPreferences("session_prefs", MODE_PRIVATE).edit()
                .putString("session_user_id", userId)
                .putLong("session_login_time", currentTime)
                .putString("session_device_id", deviceId)
                .putString("session_app_version", appVersion)
                .apply()
            
            // Cleanup old cached SIM activation data
            lifecycleScope.launch {
                try {
                    // The cleanup runs in the activity's lifecycle scope, so it is cancelled if
                    // the activity is destroyed first; its failures are ignored.
                    val repository = SimActivationRepository(this@RegistrationStepperActivity)
                    repository.cleanupOldCachedData()
                } catch (e: Exception) {
                    // Silent fail - not critical
                }
            }
        } catch (e: Exception) {
            // Silent fail - session creation is not critical
        }
    }

    // --- Helper function to load dealer info ---
    private fun loadDealerInfo(dealerCode: String, onResult: (String) -> Unit) {
        // Unlike validateDealerCode this query has no status filter. It reports the first match's
        // clientName, with " (Suspended)" appended when status is not "Active". It falls back to
        // the code itself when nothing matches or the query fails.
        FirebaseFirestore.getInstance().collection("clients")
            .whereEqualTo("appDealerCode", dealerCode)
            .get()
            .addOnSuccessListener { querySnapshot ->
                val dealerInfo = if (!querySnapshot.isEmpty) {
                    val client = querySnapshot.documents[0]
                    val clientName = client.getString("clientName") ?: dealerCode
                    val status = client.getString("status") ?: "Unknown"
                    if (status == "Active") clientName else "$clientName (Suspended)"
                } else {
                    dealerCode
                }
                onResult(dealerInfo)
            }
            .addOnFailureListener {
                onResult(dealerCode) // Fallback to dealer code
            }
    }

    /**
     * Strips outer whitespace and inner spaces, then rewrites a leading "07" or "01" into the +254
     * form. For example "0112345678" becomes "+254112345678". Other inputs such as "712345678" or
     * "254712345678" come back unchanged and then fail the phone regex.
     */
    private fun normalizePhoneNumber(phone: String): String {
        var result = phone.trim().replace(" ", "")
        if (result.startsWith("+254")) {
            // já está ok
        } else if (result.startsWith("07")) {
            result = "+254" + result.substring(1)
        } else if (result.startsWith("01")) {
            result = "+254" + result.substring(1)
        }
        return result
    }

    /**
     * Runs only from the last step's Next. It checks location and dealer code, then chains three
     * Firestore calls: an ID lookup, an IMEI prefix lookup and the final write. Every failure path
     * dismisses the progress dialog and shows an error dialog.
     */
    private fun registerUser() {
        // Location is required for registration
        if (userLat == null || userLng == null) {
            showLocationErrorDialog("Location is required to complete registration. Please enable location and try again.")
            return
        }
        // Dealer code is required for registration
        if (dealerCode.isEmpty()) {
            // Shown without the progress dialog because no network work has started yet.
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Dealer Code Required")
            builder.setMessage("Please enter a valid App Dealer Code to register.")
            builder.setPositiveButton("OK", null)
            builder.show()
            return
        }
        // Show loading
        val progress = AlertDialog.Builder(this)
            .setView(ProgressBar(this))
            .setTitle("Registering...")
            .setCancelable(false)
            .create()
        // A non-cancelable dialog that each success or failure branch below dismisses.
        progress.show()

        // Save to Firestore
        val db = FirebaseFirestore.getInstance()
        
        // Normalize all data to uppercase for consistency
        val normalizedFullName = fullName.uppercase()
        // All stored text fields are upper-cased, so the email is saved in capitals as well.
        val normalizedIdNumber = idNumber.uppercase()
        val normalizedPhoneNumber = normalizePhoneNumber(phoneNumber)
        normalizedPhoneNumber.uppercase()
        val normalizedEmail = email.uppercase()
        val normalizedDeviceImei = deviceImei.uppercase()
        // The van/shop value is trimmed and upper-cased before it is passed to
        // VanShopUtils.normalizeVanShop.
        val normalizedVanShop = VanShopUtils.normalizeVanShop(vanShop.trim().uppercase())

        // Hash the PIN
        val pinHash = hashPin(pin)
        
        // First check if ID number already exists
        db.collection("users").whereEqualTo("idNumber", normalizedIdNumber).get()
            .addOnSuccessListener { querySnapshot ->
                if (!querySnapshot.isEmpty) {
                    // Any existing document with the same idNumber field stops registration before
                    // the IMEI query runs.
                    progress.dismiss()
                    showErrorDialog("ID Number already exists")
                    return@addOnSuccessListener
                }

                // Check if IMEI already exists (check base IMEI without suffix)
                val baseImei = normalizedDeviceImei.split("/")[0]
                db.collection("users").whereGreaterThanOrEqualTo("deviceImei", baseImei).whereLessThan("deviceImei", baseImei + "\uf8ff").get()
                    .addOnSuccessListener { imeiQuerySnapshot ->
                        var existingImeiFound = false
                        for (document in imeiQuerySnapshot) {
                            val existingImei = document.getString("deviceImei") ?: ""
                            val existingBaseImei = existingImei.split("/")[0]
                            if (existingBaseImei == baseImei) {
                                existingImeiFound = true
                                break
                            }
                        }

                        // A match on the base IMEI alone is enough to reject, whatever suffix
                        // either value carries.
                        if (existingImeiFound) {
                            progress.dismiss()
                            showErrorDialog("Device IMEI already exists")
                            return@addOnSuccessListener
                        }

                        // If no duplicates found, proceed with registration
                        val userData = mapOf(
                            "fullName" to normalizedFullName,
                            "idNumber" to normalizedIdNumber,
                            "phoneNumber" to normalizedPhoneNumber,
                            "email" to normalizedEmail,
                            "dealerCode" to dealerCode,
                            "vanShop" to normalizedVanShop,
                            "deviceImei" to normalizedDeviceImei,
                            "pinHash" to pinHash,
                            "locationLat" to userLat,
                            "locationLng" to userLng,
                            "locationPlace" to (userPlace ?: ""),
                            "role" to "BA",
                            "accountStatus" to "Active", // Default status
                            "registrationDate" to com.google.firebase.Timestamp.now() // Registration date
                        )

                        // The ID number doubles as the document ID, so the earlier ID query is
                        // what keeps this set() from replacing an existing record.
                        db.collection("users").document(normalizedIdNumber)
                            .set(userData)
                            .addOnSuccessListener {
                                progress.dismiss()
                                // The profile is written to the secure store and also, below, to
                                // plain "app_prefs". Both mark the user as logged in.
                                val securePrefs = com.example.virgin.security.SecurePreferencesManager(this)
                                securePrefs.saveUserId(normalizedIdNumber)
                                securePrefs.saveUserPhone(normalizedPhoneNumber)
                                securePrefs.saveUserEmail(normalizedEmail)
                                securePrefs.saveUserFullName(normalizedFullName)
                                securePrefs.saveDealerCode(dealerCode)
                                securePrefs.saveVanShop(normalizedVanShop)
                                securePrefs.saveDeviceImei(normalizedDeviceImei)
                                securePrefs.saveLoginState(true)
                                
                                val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                                prefs.edit()
                                    .putString("idNumber", normalizedIdNumber)
                                    .putString("phoneNumber", normalizedPhoneNumber)
                                    .putString("email", normalizedEmail)
                                    .putString("fullName", normalizedFullName)
                                    .putString("dealerCode", dealerCode)
                                    .putString("vanShop", normalizedVanShop)
                                    .putString("deviceImei", normalizedDeviceImei)
                                    .putBoolean("isLoggedIn", true)
                                    .apply()
                                
                                // These steps run only after the Firestore write succeeds, so the
                                // FCM token and session are tied to a saved user.
                                val fcmTokenManager = FCMTokenManager(this)
                                fcmTokenManager.initializeFCMToken()
                                createUserSession(normalizedIdNumber, normalizedPhoneNumber)
                                // Navigation waits for the welcome dialog's callback. It then
                                // opens the login screen with the phone and ID prefilled and
                                // closes this activity so Back does not return to the wizard.
                                RegistrationDialogs.showWelcomeDialog(this) {
                                    val intent = Intent(this, LoginActivity::class.java).apply {
                                        putExtra("prefillPhone", normalizedPhoneNumber)
                                        putExtra("prefillId", idNumber)
                                    }
                                    startActivity(intent)
                                    finish()
                                }
                            }
                            .addOnFailureListener { e ->
                                progress.dismiss()
                                // All three failure listeners show the same generic message, so
                                // the user cannot tell which call failed.
                                showErrorDialog("Could not complete registration. Please try again.")
                            }
                    }
                    .addOnFailureListener { e ->
                        progress.dismiss()
                        showErrorDialog("Could not complete registration. Please try again.")
                    }
            }
            .addOnFailureListener { e ->
                progress.dismiss()
                showErrorDialog("Could not complete registration. Please try again.")
            }
    }
    
    /**
     * A plain dismissible dialog. It leaves the user on the last step with their input intact so
     * they can retry.
     */
    private fun showErrorDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.drawable.ic_error)
        builder.setTitle("Registration Error")
        builder.setMessage(message)
        builder.setPositiveButton("OK", null)
        builder.show()
    }

    /**
     * Not cancelable, so the user must choose a button. Enable Location opens system settings and
     * keeps this activity. Cancel closes registration entirely.
     */
    private fun showLocationErrorDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.drawable.ic_warning)
        builder.setTitle("Location Required")
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton("Enable Location") { _, _ ->
            // Open location settings
            val intent = android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Returning from settings does not trigger a new location request by itself.
            startActivity(intent)
        }
        builder.setNegativeButton("Cancel") { _, _ ->
            finish() // Close registration activity if user cancels
        }
        builder.show()
    }
}
