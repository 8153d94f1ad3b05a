/*
 * Runs an eight-step registration form inside one container. `showStep` puts the chosen step's
 * view into the container and updates the progress bar, the title, the back button and the Next
 * button label. It then calls `setupStepValidation`, which picks a per-step setup method by index.
 * Each setup method finds its `EditText` in the step view at a fixed index, sets
 * `btnNext.isEnabled` from the current text, and attaches a `TextWatcher` that sets it again after
 * every edit. All steps share the one `btnNext`, so only the step shown last decides its state.
 */
package com.example.virgin

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The steps list is read by position: 0 dealer code, 1 full name, 2 ID number, 3 phone, 4 email, 5
 * IMEI, 6 van shop, 7 PIN and its confirmation. Each view must contain the id its setup method
 * looks up, or the `!!` throws.
 */
class RegistrationSteps(
    private val activity: RegistrationStepperActivity,
    private val steps: List<View>,
    private val stepContainer: FrameLayout,
    private val progressBar: ProgressBar,
    private val stepTitle: TextView,
    private val btnNext: Button,
    private val btnBack: Button
) {

    /**
     * Readable from outside, but only `showStep` assigns it.
     */
    var currentStep = 0
        private set
    /**
     * Fixed at 8 and not taken from `steps.size`; the progress, title and Register label all use
     * it.
     */
    val totalSteps = 8

    private fun setupDealerCodeStep() {
        val etDealerCode = steps[0].findViewById<EditText>(R.id.etDealerCode)!!
        // Next is enabled from the text already present before the watcher is attached, so
        // returning to a filled step enables it at once.
        btnNext.isEnabled = etDealerCode.text.toString().trim().isNotEmpty()
        etDealerCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // For a null `s` the chain yields null, and `isNullOrEmpty` counts that as empty,
                // so Next is disabled.
                btnNext.isEnabled = !s?.toString()?.trim().isNullOrEmpty()
            }
        })
    }

    private fun setupEmailStep() {
        val etEmail = steps[4].findViewById<EditText>(R.id.etEmail)!!
        // The address is trimmed before matching, so a trailing space typed after a valid address
        // still enables Next.
        btnNext.isEnabled = android.util.Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim()).matches()
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = android.util.Patterns.EMAIL_ADDRESS.matcher(s?.toString()?.trim() ?: "").matches()
            }
        })
    }

    private fun setupFullNameStep() {
        val etFullName = steps[1].findViewById<EditText>(R.id.etFullName)!!
        // Words are split on single spaces with empty pieces dropped. "Mary Jane" gives two words
        // and passes, "Anne" has one word and fails, and "Jo3 Doe" fails the letters-only check. A
        // tab is not a separator, so "Ann\tLee" is one word and fails.
        val isValidFullName: (String) -> Boolean = { input ->
            val trimmed = input.trim()
            val words = trimmed.split(" ").filter { it.isNotEmpty() }
            words.size >= 2 && words.all { it.matches(Regex("^[A-Za-z]+$")) }
        }
        btnNext.isEnabled = isValidFullName.invoke(etFullName.text.toString())
        etFullName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString() ?: ""
                val valid = isValidFullName.invoke(input)
                btnNext.isEnabled = valid
                // If the field is emptied, neither branch runs, so an error already shown stays on
                // the field.
                if (valid) {
                    etFullName.error = null
                } else if (!s.isNullOrEmpty()) {
                    // Show an inline error for non-empty invalid input
                    etFullName.error = "Please enter your full name (at least two names, e.g., John Doe or Mary Jane Smith). (letters only, no numbers or special characters)"
                }
            }
        })
    }

    private fun setupIdNumberStep() {
        val etIdNumber = steps[2].findViewById<EditText>(R.id.etIdNumber)!!
        // The rule is exactly 8 characters after trimming, of any kind: "1234567" disables Next,
        // while "12345678" and "abcdefgh" enable it.
        btnNext.isEnabled = etIdNumber.text.toString().trim().length == 8
        etIdNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null `s` compares null with 8, which is false, so Next is disabled.
                btnNext.isEnabled = s?.toString()?.trim()?.length == 8
            }
        })
    }

    private fun setupImeiStep() {
        val etImei = steps[5].findViewById<EditText>(R.id.etDeviceImei)!!
        // At least 10 trimmed characters with no upper limit or digit check: 9 characters keep
        // Next disabled and 15 enable it.
        btnNext.isEnabled = etImei.text.toString().trim().length >= 10
        etImei.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = (s?.toString()?.trim()?.length ?: 0) >= 10
            }
        })
    }

    private fun setupPhoneStep() {
        val etPhone = steps[3].findViewById<EditText>(R.id.etPhoneNumber)!!
        // At least 9 trimmed characters of any kind, with no upper limit.
        btnNext.isEnabled = etPhone.text.toString().trim().length >= 9
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = (s?.toString()?.trim()?.length ?: 0) >= 9
            }
        })
    }

    private fun setupPinStep() {
        val etPin = steps[7].findViewById<EditText>(R.id.etPin)!!
        val etConfirmPin = steps[7].findViewById<EditText>(R.id.etConfirmPin)!!
        // The lambda reads both fields directly rather than the watcher's argument, so one lambda
        // checks the pair. The PIN is not trimmed or digit-checked here: "1234"/"1234" passes,
        // "1234"/"1235" fails and "123"/"123" fails.
        val validatePins = {
            val pin = etPin.text.toString()
            val confirmPin = etConfirmPin.text.toString()
            pin.length >= 4 && pin == confirmPin
        }
        btnNext.isEnabled = validatePins.invoke()
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = validatePins.invoke()
            }
        }
        // One watcher is attached to both fields, so editing either one checks the pair again.
        etPin.addTextChangedListener(watcher)
        etConfirmPin.addTextChangedListener(watcher)
    }

    /**
     * An index outside 0..7 falls through the `else` branch and leaves `btnNext` as it was.
     */
    private fun setupStepValidation(step: Int) {
        when (step) {
            0 -> setupDealerCodeStep()
            1 -> setupFullNameStep()
            2 -> setupIdNumberStep()
            3 -> setupPhoneStep()
            4 -> setupEmailStep()
            5 -> setupImeiStep()
            6 -> setupVanShopStep()
            7 -> setupPinStep()
            else -> {}
        }
    }

    private fun setupVanShopStep() {
        val etVanShop = steps[6].findViewById<EditText>(R.id.etVanShop)!!
        btnNext.isEnabled = etVanShop.text.toString().trim().isNotEmpty()
        etVanShop.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                btnNext.isEnabled = !s?.toString()?.trim().isNullOrEmpty()
            }
        })
    }

    /**
     * The step must be a valid index into `steps`, or `steps[step]` throws.
     */
    fun showStep(step: Int) {
        currentStep = step
        // A View can have only one parent, so the previous step's view is detached first; this
        // also lets a step view be added again later.
        stepContainer.removeAllViews()
        stepContainer.addView(steps[step])
        // Integer division rounds down: step 0 gives 12, step 3 gives 50 and step 7 gives 100.
        progressBar.progress = (step + 1) * 100 / totalSteps
        stepTitle.text = "Step ${step + 1} of $totalSteps"
        
        // Handle back button visibility
        if (step == 0) {
            // Hide back button on the first step
            btnBack.visibility = View.INVISIBLE
        } else {
            btnBack.visibility = View.VISIBLE
        }
        
        // Only the last index, 7, shows "Register"; every other step shows "Next".
        btnNext.text = if (step == totalSteps - 1) "Register" else "Next"
        
        // Set up validation for this specific step
        setupStepValidation(step)
    }
}
