/*
 * Drives LoginActivity through its dialogs: role-based login, first-time PIN setup, suspended
 * accounts, PIN reset by SMS code, logout from each dashboard, bad input, start-up permissions and
 * the daily OTP limit. Each test boots the app afresh and relies on the users it provides, such as
 * driver 20000001 with PIN 2345. Dialog content is found by walking the latest dialog's views.
 * type fills the dialog's shown text fields in order, and tap clicks the shown view with exactly
 * that text and then idles. started drains the activities launched so far, so each call sees only
 * the launches since the previous one.
 */
package com.example.virgin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.start.Phone
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var app: Application
    private val users get() = FirebaseFirestore.getInstance().collection("users")
    private val appPrefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        app = Phone.boot()
    }

    /**
     * Three idle rounds with short sleeps give callbacks that post back from background work a
     * chance to run.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * Depth-first, parent before children, so the lists follow the layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * With no argument the latest dialog must be showing, otherwise the !! fails the test.
     */
    private fun shown(d: Dialog = ShadowDialog.getLatestDialog().takeIf { it.isShowing }!!) = views(d.window!!.decorView).filter { it.isShown }

    private fun texts(d: Dialog = ShadowDialog.getLatestDialog()) = shown(d).mapNotNull { (it as? TextView)?.text?.toString() }

    /**
     * zip pairs the shown text fields with the values in order; any extra fields or values are
     * left out.
     */
    private fun type(vararg values: String) = shown().filterIsInstance<EditText>().zip(values).forEach { (e, v) -> e.setText(v) }

    private fun tap(text: String) {
        // first fails the test if no shown view has exactly this text.
        shown().first { (it as? TextView)?.text?.toString() == text }.performClick()
        idle()
    }

    /** The class of the last activity started since the last call. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull()?.component?.className

    /** The login screen with the ID entered and Login tapped. */
    private fun enterId(id: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.requireViewById<EditText>(R.id.etIdNumber).setText(id)
        // Tapping Login with only an ID opens the next step for that account: a PIN prompt, PIN
        // setup or a refusal.
        login.requireViewById<View>(R.id.btnLogin).performClick()
        idle()
        return login
    }

    private fun login(id: String, pin: String): String? {
        enterId(id)
        type(pin)
        tap("Login")
        // Null when the PIN launched nothing.
        return started()
    }

    @Test
    fun loginStoresTheSessionSyncsTheTokenAndOpensTheRoleDashboard() {
        assertEquals(DriverDashboardActivity::class.java.name, login("20000001", "2345"))
        val secure = SecurePreferencesManager(app)
        assertTrue(secure.isLoggedIn())
        // The session holds the role, the ID and the driver's van shop.
        assertEquals(listOf("DRIVER", "20000001", "KCR 153U"), listOf(secure.getUserRole(), secure.getUserId(), secure.getVanShop()))
        // The ID is also kept in the plain app_prefs file.
        assertEquals("20000001", appPrefs.getString("idNumber", null))
        // Login syncs the device's messaging token to the user document.
        assertEquals(FirebaseMessaging.getInstance().token.result, users.document("20000001").get().result.getString("fcmToken"))
    }

    @Test
    fun firstTimePinIsSavedAndAcceptedAtTheNextLogin() {
        enterId("10000004")
        // 10000004 has no PIN yet, so the same PIN goes into both the new and the confirm field.
        type("1470", "1470")
        tap("Save")
        tap("Continue")
        assertEquals(MainTabActivity::class.java.name, started())
        // Only the presence of the stored hash is checked; the next login proves that it accepts
        // 1470.
        assertTrue(users.document("10000004").get().result.getString("pinHash")!!.isNotEmpty())
        assertEquals(MainTabActivity::class.java.name, login("10000004", "1470"))
    }

    @Test
    fun suspendedAccountIsBlockedWithoutASession() {
        val login = enterId("10000003")
        // The suspension notice appears straight after the ID, before any PIN, and no session is
        // written.
        assertTrue("⚠️ ACCOUNT SUSPENDED" in texts())
        assertFalse(SecurePreferencesManager(app).isLoggedIn())
        tap("Close App")
        assertTrue(login.isFinishing)
    }

    @Test
    fun forgottenPinIsResetWithTheSmsCode() {
        enterId("10000002")
        tap("Forgot PIN?")
        tap("Send OTP")
        // The code last sent through PhoneAuthProvider is typed into the OTP field.
        type(PhoneAuthProvider.lastSmsCode())
        tap("Verify")
        // The new PIN; the reset ends in a success dialog, and the next login accepts it.
        type("8642")
        tap("Save")
        assertTrue("PIN Reset Successful!" in texts())
        assertEquals(MainTabActivity::class.java.name, login("10000002", "8642"))
    }

    @Test
    fun logoutFromEachDashboardMenuClearsTheSessionAndLaunchesLogin() {
        // One account per dashboard (driver, team leader, manager and BA) with its PIN.
        for ((id, pin) in listOf("20000001" to "2345", "30000001" to "3456", "40000001" to "4567", "10000001" to "1234")) {
            val dashboard = Class.forName(login(id, pin)!!).asSubclass(Activity::class.java)
            val home = Robolectric.buildActivity(dashboard).setup().get()
            idle()
            // Drains the launches made while the dashboard set up, so the check below sees only
            // the one made by logout.
            started()
            shadowOf(home).clickMenuItem(R.id.action_logout)
            tap("Yes")
            assertFalse(SecurePreferencesManager(app).isLoggedIn())
            assertEquals(LoginActivity::class.java.name, started())
            // After logout, MainActivity must route to login again rather than to the dashboard.
            Robolectric.buildActivity(MainActivity::class.java).setup()
            assertEquals(LoginActivity::class.java.name, started())
        }
    }

    @Test
    fun idFormatUnknownIdWrongPinAndStartUpPermissionAnswers() {
        // Five digits break the 6–10 digit rule, so the field shows an error and no dialog opens.
        assertEquals("Please enter a valid Kenyan ID number (6-10 digits)", enterId("12345").requireViewById<EditText>(R.id.etIdNumber).error)
        assertNull(ShadowDialog.getLatestDialog())
        val login = enterId("99999999")
        // An unknown ID is answered with a snackbar rather than a dialog.
        assertEquals("Invalid ID number. Please check your ID number.",
            login.requireViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        enterId("20000001")
        type("9999")
        tap("Login")
        // A wrong PIN shows a dialog and leaves no session.
        assertTrue("Incorrect PIN. Please try again." in texts())
        assertFalse(SecurePreferencesManager(app).isLoggedIn())

        // a camera refusal at start-up (answers for [FINE, COARSE, CAMERA]) asks again for the camera alone
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val asking = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val request = shadowOf(asking).lastRequestedPermission
        // The answers come in request order, with only the camera denied.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue("Camera Permission Required" in texts())
        // Only the camera dialog appears; no showing dialog asks for location.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && "Location Permission Required" in texts(it) })
    }

    @Test
    fun otpIsRefusedWhenWrongAndLimitedToThreeCodesADay() {
        // The hash before the attempt, used to prove that a failed OTP leaves the PIN unchanged.
        val hash = users.document("10000002").get().result.getString("pinHash")
        val login = enterId("10000002")
        tap("Forgot PIN?")
        tap("Send OTP")
        assertEquals(1, appPrefs.getInt("otp_count", 0))
        // Adds one and wraps at a million, padded to six digits, so the code is always wrong but
        // well formed; for example, 999999 becomes 000000.
        type(((PhoneAuthProvider.lastSmsCode().toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        tap("Verify")
        assertTrue("OTP Verification Failed" in texts())
        assertEquals(hash, users.document("10000002").get().result.getString("pinHash"))

        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Three codes already sent today must be refused; three sent the day before must not
        // count, so a code goes out.
        for ((day, sent) in listOf(today to false, today - 1 to true)) {
            appPrefs.edit().putInt("otp_day", day).putInt("otp_count", 3).commit()
            val before = PhoneAuthProvider.lastSmsCode()
            // Closes the previous round's dialog before starting over from Login.
            tap("OK")
            login.requireViewById<View>(R.id.btnLogin).performClick()
            idle()
            tap("Forgot PIN?")
            tap("Send OTP")
            // A new code was sent exactly when sent is true.
            assertEquals(sent, PhoneAuthProvider.lastSmsCode() != before)
            assertEquals(if (sent) "Enter OTP" else "OTP Limit Exceeded", texts().first { it.startsWith("Enter OTP") || it.startsWith("OTP Limit") })
        }
        // The new day reset the count, and the one code sent made it 1.
        assertEquals(1, appPrefs.getInt("otp_count", 0))
    }
}
