/*
 * Lets a user send an SMS to a typed number and query the SMS balance through SMSUtils, showing
 * each outcome in a text view and a toast. onCreate inflates the layout, binds the view fields,
 * then attaches the button listeners. Each action disables its button, calls SMSUtils with a
 * callback, and that callback switches to the UI thread, re-enables the button and renders a
 * formatted summary. After a successful send with a non-empty message ID, a five-second wait
 * precedes a delivery-status query whose result is appended below the send summary.
 */
package com.example.virgin

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.virgin.utils.SMSUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Test activity for SMS functionality
 */
class SMSTestActivity : AppCompatActivity() {

    /**
     * Each lateinit view field is assigned in initializeViews during onCreate; reading one before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumberEditText: EditText
    private lateinit var messageEditText: EditText
    private lateinit var sendSMSButton: Button
    private lateinit var getBalanceButton: Button
    private lateinit var resultTextView: TextView

    companion object {
        private const val TAG = "SMSTestActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_test)

        // initializeViews must run before setupClickListeners, because the listeners are attached
        // to the button fields it assigns.
        initializeViews()
        setupClickListeners()
    }

    private fun initializeViews() {
        // requireViewById throws IllegalArgumentException when the id is absent from the inflated
        // layout instead of returning null, so a layout mismatch fails here at startup.
        phoneNumberEditText = requireViewById(R.id.phoneNumberEditText)
        messageEditText = requireViewById(R.id.messageEditText)
        sendSMSButton = requireViewById(R.id.sendSMSButton)
        getBalanceButton = requireViewById(R.id.getBalanceButton)
        resultTextView = requireViewById(R.id.resultTextView)

        // Set default test phone number and message
        phoneNumberEditText.setText("254700000000")
        // Because both fields are prefilled, the send button passes the emptiness check without
        // typing, but the number still goes through isValidPhoneNumber below.
        messageEditText.setText("Test message from Acme Telecom app - Mobile Sasa Integration")
    }

    private fun setupClickListeners() {
        sendSMSButton.setOnClickListener {
            sendTestSMS()
        }

        getBalanceButton.setOnClickListener {
            getSMSBalance()
        }
    }

    private fun sendTestSMS() {
        // Trimming means an entry of only spaces becomes empty and is rejected by the check below,
        // and the trimmed values are what get sent.
        val phoneNumber = phoneNumberEditText.text.toString().trim()
        val message = messageEditText.text.toString().trim()

        if (phoneNumber.isEmpty() || message.isEmpty()) {
            Toast.makeText(this, "Please enter both phone number and message", Toast.LENGTH_SHORT).show()
            return
        }

        // Both early returns happen before any UI state changes, so a rejected input never leaves
        // the button disabled or the result text altered.
        if (!SMSUtils.isValidPhoneNumber(phoneNumber)) {
            Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show()
            return
        }

        // Show loading
        sendSMSButton.isEnabled = false
        // The button stays disabled until the callback re-enables it and resets its label to "Send
        // SMS", so a second send cannot be started while one is pending.
        sendSMSButton.text = "Sending..."
        resultTextView.text = "Sending SMS..."

        SMSUtils.sendSMS(this, phoneNumber, message) { response ->
            // Use runOnUiThread to ensure we're on the main thread
            runOnUiThread {
                // The button is restored before branching, so it comes back on success and on
                // failure alike.
                sendSMSButton.isEnabled = true
                sendSMSButton.text = "Send SMS"

                if (response.success) {
                    // trimIndent removes the shared leading indentation, and the blank lines
                    // separate the sections; formatPhoneNumber only changes the displayed number,
                    // while the SMS itself used the raw trimmed input.
                    val result = """
                        ✅ SMS Sent Successfully!
                        
                        Response Code: ${response.responseCode}
                        Message: ${response.message}
                        Message ID: ${response.messageId}
                        
                        Phone: ${SMSUtils.formatPhoneNumber(phoneNumber)}
                        Message: $message
                    """.trimIndent()

                    resultTextView.text = result
                    // Right after this toast the delivery lookup is scheduled, and its output is
                    // appended to this result text rather than replacing it.
                    Toast.makeText(this@SMSTestActivity, "SMS sent successfully!", Toast.LENGTH_LONG).show()

                    // Check delivery status after a delay
                    checkDeliveryStatus(response.messageId)
                } else {
                    val result = """
                        ❌ SMS Failed to Send
                        
                        Response Code: ${response.responseCode}
                        Error: ${response.message}
                        
                        Phone: ${SMSUtils.formatPhoneNumber(phoneNumber)}
                        Message: $message
                    """.trimIndent()

                    // Unlike the success text, this one has no message ID, and no delivery lookup
                    // follows a failure.
                    resultTextView.text = result
                    Toast.makeText(this@SMSTestActivity, "Failed to send SMS: ${response.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun getSMSBalance() {
        // Same disable-until-callback pattern as sending; the callback restores the label to "Get
        // Balance".
        getBalanceButton.isEnabled = false
        getBalanceButton.text = "Loading..."
        resultTextView.text = "Getting SMS balance..."

        SMSUtils.getBalance(this) { response ->
            // Use runOnUiThread to ensure we're on the main thread
            runOnUiThread {
                getBalanceButton.isEnabled = true
                getBalanceButton.text = "Get Balance"

                // Balance figures are inserted exactly as the response holds them, with only a KES
                // label prefixed and no number formatting.
                if (response.success) {
                    val result = """
                        💰 SMS Balance Information
                        
                        Response Code: ${response.responseCode}
                        Local Balance: KES ${response.balance}
                        International Balance: KES ${response.internationalBalance}
                        Local Account: ${response.localAccountNumber}
                        International Account: ${response.internationalAccountNumber}
                    """.trimIndent()

                    resultTextView.text = result
                    Toast.makeText(this@SMSTestActivity, "Balance retrieved successfully!", Toast.LENGTH_LONG).show()
                } else {
                    val result = """
                        ❌ Failed to Get Balance
                        
                        Response Code: ${response.responseCode}
                        Error: ${response.message}
                    """.trimIndent()

                    resultTextView.text = result
                    Toast.makeText(this@SMSTestActivity, "Failed to get balance: ${response.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun checkDeliveryStatus(messageId: String) {
        // An empty message ID skips the lookup entirely, so no delivery section, not even the
        // failure line, is appended.
        if (messageId.isNotEmpty()) {
            // Wait a bit before checking delivery status
            CoroutineScope(Dispatchers.Main).launch {
                // delay suspends the coroutine for 5000 ms without blocking the main thread, so
                // the UI stays responsive during the wait.
                kotlinx.coroutines.delay(5000) // Wait 5 seconds

                SMSUtils.checkDeliveryStatus(this@SMSTestActivity, messageId) { response ->
                    // Use runOnUiThread to ensure we're on the main thread
                    runOnUiThread {
                        // Only the first entry of messages is shown; a successful response with an
                        // empty list falls through to the failure line.
                        if (response.success && response.messages.isNotEmpty()) {
                            val deliveryInfo = response.messages.first()
                            val deliveryText = """
                                
                                📱 Delivery Status
                                Status: ${deliveryInfo.deliveryStatus}
                                Delivery Time: ${deliveryInfo.deliveryTime}
                                Cost: ${deliveryInfo.cost}
                                Sent Time: ${deliveryInfo.sentTime}
                            """.trimIndent()
                            // append keeps the send summary above; if another action has replaced
                            // the text view contents within those five seconds, the delivery
                            // section is added after that newer content instead.
                            resultTextView.append("\n\n$deliveryText")
                        } else {
                            resultTextView.append("\n\n❌ Could not retrieve delivery status")
                        }
                    }
                }
            }
        }
    }

    /**
     * Test team leader notification
     */
    private fun sendTeamLeaderNotification() {
        SMSUtils.sendTeamLeaderNotification(
            this,
            "254700000000",
            "John Manager",
            "Jane Smith"
        ) { response ->
            runOnUiThread {
                if (response.success) {
                    Toast.makeText(this@SMSTestActivity, "Team leader notification sent!", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@SMSTestActivity, "Failed to send team leader notification", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Test activation notification
     */
    private fun sendActivationNotification() {
        SMSUtils.sendActivationNotification(
            this,
            "254700000000",
            "Done",
            null
        ) { response ->
            runOnUiThread {
                if (response.success) {
                    Toast.makeText(this@SMSTestActivity, "Activation notification sent!", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@SMSTestActivity, "Failed to send activation notification", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
