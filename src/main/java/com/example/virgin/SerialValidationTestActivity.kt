/*
 * Lets a user type a serial, checks it through SerialValidationService and shows the verdict, the
 * time it took and the service's cache sizes. onCreate must create the service before wiring the
 * views and listeners, because both the text watcher and the cache display call it. Validation
 * starts on its own when the field reaches 20 characters, or through the button, which first trims
 * and checks the input. Each check runs in a lifecycle-bound coroutine, and its result is shown
 * only if the field still holds the same serial.
 */
package com.example.virgin

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.virgin.service.SerialValidationService
import kotlinx.coroutines.launch

/**
 * Test Activity for Serial Validation
 * Use this to test the serial validation service
 */
class SerialValidationTestActivity : AppCompatActivity() {

    private lateinit var serialEditText: EditText
    private lateinit var validateButton: Button
    private lateinit var resultTextView: TextView
    private lateinit var cacheStatsTextView: TextView

    private lateinit var serialValidationService: SerialValidationService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_serial_validation_test)

        // Created before setupListeners, because the lateinit field would throw if a listener read
        // it first.
        serialValidationService = SerialValidationService(this)

        initializeViews()
        setupListeners()
    }

    private fun initializeViews() {
        serialEditText = requireViewById(R.id.serialEditText)
        validateButton = requireViewById(R.id.validateButton)
        resultTextView = requireViewById(R.id.resultTextView)
        cacheStatsTextView = requireViewById(R.id.cacheStatsTextView)

        // Input is capped at 20 characters, so 20 is both the maximum length and the length that
        // triggers auto-validation; pasted longer text is cut to 20.
        serialEditText.filters = arrayOf(InputFilter.LengthFilter(20))
    }

    private fun setupListeners() {
        validateButton.setOnClickListener {
            validateSerial()
        }

        serialEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val serial = s.toString()
                // The watcher compares the untrimmed text, unlike the button path, so trailing
                // spaces count toward the 20.
                if (serial.length == 20) {
                    validateSerialAsync(serial)
                } else {
                    resultTextView.text = ""
                }
                // Stats refresh on every keystroke, whether or not a validation starts.
                updateCacheStats()
            }
        })
    }

    private fun updateCacheStats() {
        val stats = serialValidationService.getCacheStats()
        val positiveSize = stats["positiveCacheSize"]
        val negativeSize = stats["negativeCacheSize"]
        val totalSize = stats["totalCacheSize"]
        
        cacheStatsTextView.text = """
            Cache Statistics:
            Positive Cache: $positiveSize
            Negative Cache: $negativeSize
            Total Cache: $totalSize
        """.trimIndent()
    }

    private fun validateSerial() {
        // Trimming first means a serial padded with spaces still passes the checks below.
        val serial = serialEditText.text.toString().trim()
        if (serial.isEmpty()) {
            resultTextView.text = "Please enter a serial number"
            return
        }

        // Only the length is checked here; the characters themselves are judged by the service.
        if (serial.length != 20) {
            resultTextView.text = "Serial must be exactly 20 digits"
            return
        }

        validateSerialAsync(serial)
    }

    private fun validateSerialAsync(serial: String) {
        lifecycleScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                // The timing spans only this call; the later getInvalidSerialMessage call is not
                // counted.
                val isValid = serialValidationService.validateSerialInSimStock(serial)
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime

                val resultText = if (isValid) {
                    "✅ Valid serial (found in simStock)\n⏱️ Validation took: ${duration}ms"
                } else {
                    val message = serialValidationService.getInvalidSerialMessage(serial)
                    "❌ $message\n⏱️ Validation took: ${duration}ms"
                }

                // A result for text no longer in the field is dropped, keeping the newer one.
                if (serialEditText.text.toString().trim() == serial.trim()) {
                    resultTextView.text = resultText
                }
                // Runs even when the result was dropped as stale, but is skipped when an exception
                // occurs.
                updateCacheStats()
            } catch (e: Exception) {
                // Errors follow the same rule as results, so an error for an old serial is not
                // shown.
                if (serialEditText.text.toString().trim() == serial.trim()) {
                    resultTextView.text = "❌ Error validating serial: ${e.message}"
                }
            }
        }
    }
}
