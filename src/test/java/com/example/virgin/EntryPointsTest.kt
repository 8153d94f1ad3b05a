/*
 * Checks the app's outside entry points under Robolectric. These are push messages and token
 * refreshes handed to FCMService, the SMS and serial-number test screens, and the phone and serial
 * rules behind them. Every test boots the app with Phone.boot() and stores 10000001 as the
 * idNumber in app_prefs, which is the user document the token tests read back. Work that completes
 * off the main thread is awaited with until, which idles the main looper and polls a condition. It
 * returns quietly on timeout, so each wait is followed by an assertion that reports the failure.
 */
package com.example.virgin

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.virgin.data.AppDatabase
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.service.SerialValidationService
import com.example.virgin.start.Phone
import com.example.virgin.utils.SMSUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The entry points reached by their intents: push messages, the SMS test screen, the serial test screen. */
@RunWith(RobolectricTestRunner::class)
class EntryPointsTest {

    private lateinit var app: Application
    /**
     * A getter, so the collection is looked up on each use rather than when the test object is
     * built, which happens before setUp boots the app.
     */
    private val users get() = FirebaseFirestore.getInstance().collection("users")

    @Before
    fun setUp() {
        app = Phone.boot()
        // onNewToken's write in the token tests lands on users/10000001, the ID stored here.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("idNumber", "10000001").commit()
    }

    /** Runs the main looper, with background work, until [done] holds (10 s at most). */
    private fun until(done: () -> Boolean) {
        // 200 rounds with a 50 ms sleep give about 10 s; on timeout it just returns, leaving the
        // caller's next assertion to fail.
        repeat(200) {
            // Idling first lets callbacks posted to the main thread run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun pushIsStoredPostedOnItsChannelAndShownUnreadToTheBa() {
        val service = Robolectric.setupService(FCMService::class.java)
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // Ordered map from message type to the channel id its notification must land on; each type
        // gets its own title, so its notification can be picked out below.
        val channels = linkedMapOf("new_request" to "admin_notifications", "request_completed" to "request_updates",
            "new_team_leader_request" to "team_leader_notifications", "general" to "virgin_notifications")
        for ((type, channel) in channels) {
            service.onMessageReceived(RemoteMessage(mapOf("type" to type), RemoteMessage.Notification("T $type", "B $type")))
            // single fails if no notification, or more than one, carries this title.
            val n = posted.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "T $type" }
            assertEquals(channel, n.channelId)
            // Tapping the notification must open MainActivity.
            assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        }
        // A data-only message with no notification payload is still stored, so the four typed
        // messages plus this one make five unread rows.
        service.onMessageReceived(RemoteMessage(mapOf("message" to "Data only"), null))
        val dao = AppDatabase.getDatabase(app).notificationDao()
        until { runBlocking { dao.getUnread().size } == 5 }

        // A logged-in BA session, so MainTabActivity shows the stored unread notifications as
        // dialogs.
        SecurePreferencesManager(app).apply { saveLoginState(true); saveUserRole("BA"); saveUserId("10000001") }
        Robolectric.buildActivity(MainTabActivity::class.java).setup()
        val seen = mutableListOf<String>()
        // Each round confirms whichever alert is showing and records its message, until five have
        // been seen; the set comparison below ignores their order.
        until {
            val d = ShadowDialog.getLatestDialog() as? AlertDialog
            if (d != null && d.isShowing) {
                seen += d.findViewById<TextView>(android.R.id.message)!!.text.toString()
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            seen.size == 5
        }
        // The data-only message is shown with its message value as the body.
        assertEquals(setOf("B new_request", "B request_completed", "B new_team_leader_request", "B general", "Data only"), seen.toSet())
        until { runBlocking { dao.getUnread().isEmpty() } }
        // until does not fail on timeout, so the empty unread list is asserted again once every
        // dialog was confirmed.
        assertTrue(runBlocking { dao.getUnread().isEmpty() })
    }

    @Test
    fun tokenIsSavedOnRefreshAndSyncedAtLogin() {
        Robolectric.setupService(FCMService::class.java).onNewToken("refreshed-token")
        // The refreshed token is read back right after onNewToken, without waiting.
        assertEquals("refreshed-token", users.document("10000001").get().result.getString("fcmToken"))
        FCMTokenManager(app).initializeFCMToken()
        val token = FirebaseMessaging.getInstance().token.result
        // initializeFCMToken fetches the current messaging token and writes it over
        // refreshed-token in the background, hence the wait.
        until { users.document("10000001").get().result.getString("fcmToken") == token }
        assertEquals(token, users.document("10000001").get().result.getString("fcmToken"))
    }

    @Test
    fun smsScreenSendsToTheGatewayAndShowsDeliveryAndBalance() {
        val screen = Robolectric.buildActivity(SMSTestActivity::class.java).setup().get()
        val result = screen.requireViewById<TextView>(R.id.resultTextView)
        screen.requireViewById<Button>(R.id.sendSMSButton).performClick()
        // No number is typed, so the screen's preset one is sent; a leading ✅ marks success, and
        // the result shows the number in its 254 form.
        until { result.text.startsWith("✅") }
        assertTrue(result.text.contains("Phone: 254700000000"))
        // Moves the main looper clock 5 s ahead so work posted with a delay of up to that runs,
        // here the delivery-status check.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        until { result.text.contains("Delivery Status") }
        assertTrue(result.text.contains("Status: Delivered"))
        screen.requireViewById<Button>(R.id.getBalanceButton).performClick()
        until { result.text.startsWith("💰") }
        // The balance is shown in KES and must begin with a digit.
        assertTrue(Regex("Local Balance: KES \\d").containsMatchIn(result.text))
    }

    @Test
    fun serialScreenAnswersForAStockedAndAnUnknownSerial() {
        val screen = Robolectric.buildActivity(SerialValidationTestActivity::class.java).setup().get()
        val result = screen.requireViewById<TextView>(R.id.resultTextView)
        // Setting the text alone starts the check; no button is tapped.
        screen.requireViewById<EditText>(R.id.serialEditText).setText("89254021000000000014")
        until { result.text.startsWith("✅") }
        assertTrue(result.text.startsWith("✅ Valid serial"))
        screen.requireViewById<EditText>(R.id.serialEditText).setText("89254021000000000099")
        until { result.text.startsWith("❌") }
        assertTrue(result.text.contains("isn't registered"))
        // The unknown serial is now counted in the negative cache.
        assertTrue(screen.requireViewById<TextView>(R.id.cacheStatsTextView).text.contains("Negative Cache: 1"))
    }

    @Test
    fun phoneNumberAndSerialRules() {
        // Both the local 07 form and the +254 form normalise to 254 followed by the nine digits,
        // without the plus.
        assertEquals("254722123456", SMSUtils.formatPhoneNumber("0722123456"))
        assertEquals("254722123456", SMSUtils.formatPhoneNumber("+254722123456"))
        // A number starting 011 passes, one starting 08 fails, and nine digits without the leading
        // 0 fail.
        assertTrue(SMSUtils.isValidPhoneNumber("0112345678"))
        assertFalse(SMSUtils.isValidPhoneNumber("0822123456"))
        assertFalse(SMSUtils.isValidPhoneNumber("722123456"))
        val sms = Robolectric.buildActivity(SMSTestActivity::class.java).setup().get()
        sms.requireViewById<EditText>(R.id.phoneNumberEditText).setText("12345")
        sms.requireViewById<Button>(R.id.sendSMSButton).performClick()
        // An invalid number stops at a toast before anything is sent, so the result view stays
        // empty.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast())
        assertTrue(sms.requireViewById<TextView>(R.id.resultTextView).text.isEmpty())

        val serials = Robolectric.buildActivity(SerialValidationTestActivity::class.java).setup().get()
        serials.requireViewById<EditText>(R.id.serialEditText).setText("8925402100")
        serials.requireViewById<Button>(R.id.validateButton).performClick()
        // The length rule is answered at once on tap, so no wait is needed.
        assertEquals("Serial must be exactly 20 digits", serials.requireViewById<TextView>(R.id.resultTextView).text.toString())
        // An unknown serial stays invalid for a while even once stocked; the forced check (activation) looks again.
        val service = SerialValidationService(app)
        runBlocking {
            assertFalse(service.validateSerialInSimStock("89254021000000000099"))
            // Puts the unknown serial into stock order ORD-1001; result waits on the update's
            // task.
            FirebaseFirestore.getInstance().collection("simStock").document("ORD-1001")
                .update("serialNumbers", listOf("89254021000000000099")).result
            // Still false because the earlier miss is remembered; only the forced check reads the
            // stock again.
            assertFalse(service.validateSerialInSimStock("89254021000000000099"))
            assertTrue(service.validateSerialInSimStockForce("89254021000000000099"))
        }
    }

    @Test
    fun aTokenRefreshKeepsTheUsersNotificationOptOut() {
        // Opts the user out before the refresh; the refresh must change the token and leave this
        // flag false.
        users.document("10000001").update("notificationEnabled", false).result
        Robolectric.setupService(FCMService::class.java).onNewToken("new-token")
        assertEquals("new-token", users.document("10000001").get().result.getString("fcmToken"))
        assertEquals(false, users.document("10000001").get().result.getBoolean("notificationEnabled"))
    }

    @Test
    fun aSerialForcedWhileOfflineIsLookedUpAgainOnceOnline() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val service = SerialValidationService(app)
        // Offline, the forced lookup fails; once back online the ordinary check finds the stocked
        // serial, so the offline failure was not cached as unknown.
        network.setDefaultNetworkActive(false)
        runBlocking {
            assertFalse(service.validateSerialInSimStockForce("89254021000000000014"))
            network.setDefaultNetworkActive(true)
            assertTrue(service.validateSerialInSimStock("89254021000000000014"))
        }
    }
}
