/*
 * Wraps an SMS HTTP API in typed calls. Each public method builds a JSON body, passes it to
 * request, and maps the JSON reply into one of the data classes below through opt getters. A field
 * missing from the reply becomes false, an empty string or 0.0 rather than an exception. Network
 * errors and a reply that is not JSON do throw out of every call. The settings are read once, when
 * the object is built, so a later change needs a new instance.
 */
package com.example.virgin.service

import android.content.Context
import android.util.Log
import com.example.virgin.utils.SMSUtils
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client of the MobileSasa SMS HTTP API: single, bulk and personalized sends, delivery reports and
 * the account balance. The base address, API token and sender ID are settings: a system property
 * (mobilesasa.base_url, mobilesasa.api_token, mobilesasa.sender_id) or the same key without the
 * prefix in the "mobilesasa_config" preferences. Numbers are sent in SMSUtils' 254... form.
 * Calls block, so run them off the main thread.
 */
class MobileSasaSMSService(context: Context) {

    companion object {
        private const val TAG = "MobileSasaSMSService"
        const val DEFAULT_BASE_URL = "https://api.mobilesasa.com"
        const val DEFAULT_SENDER_ID = "MOBILESASA"
    }

    data class SMSResponse(val success: Boolean, val status: String, val message: String, val messageId: String) {
        // The API's "responseCode" is kept as the status
        val responseCode: String get() = status
    }

    data class BalanceResponse(
        val success: Boolean,
        val status: String,
        val smsBalance: Double,
        val walletBalance: Double,
        val currency: String,
        val updatedAt: String,
        val internationalBalance: Double = 0.0,
        val localAccountNumber: String = "",
        val internationalAccountNumber: String = "",
        val message: String = ""
    ) {
        val responseCode: String get() = status
        /**
         * balance is the SMS balance, not walletBalance.
         */
        val balance: Double get() = smsBalance
    }

    data class DeliveryReport(
        val messageId: String,
        val phone: String,
        val deliveryStatus: String,
        val deliveryTime: String,
        val cost: String,
        val sentTime: String
    )

    data class DeliveryStatusResponse(val success: Boolean, val status: String, val deliveryReports: List<DeliveryReport>) {
        val messages: List<DeliveryReport> get() = deliveryReports
    }

    data class PersonalizedMessage(val phoneNumber: String, val message: String)

    private val prefs = context.getSharedPreferences("mobilesasa_config", Context.MODE_PRIVATE)
    private val baseUrl = setting("base_url", DEFAULT_BASE_URL).trimEnd('/')
    private val apiToken = setting("api_token", "")
    private val senderId = setting("sender_id", DEFAULT_SENDER_ID)

    /**
     * A system property takes precedence over the preferences, which take precedence over the
     * default.
     */
    private fun setting(key: String, default: String): String =
        System.getProperty("mobilesasa.$key") ?: prefs.getString(key, null) ?: default

    fun sendSingleSMS(phoneNumber: String, message: String): SMSResponse =
        toSmsResponse(request("POST", "/v1/send/message", JSONObject()
            .put("senderID", senderId).put("message", message).put("phone", SMSUtils.formatPhoneNumber(phoneNumber))))

    /**
     * All numbers go in one comma-separated string, so a list of three numbers gives a string with
     * two commas.
     */
    fun sendBulkSMS(phoneNumbers: List<String>, message: String): SMSResponse =
        toSmsResponse(request("POST", "/v1/send/bulk", JSONObject()
            .put("senderID", senderId).put("message", message).put("phones", phoneNumbers.joinToString(",") { SMSUtils.formatPhoneNumber(it) })))

    fun sendPersonalizedSMS(messages: List<PersonalizedMessage>): SMSResponse {
        val body = JSONArray()
        // Each entry carries its own number and text, in list order.
        messages.forEach { body.put(JSONObject().put("phone", SMSUtils.formatPhoneNumber(it.phoneNumber)).put("message", it.message)) }
        return toSmsResponse(request("POST", "/v1/send/bulk-personalized",
            JSONObject().put("senderID", senderId).put("messageBody", body)))
    }

    fun getBalance(): BalanceResponse {
        val json = request("GET", "/v1/get-balance", null)
        // The reply's boolean "status" becomes success, while its "responseCode" becomes the
        // status string. Currency falls back to "KES" when absent.
        return BalanceResponse(
            success = json.optBoolean("status"),
            status = json.optString("responseCode"),
            smsBalance = json.optDouble("balance", 0.0),
            walletBalance = json.optDouble("walletBalance", 0.0),
            currency = json.optString("currency", "KES"),
            updatedAt = json.optString("updatedAt"),
            internationalBalance = json.optDouble("internationalBalance", 0.0),
            localAccountNumber = json.optString("localAccountNumber"),
            internationalAccountNumber = json.optString("internationalAccountNumber"),
            message = json.optString("message")
        )
    }

    fun checkDeliveryStatus(messageId: String): DeliveryStatusResponse {
        val json = request("POST", "/v1/dlr", JSONObject().put("messageId", messageId))
        // A reply without a "messages" array yields an empty report list rather than an error.
        val items = json.optJSONArray("messages") ?: JSONArray()
        val reports = (0 until items.length()).map { i ->
            val m = items.getJSONObject(i)
            DeliveryReport(
                messageId = m.optString("messageId", messageId),
                phone = m.optString("phone"),
                deliveryStatus = m.optString("deliveryStatus"),
                deliveryTime = m.optString("deliveryTime"),
                cost = m.optString("cost"),
                sentTime = m.optString("sentTime")
            )
        }
        return DeliveryStatusResponse(json.optBoolean("status"), json.optString("responseCode"), reports)
    }

    /**
     * messageId falls back to bulkId, which covers replies that carry only a bulk ID, and to an
     * empty string when both are absent.
     */
    private fun toSmsResponse(json: JSONObject) = SMSResponse(
        success = json.optBoolean("status"),
        status = json.optString("responseCode"),
        message = json.optString("message"),
        messageId = json.optString("messageId", json.optString("bulkId"))
    )

    /** Sends one request and returns the JSON answer, also for an HTTP error status. */
    private fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // Both connecting and reading give up after 15 seconds, with an exception.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $apiToken")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // The body must be written before responseCode is read, because reading the code
                // completes the request.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // HttpURLConnection throws from inputStream for a status of 400 or more, so error
            // bodies are read from errorStream. That stream can be null, which the safe calls
            // below turn into empty text.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            Log.d(TAG, "$method $path -> $code")
            return if (text.isBlank()) JSONObject().put("status", false).put("responseCode", code.toString())
            else JSONObject(text)
        } finally {
            // Runs even when writing, reading or JSON parsing throws, so the connection is always
            // released.
            connection.disconnect()
        }
    }
}
