/*
 * Robolectric tests of a BA's work tabs in MainTabActivity and the activities they start: barcode
 * scanning, the activation form, the merged activation history, start-key requests and commission.
 * setUp signs in a BA with dealer and van shop, empties Room and clears FileProvider's cached path
 * roots. Each test then drives the UI by clicking views and feeds permission and activity results
 * back through Robolectric shadows. It waits with settle, optionally until a condition holds.
 * Camera frames are PNG files of ZXing-drawn Code-128 barcodes. Outcomes are read from shown
 * texts, toasts, dialogs, Room and Firestore, and many expectations rest on seeded scans, stock
 * and team leaders.
 */
package com.example.virgin

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.CameraStandIn
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.AppDatabase
import com.example.virgin.data.SimActivationRecord
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.start.Phone
import com.google.firebase.firestore.FirebaseFirestore
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** BA jobs: scan and activate, activation history, start-key requests, commission. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class BaScanJobsTest {

    private lateinit var app: Application
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * A getter, so the DAO comes from the database of the application booted in setUp.
     */
    private val dao get() = AppDatabase.getDatabase(app).simActivationDao()

    /** BA 10000001 signed in, as the login leaves the session; Room starts empty. */
    @Before
    fun setUp() {
        app = Phone.boot()
        SecurePreferencesManager(app).apply {
            saveLoginState(true); saveUserRole("BA"); saveUserId("10000001"); saveUserPhone("+254711000001")
            saveUserFullName("AMINA WANJIRU"); saveDealerCode("BWT001"); saveVanShop("KCR 153U")
        }
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("idNumber", "10000001")
            .putString("phoneNumber", "+254711000001").putString("dealerCode", "BWT001").commit()
        // Room refuses clearAllTables on the main thread, so it runs on a thread that is joined
        // before the test goes on.
        Thread { AppDatabase.getDatabase(app).clearAllTables() }.apply { start(); join() }
        // FileProvider keeps the folders of the first test in a static cache; each test has its own data folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Without a condition it idles 40 rounds, about 0.8 s. With one, it checks after each idle for
     * up to 250 rounds, about 5 s, and returns as soon as the condition holds. It never fails by
     * itself: the assertion that follows catches a condition that never came true.
     */
    private fun settle(until: (() -> Boolean)? = null) {
        repeat(if (until == null) 40 else 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until?.invoke() == true) return
            Thread.sleep(20)
        }
    }

    /**
     * Builds the main screen, clicks the bottom navigation item with this id, and settles before
     * and after the click.
     */
    private fun tab(id: Int): MainTabActivity = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        .also { settle(); it.findViewById<View>(id)!!.performClick(); settle() }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Shown texts in tree order; rows depends on a status text coming right after its serial.
     */
    private fun texts(v: View) = views(v).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
    private fun root(a: Activity) = a.window.decorView
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun click(root: View, id: Int) = root.findViewById<View>(id)!!.performClick().also { settle() }
    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id)!!.setText(text)
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()

    /** Taps the row or item that shows this text. */
    private fun tap(root: View, text: String) {
        // Throws if no shown TextView has exactly this text; the loop climbs to the first
        // clickable ancestor, the row holding the text, and a null there fails on the next line.
        var v: View? = views(root).first { it.isShown && (it as? TextView)?.text?.toString() == text }
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        settle()
    }

    private fun swipe(a: Activity, id: Int) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(a.findViewById(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh().also { settle() }

    /**
     * Drains started intents, dropping each one, until a component class ends with the name; it
     * throws if the queue empties first.
     */
    private fun started(name: String) = generateSequence { shadowOf(app).nextStartedActivity }
        .first { it.component?.className?.endsWith(name) == true }

    /** A Code-128 barcode of this value, as the camera would see it. */
    private fun barcode(value: String): File {
        // An 800×300 module matrix, copied pixel by pixel into a black-and-white bitmap and
        // written as a PNG to a temp file.
        val m = MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, 800, 300)
        val bmp = Bitmap.createBitmap(m.width, m.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until m.width) for (y in 0 until m.height) bmp.setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        return File.createTempFile("barcode", ".png").also { f -> f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * A Room activation row for the signed-in BA, dealer and van shop; other fields take the class
     * defaults.
     */
    private fun record(serial: String) = SimActivationRecord(serial = serial, marketArea = "Lanet", userId = "10000001",
        userName = "AMINA WANJIRU", userEmail = "", dealerCode = "BWT001", phoneNumber = "", vanShop = "KCR 153U",
        deviceId = "", location = "Lanet", dealerName = "")

    /** serial -> quality status of the activation rows shown (each row: serial, status, name, place, time). */
    private fun rows(a: Activity): Map<String, String> {
        val t = texts(root(a))
        // Each 20-digit text starts a row and the next text is taken as its status, so shown texts
        // "89254021000000000011", "Quality" give "89254021000000000011" to "Quality".
        return t.indices.filter { t[it].matches(Regex("\\d{20}")) }.associate { t[it] to t[it + 1] }
    }

    @Test
    fun scannedSimIsActivatedSavedAndListedToday() {
        val serial = "89254021000000000014"
        // without the camera the scan button asks for it; the answer reaches the scan tab, which opens the scanner
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA)
        val main = tab(R.id.nav_scan)
        click(root(main), R.id.scan_button)
        // The denied camera makes the scan button request CAMERA; Robolectric does not answer, so
        // the grant is passed to onRequestPermissionsResult by hand.
        val ask = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        // The scan tab starts BarcodeScannerActivity for a result, which is built here from that
        // intent.
        val scan = shadowOf(main).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, scan.intent).setup().get()
        settle()
        // a barcode that is no ICCID is refused; the SIM's barcode is read
        CameraStandIn.setFrameSource(barcode("12345"))
        // Waits for the refusal toast, since frames are read asynchronously.
        settle { toast()?.startsWith("Invalid") == true }
        assertEquals("Invalid barcode: ICCID must be exactly 20 digits", toast())
        // A refused barcode leaves the submit button disabled.
        assertFalse(scanner.findViewById<View>(R.id.submit_button)!!.isEnabled)
        CameraStandIn.setFrameSource(barcode(serial))
        settle { text(root(scanner), R.id.serial_number) == serial }
        click(root(scanner), R.id.submit_button)
        assertTrue(scanner.isFinishing)
        // The scanner's result code and intent are handed back to the main screen, which starts
        // SimActivationActivity with the serial.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        settle()

        val form = Robolectric.buildActivity(SimActivationActivity::class.java, started("SimActivationActivity")).setup().get()
        assertEquals(serial, text(root(form), R.id.serialEditText))
        type(root(form), R.id.marketAreaEditText, "Kasarani")
        click(root(form), R.id.submitButton)
        // The upload runs off the main thread, so the test waits for the result dialog.
        settle { dialog().isShowing }
        assertTrue(texts(dialog().window!!.decorView).any { "uploaded to the server" in it })
        val doc = db.collection("scan_activations").document(serial).get().result
        assertEquals(listOf("10000001", "Kasarani", "KCR 153U"), listOf("idNumber", "marketArea", "vanShop").map { doc.getString(it) })
        // After the Firestore write, the Room row of the serial is marked synced.
        assertTrue(runBlocking { dao.getRecordBySerial(serial) }!!.isSynced)
        // button1 is the dialog's positive button, which also closes the form.
        click(dialog().window!!.decorView, android.R.id.button1)
        assertTrue(form.isFinishing)

        click(root(main), R.id.filter_today_button)
        // The new activation appears under today's filter as "Under Review".
        assertEquals("Under Review", rows(main)[serial])
    }

    @Test
    fun activationFormChecksIccidMarketAreaDuplicatesAndStock() {
        runBlocking { dao.insertRecord(record("89254021000000000015")) }
        // Each call builds a new form. The dialog count taken first lets the wait end on either a
        // new dialog or any field error, and the form is returned so its errors can be read.
        fun submit(serial: String, area: String = "Lanet"): SimActivationActivity {
            val before = ShadowDialog.getShownDialogs().size
            val form = Robolectric.buildActivity(SimActivationActivity::class.java,
                SimActivationActivity.newIntent(app, serial, "10000001", "AMINA WANJIRU", "", "BWT001")).setup().get()
            type(root(form), R.id.marketAreaEditText, area)
            click(root(form), R.id.submitButton)
            settle { ShadowDialog.getShownDialogs().size > before || views(root(form)).any { (it as? EditText)?.error != null } }
            return form
        }
        fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

        // A 13-digit serial fails the length check; 20 characters with a letter fail the format
        // check.
        assertEquals("ICCID must be exactly 20 digits", submit("8925402100000").findViewById<EditText>(R.id.serialEditText)!!.error)
        assertEquals("Invalid ICCID format - must be exactly 20 digits",
            submit("8925402100000000001X").findViewById<EditText>(R.id.serialEditText)!!.error)
        // A market area of one space counts as blank.
        assertEquals("Market area is required",
            submit("89254021000000000016", " ").findViewById<EditText>(R.id.marketAreaEditText)!!.error)

        // a serial activated on this phone, one not in the sim stock, one another BA activated
        submit("89254021000000000015")
        assertEquals("This SIM serial has already been activated locally. Please check your records.", message())
        submit("89254021000000000077")
        assertEquals("This serial isn't registered with BLUEWAVE TELECOM. Use the SIM from your dealer.", message())
        // This serial is in stock, but its server document belongs to BA 10000002.
        submit("89254021000000000013")
        assertTrue("exists in the server" in message())
        // its local row is marked failed, so it no longer counts as activated here
        assertEquals(null, runBlocking { dao.getRecordBySerial("89254021000000000013") })
        assertEquals("10000002", db.collection("scan_activations").document("89254021000000000013").get().result.getString("idNumber"))

        // offline, the stock cannot be checked and nothing is saved
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        submit("89254021000000000016")
        assertEquals("Cannot validate serial while offline. Please connect to the internet and try again.", message())
        assertEquals(null, runBlocking { dao.getRecordBySerial("89254021000000000016") })
    }

    @Test
    fun historyMergesRoomAndFirestoreOncePerSerialWithFiltersQualityAndPullToRefresh() {
        // a pending local copy of a server scan, and a scan saved only on the phone
        runBlocking { for (s in listOf("89254021000000000011", "89254021000000000015")) dao.insertRecord(record(s)) }
        val main = tab(R.id.nav_scan)
        val today = mapOf("89254021000000000011" to "Quality", "89254021000000000015" to "Under Review")
        val all = today + mapOf("89254021000000000012" to "Under Review", "89254021000000000099" to "Flagged")
        // Four serials from Room and Firestore together. The Room copy of "…11" takes the server's
        // "Quality" review, and the phone-only "…15" shows "Under Review".
        assertEquals(all, rows(main))
        // Each serial is listed once, though "…11" exists both locally and on the server.
        assertEquals(4, texts(root(main)).count { it.matches(Regex("\\d{20}")) })
        click(root(main), R.id.filter_today_button)
        assertEquals(today, rows(main))
        click(root(main), R.id.filter_week_button)
        // The week shows at least today's rows and nothing outside the full list.
        assertTrue(rows(main).keys.containsAll(today.keys) && all.keys.containsAll(rows(main).keys))

        // a pull fetches the server's new scans at once; offline it shows the pending ones only
        db.collection("scan_activations").document("89254021000000000016").set(mapOf("simSerial" to "89254021000000000016",
            "idNumber" to "10000001", "baName" to "AMINA WANJIRU", "timestamp" to System.currentTimeMillis())).result
        swipe(main, R.id.scan_swipe_refresh)
        // The pull adds the new server scan at once, as "Under Review".
        assertEquals(all + ("89254021000000000016" to "Under Review"), rows(main))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        swipe(main, R.id.scan_swipe_refresh)
        // Offline, only the two Room rows remain.
        assertEquals(today.keys, rows(main).keys)
        assertEquals("Offline: Showing pending activations only.", toast())
    }

    @Test
    fun historyRowSendsOneStartKeyRequestPerSerialToTheVanShopTeamLeader() {
        val serial = "89254021000000000099"
        val main = tab(R.id.nav_scan)
        // Tapping a history row opens the start-key request dialog for that serial.
        tap(root(main), serial)
        val form = dialog().window!!.decorView
        assertEquals("SIM Serial: $serial", text(form, R.id.dialog_sim_serial_label))
        click(form, R.id.manual_option_card)
        // Submitting the manual form with no fields filled is refused with a toast.
        click(form, R.id.manual_submit_button)
        assertEquals("Please fill all fields.", toast())
        type(form, R.id.manual_customer_name_input, "JANE DOE")
        type(form, R.id.manual_customer_id_input, "12345678")
        type(form, R.id.manual_customer_dob_input, "01/01/1990")
        type(form, R.id.manual_phone_number_input, "0712345678")
        click(form, R.id.manual_submit_button)
        settle { toast() == "Start key request submitted successfully!" }
        assertEquals("Start key request submitted successfully!", toast())
        // Exactly one request exists for the serial.
        val sent = db.collection("start_key_requests").whereEqualTo("simSerial", serial).get().result.documents.single()
        // the first of the van shop's start-key holders: its driver, 20000001
        assertEquals(listOf("JANE DOE", "20000001", "10000001", "BWT001", "MWANGAZA DEALERS LTD", "Pending"),
            listOf("customerName", "teamLeaderId", "submittedBy", "dealerCode", "dealerName", "status").map { sent.getString(it) })
        tap(root(main), serial)
        // A second request for the same serial is refused before any dialog opens.
        assertEquals("A Start Key request for this SIM serial has already been submitted.", toast())
    }

    @Test
    fun startKeyTabTracksRequestsChangesTheirTeamLeaderAndSubmitsManualAndPhotoRequests() {
        val main = tab(R.id.nav_start_key)
        // The tab lists one card per start-key team leader, two here.
        assertEquals(setOf("EVANS MUTUA", "FAITH NJERI"), views(root(main)).filter { it.id == R.id.team_leader_name }
            .map { (it as TextView).text.toString() }.toSet())

        // tracking: the seed's request pending for hours offers another team leader
        click(root(main), R.id.track_requests_button)
        // Tracking loads requests asynchronously; the wait ends once the offer to switch leader
        // appears.
        settle { "Get Help Faster" in texts(dialog().window!!.decorView) }
        assertTrue(texts(dialog().window!!.decorView).containsAll(listOf("JOHN NDUNGU", "PETER KARIUKI", "Completed")))
        tap(dialog().window!!.decorView, "Get Help Faster")
        val leaders = (dialog() as androidx.appcompat.app.AlertDialog).listView
        // The list dialog's item is found by its label and clicked through the ListView, as a tap
        // would.
        leaders.performItemClick(null, (0 until leaders.adapter.count).first { leaders.adapter.getItem(it) == "IAN KIPROP" }, 0)
        settle { toast() == "Team leader changed successfully!" }
        assertEquals("Team leader changed successfully!", toast())
        // The seeded request now points at the chosen leader, 30000002.
        assertEquals("30000002", db.collection("start_key_requests").document("SK_1700000000000_A1B2C3").get().result.getString("teamLeaderId"))
        dialog().dismiss()

        // manual path: the form's rules, then the request in Room and start_key_requests, for today's latest scan
        tap(root(main), "FAITH NJERI")
        val manual = dialog().window!!.decorView
        click(manual, R.id.manual_option_card)
        click(manual, R.id.manual_submit_button)
        // Manual-form errors on this tab come as a dialog message, not a toast.
        assertEquals("Please enter customer name", text(dialog().window!!.decorView, android.R.id.message))
        type(manual, R.id.manual_customer_name_input, "JOHN ROE")
        type(manual, R.id.manual_customer_id_input, "87654321")
        type(manual, R.id.manual_customer_dob_input, "02/02/1992")
        type(manual, R.id.manual_phone_number_input, "0712000000")
        click(manual, R.id.manual_submit_button)
        settle { toast() == "Start key request submitted successfully!" }
        val requests = db.collection("start_key_requests")
        val typed = requests.whereEqualTo("customerName", "JOHN ROE").get().result.documents.single()
        // The request goes to the tapped leader, 30000001, for "…11", taken as the latest of
        // today's scans.
        assertEquals(listOf("30000001", "89254021000000000011"), listOf("teamLeaderId", "simSerial").map { typed.getString(it) })
        // The request is also kept in Room, the only one there, and marked synced after upload.
        assertTrue(runBlocking { AppDatabase.getDatabase(app).startKeyRequestDao().getAllRequests() }.single().isSynced)

        // photo path: the ID photo goes to storage and its link with the request
        tap(root(main), "FAITH NJERI")
        val photo = dialog().window!!.decorView
        click(photo, R.id.photo_option_card)
        type(photo, R.id.photo_phone_number_input, "0712999999")
        click(photo, R.id.capture_photo_button)
        // The capture button starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri.
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Writes a PNG into that uri, as the camera app would, before reporting RESULT_OK.
        app.contentResolver.openOutputStream(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { o -> barcode("ID 87654321").inputStream().use { it.copyTo(o) } }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        settle()
        assertTrue(photo.findViewById<View>(R.id.photo_submit_button)!!.isEnabled)
        // The manual request left the same success toast, so it is cleared for the wait to see
        // only the new one.
        ShadowToast.reset()
        click(photo, R.id.photo_submit_button)
        settle { toast() == "Start key request submitted successfully!" }
        val pictured = requests.whereEqualTo("phoneNumber", "0712999999").get().result.documents.single()
        // A photo request has no typed name and is saved under "From ID Photo".
        assertEquals("From ID Photo", pictured.getString("customerName"))
        // photoUrl parses to a path of an existing file holding the uploaded photo.
        assertTrue(File(Uri.parse(pictured.getString("photoUrl")).path!!).isFile)

        click(root(main), R.id.track_requests_button)
        settle { "From ID Photo" in texts(dialog().window!!.decorView) }
        assertTrue(texts(dialog().window!!.decorView).containsAll(listOf("From ID Photo", "JOHN ROE")))
    }

    @Test
    fun commissionClassifiesTheMonthsLinesAndPaysThemByTheSettings() {
        val now = System.currentTimeMillis()
        val scans = db.collection("scan_activations")
        // reviewed Quality, yet topped up below the minimum / missing from the sim stock
        for (s in listOf("89254021000000000012", "89254021000000000099"))
            scans.document(s).update(mapOf("timestamp" to now, "qualityStatus" to "Quality")).result
        for ((s, review) in listOf("89254021000000000015" to "non_quality", "89254021000000000016" to null))
            scans.document(s).set(mapOf("simSerial" to s, "idNumber" to "10000001", "timestamp" to now, "qualityStatus" to review)).result
        // Quality lines pay 55 each in the settings read by the tab.
        db.collection("financial_settings").document("current").update(mapOf("qualityLinePay" to 55)).result
        val main = tab(R.id.nav_commission)
        val v = root(main)
        // The tab fills in asynchronously; a target starting with "5 " means all five lines of the
        // month have been counted.
        settle { text(v, R.id.target_text).startsWith("5 ") }

        // Of the five lines, one stays Quality, the two overridden ones plus "…15" are
        // Non-Quality, and "…16", with no review, is Under Review.
        assertEquals(listOf("1", "3", "1"), listOf(R.id.quality_lines_count, R.id.non_quality_lines_count,
            R.id.under_review_lines_count).map { text(v, it) })
        assertEquals("1 × KSh 55 = KSh 55", text(v, R.id.quality_lines_text))
        assertEquals("KSh 1300 + KSh 5 below target", text(v, R.id.penalties_text))
        // Net is 55 − (1300 + 5) = −1250.
        assertEquals("KSh -1250", text(v, R.id.net_earnings_text))
        assertEquals("Flagged lines: 1", text(v, R.id.flagged_lines_text))
        assertEquals("5 / 260 lines", text(v, R.id.target_text))
        click(v, R.id.non_quality_lines_header)
        assertEquals(mapOf("89254021000000000012" to "Non-Quality", "89254021000000000099" to "Flagged",
            "89254021000000000015" to "Non-Quality"), rows(main))
        click(v, R.id.under_review_lines_header)
        assertEquals("Under Review", rows(main)["89254021000000000016"])
    }

    @Test
    fun commissionChecksTheBelowMinimumTopUpOfEveryLine() {
        // ten lines of the month come before the seed's below-minimum 89254021000000000012
        val now = System.currentTimeMillis()
        val scans = db.collection("scan_activations")
        // i from 0 to 9 gives the 20-digit serials 89254021000000000000 to 89254021000000000009.
        for (i in 0..9) scans.document("8925402100000000000$i")
            .set(mapOf("simSerial" to "8925402100000000000$i", "idNumber" to "10000001", "timestamp" to now)).result
        for (s in listOf("89254021000000000012", "89254021000000000099")) scans.document(s).update(mapOf("timestamp" to now)).result
        val main = tab(R.id.nav_commission)
        // Thirteen lines of the month: the ten new ones and three others.
        settle { text(root(main), R.id.target_text).startsWith("13 ") }
        click(root(main), R.id.non_quality_lines_header)
        // "…12" is still classed Non-Quality with ten lines ahead of it, so the top-up check
        // reaches it.
        assertEquals("Non-Quality", rows(main)["89254021000000000012"])
    }

    @Test
    fun activationFormClosedWhileSavingShowsNoError() {
        val form = Robolectric.buildActivity(SimActivationActivity::class.java,
            SimActivationActivity.newIntent(app, "89254021000000000016", "10000001", "AMINA WANJIRU", "", "BWT001")).setup()
        type(root(form.get()), R.id.marketAreaEditText, "Lanet")
        val shown = ShadowDialog.getShownDialogs().size
        form.get().findViewById<View>(R.id.submitButton)!!.performClick()
        // The activity is destroyed while its save is still running.
        form.pause().stop().destroy()
        settle()
        // No dialog appears after the form is gone.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun startKeyTabWorksAgainAfterFeedbackAndANewRequestTakesNoEarlierPhoto() {
        val main = tab(R.id.nav_start_key)
        // Opening feedback from the menu and going back must leave the tab responding to taps.
        shadowOf(main).clickMenuItem(R.id.action_message)
        settle()
        main.onBackPressedDispatcher.onBackPressed()
        settle()
        // a photo taken for one customer (the camera opens once allowed), that request cancelled, then a new one for another
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA)
        tap(root(main), "FAITH NJERI")
        val first = dialog().window!!.decorView
        click(first, R.id.photo_option_card)
        click(first, R.id.capture_photo_button)
        val ask = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        // Skips started intents until the camera capture, since other activities may have been
        // started first.
        val camera = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // An empty result intent is enough, because the photo is taken from the output uri.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        settle()
        // Cancelling drops the first request and its photo.
        click(first, R.id.cancel_button)
        tap(root(main), "FAITH NJERI")
        val next = dialog().window!!.decorView
        click(next, R.id.photo_option_card)
        type(next, R.id.photo_phone_number_input, "0712888888")
        // With a phone number filled in, submit stays disabled until this request's own photo is
        // taken.
        assertFalse(next.findViewById<View>(R.id.photo_submit_button)!!.isEnabled)
    }
}
