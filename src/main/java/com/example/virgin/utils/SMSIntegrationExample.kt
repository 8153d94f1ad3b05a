/*
 * Wraps SMSUtils sends for team leaders, team members and users: each public function builds the
 * message text and passes an onComplete lambda that routes the response to a private handler. Most
 * handlers log the outcome and show a short Toast, and handleDailySummaryResult only logs. The
 * balance-gated path runs in two steps: it requests the balance, and it calls SMSUtils.sendSMS
 * only from inside that callback, once the balance is known. The object keeps no state besides
 * TAG, so calls need no particular order.
 */
package com.example.virgin.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.example.virgin.service.MobileSasaSMSService

/**
 * Example demonstrating how to integrate MobileSasaSMSService with your Android app
 */
object SMSIntegrationExample {

    /**
     * Log tag shared by every Log call in this object, handlers included.
     */
    private const val TAG = "SMSIntegrationExample"

    /**
     * Example: Sending SMS notifications to team leaders
     */
    fun sendNewRequestNotification(
        context: Context,
        teamLeaderPhone: String,
        teamLeaderName: String,
        baName: String,
        requestDetails: String? = null
    ) {
        // requestDetails may be null and is passed through unchanged, and the response goes to a
        // handler that toasts on both success and failure.
        SMSUtils.sendTeamLeaderNotification(
            context = context,
            teamLeaderPhone = teamLeaderPhone,
            teamLeaderName = teamLeaderName,
            baName = baName,
            requestDetails = requestDetails,
            onComplete = { response -> handleTeamLeaderNotificationResult(context, response) }
        )
    }

    /**
     * Example: Send emergency notification to all team leaders
     */
    fun sendEmergencyNotification(
        context: Context,
        teamLeaderPhones: List<String>,
        emergencyMessage: String
    ) {
        // An empty list returns here, so SMSUtils is never called, no callback runs and no Toast
        // appears, and only this warning is logged.
        if (teamLeaderPhones.isEmpty()) {
            Log.w(TAG, "No team leader phones provided for emergency notification")
            return
        }

        // The prefix is added to the caller's text, so "Power outage" is sent as "🚨 URGENT: Power
        // outage".
        val urgentMessage = "🚨 URGENT: $emergencyMessage"
        // The callback captures the original phone list only so the success log can report how
        // many numbers were targeted.
        SMSUtils.sendBulkSMS(
            context = context,
            phoneNumbers = teamLeaderPhones,
            message = urgentMessage,
            onComplete = { response -> handleEmergencyNotificationResult(teamLeaderPhones, context, response) }
        )
    }

    /**
     * Example: Send daily performance summary
     */
    fun sendDailySummary(
        context: Context,
        teamLeaderPhone: String,
        summaryData: DailySummaryData
    ) {
        // Destructuring binds by component order (date, totalActivations, successfulActivations,
        // failedActivations, teamPerformance), so reordering the fields of DailySummaryData would
        // silently swap these values in the message.
        val (date, total, successful, failed, teamPerformance) = summaryData
        // trimIndent strips the shared leading indentation and keeps the blank lines.
        // teamPerformance is a Double, so 87.5 prints as "87.5%" and 90 prints as "90.0%".
        val message = """
            📊 Daily Summary - $date
            
            Total Activations: $total
            Successful: $successful
            Failed: $failed
            Team Performance: $teamPerformance%
            
            Keep up the great work! 🎉
        """.trimIndent()

        // The callback gets no Context, so this send only logs its result and shows no Toast.
        SMSUtils.sendSMS(
            context = context,
            phoneNumber = teamLeaderPhone,
            message = message,
            onComplete = { response -> handleDailySummaryResult(response) }
        )
    }



    /**
     * Example: Send bulk SMS to team members
     */
    fun sendBulkTeamNotification(
        context: Context,
        teamMemberPhones: List<String>,
        message: String
    ) {
        // As with the emergency path, an empty list ends here with a warning log and no send.
        if (teamMemberPhones.isEmpty()) {
            Log.w(TAG, "No team member phones provided")
            return
        }

        SMSUtils.sendBulkSMS(
            context = context,
            phoneNumbers = teamMemberPhones,
            message = message,
            onComplete = { response -> handleBulkTeamNotificationResult(teamMemberPhones, context, response) }
        )
    }



    /**
     * Example: Check balance before sending and send notification
     */
    fun checkBalanceAndSendNotification(
        context: Context,
        phoneNumber: String,
        message: String,
        minBalance: Double = 10.0
    ) {
        // No SMS goes out from this function itself; sending happens only after the balance
        // response arrives and passes the check in handleBalanceCheckResult.
        SMSUtils.getBalance(
            context = context,
            onComplete = { balanceResponse ->
                handleBalanceCheckResult(minBalance, context, phoneNumber, message, balanceResponse)
            }
        )
    }

    /**
     * Example: Send activation status notification
     */
    fun sendActivationCompletionNotification(
        context: Context,
        userPhone: String,
        status: String,
        details: String? = null
    ) {
        // The optional details become the reason argument, and null is passed on as is.
        SMSUtils.sendActivationNotification(
            context = context,
            userPhone = userPhone,
            status = status,
            reason = details,
            onComplete = { response -> handleActivationCompletionResult(context, response) }
        )
    }

    /**
     * Example: Send personalized messages with different content for each recipient
     */
    fun sendPersonalizedTeamNotifications(
        context: Context,
        teamMemberData: List<TeamMemberData>
    ) {
        // Each member maps to one message, so 3 members give 3 messages. A score of 82 reads
        // "...your performance score is 82% for this month." An empty list is not filtered out and
        // is still passed to sendPersonalizedSMS.
        val personalizedMessages = teamMemberData.map { member ->
            MobileSasaSMSService.PersonalizedMessage(
                phoneNumber = member.phoneNumber,
                message = "Hi ${member.name}, your performance score is ${member.performanceScore}% for this month."
            )
        }

        // The callback uses the list only for the count in the log.
        SMSUtils.sendPersonalizedSMS(
            context = context,
            messages = personalizedMessages,
            onComplete = { response -> handlePersonalizedNotificationsResult(personalizedMessages, context, response) }
        )
    }

    // Data classes for structured data
    data class DailySummaryData(
        val date: String,
        val totalActivations: Int,
        val successfulActivations: Int,
        val failedActivations: Int,
        val teamPerformance: Double
    )



    /**
     * performanceScore is an Int, so it prints without decimals in the personalized message.
     */
    data class TeamMemberData(
        val name: String,
        val phoneNumber: String,
        val performanceScore: Int
    )

    // Helper functions for handling the SMS service responses
    private fun handleTeamLeaderNotificationResult(context: Context, response: MobileSasaSMSService.SMSResponse) {
        if (response.success) {
            Log.d(TAG, "Team leader notification sent successfully")
            Toast.makeText(context, "Team leader notified", Toast.LENGTH_SHORT).show()
        } else {
            Log.e(TAG, "Failed to send team leader notification: ${response.message}")
            Toast.makeText(context, "Failed to notify team leader", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The count comes from the requested list, not from the response, so a successful response
     * logs every number passed in.
     */
    private fun handleEmergencyNotificationResult(phones: List<String>, context: Context, response: MobileSasaSMSService.SMSResponse) {
        if (response.success) {
            Log.d(TAG, "Emergency notification sent to ${phones.size} team leaders")
            Toast.makeText(context, "Emergency notification sent", Toast.LENGTH_SHORT).show()
        } else {
            Log.e(TAG, "Failed to send emergency notification: ${response.message}")
            Toast.makeText(context, "Failed to send emergency notification", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleDailySummaryResult(response: MobileSasaSMSService.SMSResponse) {
        if (response.success) {
            Log.d(TAG, "Daily summary sent successfully")
        } else {
            Log.e(TAG, "Failed to send daily summary: ${response.message}")
        }
    }



    private fun handleBulkTeamNotificationResult(phones: List<String>, context: Context, response: MobileSasaSMSService.SMSResponse) {
        if (response.success) {
            Log.d(TAG, "Bulk team notification sent successfully to ${phones.size} members")
            Toast.makeText(context, "Team notification sent", Toast.LENGTH_SHORT).show()
        } else {
            Log.e(TAG, "Failed to send bulk team notification: ${response.message}")
            Toast.makeText(context, "Failed to send team notification", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Three outcomes: the balance check fails, the balance is below minBalance, or the SMS is
     * sent. Only the last one makes a second SMSUtils call.
     */
    private fun handleBalanceCheckResult(
        minBalance: Double,
        context: Context,
        phoneNumber: String,
        message: String,
        balanceResponse: MobileSasaSMSService.BalanceResponse
    ) {
        if (balanceResponse.success) {
            val currentBalance = balanceResponse.balance

            // The comparison is inclusive: with the default minBalance of 10.0, a balance of 10.0
            // sends and 9.99 is refused.
            if (currentBalance >= minBalance) {
                // Arguments are positional here, so they must match the order of SMSUtils.sendSMS
                // parameters. The outcome is reported by handleSmsSendResult.
                SMSUtils.sendSMS(context, phoneNumber, message, onComplete = { response -> handleSmsSendResult(context,response) })
            } else {
                Log.w(TAG, "Insufficient SMS balance: $currentBalance")
                Toast.makeText(context, "Insufficient SMS balance", Toast.LENGTH_SHORT).show()
            }
        } else {
            // On a failed balance check the response code is logged rather than a message text.
            Log.e(TAG, "Failed to check balance: ${balanceResponse.responseCode}")
            Toast.makeText(context, "Failed to check SMS balance", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleActivationCompletionResult(context: Context, response: MobileSasaSMSService.SMSResponse) {
        if (response.success) {
            Log.d(TAG, "Activation notification sent successfully")
            Toast.makeText(context, "User notified of activation status", Toast.LENGTH_SHORT).show()
        } else {
            Log.e(TAG, "Failed to send activation notification: ${response.message}")
            Toast.makeText(context, "Failed to notify user", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reached only through the balance-gated path, after the balance check has passed.
     */
    private fun handleSmsSendResult(context: Context,smsResponse: MobileSasaSMSService.SMSResponse) {
        if (smsResponse.success) {
            Log.d(TAG, "SMS sent successfully")
            Toast.makeText(context, "SMS sent successfully", Toast.LENGTH_SHORT).show()
        } else {
            Log.e(TAG, "Failed to send SMS: ${smsResponse.message}")
            Toast.makeText(context, "Failed to send SMS", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The message list is used only for its size in the success log.
     */
    private fun handlePersonalizedNotificationsResult(messages: List<MobileSasaSMSService.PersonalizedMessage>, context: Context, response: MobileSasaSMSService.SMSResponse) {
        if (response.success) {
            Log.d(TAG, "Personalized team notifications sent successfully to ${messages.size} members")
            Toast.makeText(context, "Personalized notifications sent", Toast.LENGTH_SHORT).show()
        } else {
            Log.e(TAG, "Failed to send personalized team notifications: ${response.message}")
            Toast.makeText(context, "Failed to send personalized notifications", Toast.LENGTH_SHORT).show()
        }
    }
}
