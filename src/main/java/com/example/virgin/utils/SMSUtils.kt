package com.example.virgin.utils

import android.content.Context
import android.util.Log
import com.example.virgin.service.MobileSasaSMSService
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SMSUtils {
    private const val TAG = "SMSUtils"

    /**
     * Format phone number to ensure it's in the correct format for MobileSasa
     * @param phoneNumber The phone number to format
     * @return Formatted phone number
     */
    fun formatPhoneNumber(phoneNumber: String): String {
        // Handle different formats
        return when {
            // Only the first matching prefix applies. "0722123456" becomes "254722123456", while
            // "+0722123456" only loses the plus and stays "0722123456".
            phoneNumber.startsWith("0") -> "254" + phoneNumber.substring(1) // Convert 0722... to 254722...
            phoneNumber.startsWith("+") -> phoneNumber.substring(1) // Remove '+' sign
            // Numbers already starting with 254, and any other input, are returned unchanged. No
            // spaces or dashes are stripped here.
            phoneNumber.startsWith("254") -> phoneNumber // Already in correct format
            else -> phoneNumber
        }
    }

    /**
     * Validate if a phone number is valid
     * @param phoneNumber The phone number to validate
     * @return True if valid, false otherwise
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val formatted = formatPhoneNumber(phoneNumber)
        // After formatting, the number must be exactly 12 digits: 254, then 1 or 7, then eight
        // more (e.g. "254722123456"). A bare "722123456" or a number with spaces fails.
        val pattern = Pattern.compile("^254[17]\\d{8}$")
        return pattern.matcher(formatted).matches()
    }

    /**
     * Send SMS message with callback
     * @param context Android context
     * @param phoneNumber Recipient phone number
     * @param message SMS message content
     * @param onComplete Callback with response
     */
    fun sendSMS(
        context: Context,
        phoneNumber: String,
        message: String,
        onComplete: (MobileSasaSMSService.SMSResponse) -> Unit
    ) {
        // The request runs on the IO dispatcher, so this method returns at once, before any
        // response exists.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Because the service is built inside the try, a failure while constructing it
                // also ends in the ERROR response below.
                val mobileSasaService = MobileSasaSMSService(context)
                val response = mobileSasaService.sendSingleSMS(phoneNumber, message)
                
                // The callback is posted to the main thread in both the success and failure paths,
                // so callers may touch UI from it.
                withContext(Dispatchers.Main) {
                    onComplete(response)
                }
                
                Log.d(TAG, "SMS sent successfully: ${response.success}")
            } catch (e: Exception) {
                // Exceptions never reach the caller. They become a response with success false,
                // status "ERROR", the exception message (or "Unknown error") and an empty
                // messageId.
                Log.e(TAG, "Error sending SMS", e)
                withContext(Dispatchers.Main) {
                    onComplete(
                        MobileSasaSMSService.SMSResponse(
                            success = false,
                            status = "ERROR",
                            message = e.message ?: "Unknown error",
                            messageId = ""
                        )
                    )
                }
            }
        }
    }

    /**
     * Send bulk SMS messages with callback
     * @param context Android context
     * @param phoneNumbers List of recipient phone numbers
     * @param message SMS message content
     * @param onComplete Callback with response
     */
    fun sendBulkSMS(
        context: Context,
        phoneNumbers: List<String>,
        message: String,
        onComplete: (MobileSasaSMSService.SMSResponse) -> Unit
    ) {
        // This follows the same flow as sendSMS: IO work, a main-thread callback, and exceptions
        // turned into an ERROR response.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val mobileSasaService = MobileSasaSMSService(context)
                // The list is passed as given; an empty or duplicated list is not checked here.
                val response = mobileSasaService.sendBulkSMS(phoneNumbers, message)
                
                withContext(Dispatchers.Main) {
                    onComplete(response)
                }
                
                Log.d(TAG, "Bulk SMS sent successfully: ${response.success}")
            } catch (e: Exception) {
                Log.e(TAG, "Error sending bulk SMS", e)
                withContext(Dispatchers.Main) {
                    onComplete(
                        MobileSasaSMSService.SMSResponse(
                            success = false,
                            status = "ERROR",
                            message = e.message ?: "Unknown error",
                            messageId = ""
                        )
                    )
                }
            }
        }
    }

    /**
     * Send personalized SMS messages with callback
     * @param context Android context
     * @param messages List of personalized messages
     * @param onComplete Callback with response
     */
    fun sendPersonalizedSMS(
        context: Context,
        messages: List<MobileSasaSMSService.PersonalizedMessage>,
        onComplete: (MobileSasaSMSService.SMSResponse) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val mobileSasaService = MobileSasaSMSService(context)
                val response = mobileSasaService.sendPersonalizedSMS(messages)
                
                withContext(Dispatchers.Main) {
                    onComplete(response)
                }
                
                Log.d(TAG, "Personalized SMS sent successfully: ${response.success}")
            } catch (e: Exception) {
                Log.e(TAG, "Error sending personalized SMS", e)
                withContext(Dispatchers.Main) {
                    onComplete(
                        MobileSasaSMSService.SMSResponse(
                            success = false,
                            status = "ERROR",
                            message = e.message ?: "Unknown error",
                            messageId = ""
                        )
                    )
                }
            }
        }
    }

    /**
     * Get account balance with callback
     * @param context Android context
     * @param onComplete Callback with response
     */
    fun getBalance(
        context: Context,
        onComplete: (MobileSasaSMSService.BalanceResponse) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val mobileSasaService = MobileSasaSMSService(context)
                val response = mobileSasaService.getBalance()
                
                withContext(Dispatchers.Main) {
                    onComplete(response)
                }
                
                Log.d(TAG, "Balance retrieved successfully: ${response.success}")
            } catch (e: Exception) {
                Log.e(TAG, "Error getting balance", e)
                // On failure both balances are reported as 0.0 with an empty currency and
                // timestamp, so check success before reading them.
                withContext(Dispatchers.Main) {
                    onComplete(
                        MobileSasaSMSService.BalanceResponse(
                            success = false,
                            status = "ERROR",
                            smsBalance = 0.0,
                            walletBalance = 0.0,
                            currency = "",
                            updatedAt = "",
                            message = e.message ?: ""
                        )
                    )
                }
            }
        }
    }

    /**
     * Check delivery status with callback
     * @param context Android context
     * @param messageId Message ID to check
     * @param onComplete Callback with response
     */
    fun checkDeliveryStatus(
        context: Context,
        messageId: String,
        onComplete: (MobileSasaSMSService.DeliveryStatusResponse) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val mobileSasaService = MobileSasaSMSService(context)
                val response = mobileSasaService.checkDeliveryStatus(messageId)
                
                withContext(Dispatchers.Main) {
                    onComplete(response)
                }
                
                Log.d(TAG, "Delivery status checked successfully: ${response.success}")
            } catch (e: Exception) {
                Log.e(TAG, "Error checking delivery status", e)
                withContext(Dispatchers.Main) {
                    // A failed lookup yields an empty report list rather than null.
                    onComplete(
                        MobileSasaSMSService.DeliveryStatusResponse(
                            success = false,
                            status = "ERROR",
                            deliveryReports = emptyList()
                        )
                    )
                }
            }
        }
    }

    /**
     * Send activation status notification SMS
     * @param context Android context
     * @param userPhone User's phone number
     * @param status New activation status
     * @param reason Failure reason (optional)
     * @param onComplete Callback with response
     */
    fun sendActivationNotification(
        context: Context,
        userPhone: String,
        status: String,
        reason: String? = null,
        onComplete: (MobileSasaSMSService.SMSResponse) -> Unit
    ) {
        // The status is matched exactly and case-sensitively. Any other value, including "done",
        // gets the generic message.
        val message = when (status) {
            "Done" -> "Your Mpesa activation is complete!"
            "Failed" -> {
                // A null reason adds nothing, while reason "timeout" appends " - timeout" after
                // the exclamation mark.
                val reasonText = reason?.let { " - $it" } ?: ""
                "Mpesa activation failed!$reasonText"
            }
            else -> "Your activation status has been updated to: $status"
        }

        // The number is passed as given; this method does not format or validate it.
        sendSMS(context, userPhone, message, onComplete)
    }

    /**
     * Send team leader notification SMS
     * @param context Android context
     * @param teamLeaderPhone Team leader's phone number
     * @param teamLeaderName Team leader's name
     * @param baName BA's name who sent the start request
     * @param requestDetails Details of the request, added after the names when given
     * @param onComplete Callback with response
     */
    fun sendTeamLeaderNotification(
        context: Context,
        teamLeaderPhone: String,
        teamLeaderName: String,
        baName: String,
        requestDetails: String? = null,
        onComplete: (MobileSasaSMSService.SMSResponse) -> Unit
    ) {
        // Both names are inserted verbatim, with no trimming or empty check.
        val message = "Hello $teamLeaderName, You have a start request from $baName" +
            (requestDetails?.let { ". $it" } ?: "")
        sendSMS(context, teamLeaderPhone, message, onComplete)
    }
}
