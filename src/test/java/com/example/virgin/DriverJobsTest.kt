/*
 * Robolectric tests that drive the driver dashboard, the start-key queue and the photo viewer
 * through their views, then check what lands in Firestore, in local files and in started intents
 * and services. Every test runs setUp first, which boots Phone, empties FileProvider's static
 * cache and stores a driver session; the session must be in place before dashboard() builds the
 * activity. The helpers settle, tap and type drive the screen, and photo answers camera requests.
 * Results are read back with doc(), and stored() checks that a saved photo URL names a real file.
 */
package com.example.virgin

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowInsetsController
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.service.SimActivationSyncService
import com.example.virgin.start.Phone
import com.example.virgin.utils.PhotoStorageManager
import com.example.virgin.utils.WatermarkDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DriverJobsTest {
    /**
     * A getter, so every use asks Robolectric for the application of the test now running rather
     * than keeping one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Formats the device's current date minus daysAgo as yyyy-MM-dd: day(0) is today and day(1)
     * yesterday, the form the date fields and logbook ids are compared against.
     */
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }.time)

    @Before
    fun setUp() {
        // Runs before the cache reset and the login in every test. The counts asserted later, such
        // as one existing fuel receipt and one expense, are whatever is present after this setup.
        Phone.boot()
        // FileProvider keeps the folders of the first test in a static cache; each test has its own data folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The default session is driver 20000001 with van KCR 153U. Tests that need another
        // session overwrite it and then build a new dashboard.
        loginAs("20000001", "EVANS MUTUA", "KCR 153U")
    }

    /** The session LoginActivity stores for a driver. */
    private fun loginAs(id: String, name: String, vanShop: String) = SecurePreferencesManager(app).run {
        // Saves the five fields a logged-in driver has, with role DRIVER. The van-shop test saves
        // the same fields except saveVanShop.
        saveLoginState(true); saveUserId(id); saveUserFullName(name); saveVanShop(vanShop); saveUserRole("DRIVER")
    }

    /** Runs the main looper and the background work for a moment, or until the condition holds. */
    private fun settle(until: (() -> Boolean)? = null) {
        // Without a condition it runs 25 rounds, about 500 ms of sleeping. With one it allows up
        // to 150 rounds, about 3 s, and returns as soon as the condition is true.
        for (i in 0 until if (until == null) 25 else 150) {
            // Runs the main-looper tasks queued so far. The sleep below gives background threads
            // time to post their callbacks, which the next round then runs.
            shadowOf(Looper.getMainLooper()).idle()
            // A null condition never ends the loop early, so the no-argument form always runs all
            // 25 rounds.
            if (until?.invoke() == true) return
            Thread.sleep(20)
        }
    }

    private fun dashboard(tab: Int? = null): Activity {
        // setup() takes the activity through create, start and resume; settle then lets its first
        // loads finish before any view is read.
        val act = Robolectric.buildActivity(DriverDashboardActivity::class.java).setup().get()
        settle()
        // Selecting a bottom-navigation item switches the tab, and a second settle lets that tab
        // load its own data.
        tab?.let { act.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = it; settle() }
        return act
    }

    private fun text(act: Activity, id: Int) = act.findViewById<TextView>(id)!!.text.toString()
    private fun type(act: Activity, id: Int, s: String) = act.findViewById<EditText>(id)!!.setText(s)
    private fun tap(act: Activity, id: Int) { act.findViewById<android.view.View>(id)!!.performClick(); settle() }
    /**
     * Reads the Task's result straight away, so it relies on the get having completed when the
     * call returns.
     */
    private fun doc(collection: String, id: String): DocumentSnapshot = db.collection(collection).document(id).get().result
    /**
     * True only for a non-null URL whose path names an existing regular file; null gives false.
     */
    private fun stored(url: String?) = url != null && File(Uri.parse(url).path!!).isFile

    /** Answers the camera request the screen has open with a small picture. */
    private fun photo(act: Activity) {
        // Uses the camera request already started. If there is none, the screen asked for the
        // camera permission first, and that request is answered instead.
        val req = shadowOf(act).nextStartedActivityForResult ?: shadowOf(act).lastRequestedPermission!!.let { p ->
            // the camera permission was asked for: the user allows it
            act.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, IntArray(p.requestedPermissions.size))
            // After the permission result is delivered, the screen is expected to start the camera
            // request, which is read on the next line.
            settle()
            shadowOf(act).nextStartedActivityForResult
        }
        // The camera writes to the EXTRA_OUTPUT URI, so the test writes an 8x8 PNG there itself.
        // The result below carries only an empty Intent.
        val out = req.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(out)!!.use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, Intent())
        settle()
    }

    @Test
    fun dashboardShowsSeedFiguresRefreshesAndUploadsOfflineActivations() {
        // A local activation record for driver 20000001 that the dashboard is expected to hand to
        // the sync service.
        val repo = SimActivationRepository(app)
        runBlocking {
            repo.insertRecord(repo.createSimActivationRecord("89254021000000000014", "Nakuru CBD", "20000001",
                "EVANS MUTUA", "", "BWT001", "+254722000001", "KCR 153U", null, null))
        }
        // These figures come from the state after setUp. The counter still shows 0 cards with the
        // local record present.
        val act = dashboard()
        assertEquals("Welcome, EVANS MUTUA!", text(act, R.id.welcomeText))
        assertEquals("0 km", text(act, R.id.yesterdayMileageText))
        assertEquals("120 km", text(act, R.id.weekMileageText))
        assertEquals("260 km", text(act, R.id.monthMileageText))
        assertEquals("KSH 4000", text(act, R.id.monthFuelCostText))
        assertEquals("KSH 150", text(act, R.id.monthExpensesText))
        assertEquals("0 cards", text(act, R.id.simCardsActivatedText))

        // A swipe reloads the figures
        db.collection("fuel_receipts").document("f1").set(mapOf("driverId" to "20000001",
            "vanShop" to "KCR 153U", "date" to day(0), "fuelAmount" to 500)).result
        // The swipe gesture is not simulated. The private mListener field is read instead, and
        // onRefresh is called on it directly.
        val swipe = act.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
        // The month total rises from 4000 to 4500 because the receipt of 500 written above is
        // dated today.
        assertEquals("KSH 4500", text(act, R.id.monthFuelCostText))
        // The refresh indicator must be turned off once the reload has finished.
        assertFalse(swipe.isRefreshing)

        // The dashboard started the upload of activations saved offline
        val started = shadowOf(app).nextStartedService
        // The first service the dashboard started must be the activation sync service.
        assertEquals(SimActivationSyncService::class.java.name, started.component!!.className)
        // Builds the service from the very intent the dashboard sent and delivers one start
        // command, with flags 0 and startId 1.
        Robolectric.buildService(SimActivationSyncService::class.java, started).create().startCommand(0, 1)
        // Waits, up to the 150-round limit, for the upload to create the document keyed by the SIM
        // serial.
        settle { doc("scan_activations", "89254021000000000014").exists() }
        // The idNumber field carries the driver id given when the record was created.
        assertEquals("20000001", doc("scan_activations", "89254021000000000014").getString("idNumber"))
        // Once uploaded, the record must no longer count as unsynced.
        assertTrue(runBlocking { repo.getUnsyncedRecords().first() }.isEmpty())
    }

    @Test
    fun logbookRecordsStartAndEndMileageWithPhotos() {
        val act = dashboard(R.id.nav_logbook)
        assertEquals("No logbook entry for today yet.", text(act, R.id.todayLogbookText))
        type(act, R.id.startMileageInput, "12000")
        tap(act, R.id.takeStartMileagePhotoButton); photo(act)
        tap(act, R.id.submitStartMileageButton)
        type(act, R.id.endMileageInput, "12085")
        tap(act, R.id.takeEndMileagePhotoButton); photo(act)
        tap(act, R.id.submitEndMileageButton)

        // Logbook documents are keyed by the date and the driver id, so each driver has one entry
        // per day.
        val entry = doc("logbook", "${day(0)}_20000001")
        // 12085 - 12000 = 85 km.
        assertEquals(85L, entry.getLong("totalDistance"))
        assertTrue(stored(entry.getString("startMileagePhotoUrl")) && stored(entry.getString("endMileagePhotoUrl")))
        assertTrue(text(act, R.id.todayLogbookText).contains("Total Distance: 85 km"))
    }

    @Test
    fun logbookRefusesEndNotAboveStartAndKeepsEachDriversEntry() {
        var act = dashboard(R.id.nav_logbook)
        // An end reading submitted before any start reading must be refused.
        type(act, R.id.endMileageInput, "100")
        tap(act, R.id.submitEndMileageButton)
        assertEquals("❌ Please submit start mileage first", text(act, R.id.logbookStatusText))
        type(act, R.id.startMileageInput, "12000")
        tap(act, R.id.submitStartMileageButton)
        // Both a reading equal to the start (12000) and one below it (11990) are refused, because
        // the end must be strictly greater.
        for (end in listOf("12000", "11990")) {
            type(act, R.id.endMileageInput, end)
            tap(act, R.id.submitEndMileageButton)
            assertEquals("End mileage must be greater than start mileage", text(act, R.id.logbookStatusText))
        }
        // The refused readings leave the endMileage field unset on today's entry.
        assertNull(doc("logbook", "${day(0)}_20000001").get("endMileage"))

        // A second driver on the same day starts from an empty logbook and keeps a separate entry
        loginAs("20000002", "JOSEPH MWANGI", "KCY 165K")
        // A fresh activity is built so the screen reads the new session.
        act = dashboard(R.id.nav_logbook)
        assertEquals("No logbook entry for today yet.", text(act, R.id.todayLogbookText))
        type(act, R.id.startMileageInput, "5000")
        tap(act, R.id.submitStartMileageButton)
        type(act, R.id.endMileageInput, "5040")
        tap(act, R.id.submitEndMileageButton)
        // 5040 - 5000 = 40 km, stored under the second driver's own key.
        assertEquals(40L, doc("logbook", "${day(0)}_20000002").getLong("totalDistance"))
        // The first driver's entry on the same day still holds its own driver id and start
        // reading.
        val first = doc("logbook", "${day(0)}_20000001")
        assertEquals("20000001", first.getString("driverId"))
        assertEquals(12000L, first.getLong("startMileage"))
    }

    @Test
    fun fuelRequestUploadsBothPhotosAndIsListed() {
        val act = dashboard(R.id.nav_fuel)
        type(act, R.id.fuelAmountInput, "3500")
        tap(act, R.id.takeReceiptPhotoButton); photo(act)
        tap(act, R.id.takeEtrPhotoButton); photo(act)
        tap(act, R.id.submitFuelRequestButton)

        // The amount is stored as a number and matched as 3500L. single() fails if no document or
        // more than one matches.
        val receipt = db.collection("fuel_receipts").whereEqualTo("fuelAmount", 3500L).get().result.documents.single()
        assertEquals("20000001", receipt.getString("driverId"))
        assertEquals(day(0), receipt.getString("date"))
        val urls = listOf(receipt.getString("receiptPhotoUrl"), receipt.getString("etrPhotoUrl"))
        // Both photos must exist as files, and the receipt and ETR photos must be different files.
        assertTrue(urls.all { stored(it) } && urls[0] != urls[1])
        // The new request must head the recent list.
        assertTrue(text(act, R.id.recentFuelRequestsText).startsWith("Recent Fuel Requests:\n\n💰 KSH 3500"))
    }

    @Test
    fun expenseClaimWithTypeDateAndPhotoIsSavedAndListed() {
        val act = dashboard(R.id.nav_expenses)
        // Index 1 of the spinner is expected to be Tolls, the type queried below.
        act.findViewById<Spinner>(R.id.expenseTypeSpinner)!!.setSelection(1)
        type(act, R.id.expenseAmountInput, "200")
        tap(act, R.id.expenseDateButton)
        // Tapping the date button opens a DatePickerDialog, which the test takes as the latest
        // dialog shown.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // Calendar.MONTH is zero-based, matching what DatePickerDialog.updateDate expects.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
        // Only the positive button applies the chosen date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        tap(act, R.id.takeExpensePhotoButton); photo(act)
        tap(act, R.id.submitExpenseButton)

        val expense = db.collection("expenses").whereEqualTo("expenseType", "Tolls").get().result.documents.single()
        assertEquals(200L, expense.getLong("expenseAmount"))
        // The expense keeps the date picked in the dialog (yesterday), not the day it was
        // submitted.
        assertEquals(day(1), expense.getString("expenseDate"))
        assertTrue(stored(expense.getString("receiptPhotoUrl")))
        assertTrue(text(act, R.id.recentExpensesText).contains("💰 Tolls\n💵 KSH 200\n📅 Date: ${day(1)}"))
    }

    @Test
    fun fuelAndExpenseAmountsMustBeWholeAndPositive() {
        var act = dashboard(R.id.nav_fuel)
        // Empty, zero, negative and fractional fuel amounts all show the same refusal.
        for (amount in listOf("", "0", "-5", "12.5")) {
            type(act, R.id.fuelAmountInput, amount)
            tap(act, R.id.submitFuelRequestButton)
            assertEquals("Please enter a valid fuel amount", text(act, R.id.fuelStatusText))
        }
        act = dashboard(R.id.nav_expenses)
        // For expenses only zero and a fractional amount are tried.
        for (amount in listOf("0", "12.50")) {
            type(act, R.id.expenseAmountInput, amount)
            tap(act, R.id.submitExpenseButton)
            assertEquals("Please enter a valid amount", text(act, R.id.expenseStatusText))
        }
        // Each collection still holds just the one document present after setUp, so no refused
        // attempt wrote anything.
        assertEquals(1, db.collection("fuel_receipts").get().result.size())
        assertEquals(1, db.collection("expenses").get().result.size())
    }

    @Test
    fun startKeyQueueListsPendingRequestsAndOpensThePhoto() {
        val picture = File(app.cacheDir, "id.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Stores the picture under request id SK_T and returns the URL the request document
        // carries.
        val url = runBlocking { PhotoStorageManager.uploadPhotoToFirebase(app, Uri.fromFile(picture), "SK_T") }
        // The request's teamLeaderId is the logged-in driver, so it belongs in this driver's
        // queue.
        db.collection("start_key_requests").document("SK_T").set(mapOf("requestId" to "SK_T",
            "customerName" to "ANN CHEPKOECH", "customerId" to "56789012", "phoneNumber" to "0745000020",
            "photoUrl" to url, "teamLeaderId" to "20000001", "status" to "Pending",
            "submittedAt" to System.currentTimeMillis(), "submittedBy" to "10000001")).result
        val act = dashboard()
        shadowOf(act).clickMenuItem(R.id.action_start_key)
        settle()
        // Two pending requests: the one written here and one other already present.
        assertEquals("2", text(act, R.id.pending_count))
        val list = act.findViewById<RecyclerView>(R.id.requestsRecyclerView)!!
        // Under Robolectric the list creates no view holders until it is measured and laid out,
        // here at 1080 by 2000.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(details).message.contains("Customer: ANN CHEPKOECH"))
        // The positive button of the details dialog opens the customer's photo.
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component!!.className)
        // The viewer receives exactly the uploaded URL.
        assertEquals(url, viewer.getStringExtra(PhotoViewerActivity.EXTRA_PHOTO_URL))
        val photoAct = Robolectric.buildActivity(PhotoViewerActivity::class.java, viewer).setup().get()
        assertEquals("Customer ID", text(photoAct, R.id.photo_title))
        // The close button must finish the viewer.
        photoAct.findViewById<android.view.View>(R.id.close_button)!!.performClick()
        assertTrue(photoAct.isFinishing)
    }

    @Test
    fun recentFuelAndExpenseListsShowTheNewest() {
        // ten older requests of the driver whose ids sort before the seed's newer ones
        for (i in 1..10) {
            // submittedAt values 1 to 10 are far smaller than any current timestamp, so these
            // requests are older.
            val who = mapOf("driverId" to "20000001", "vanShop" to "KCR 153U", "submittedAt" to i.toLong(), "status" to "Pending")
            db.collection("fuel_receipts").document("fuel_request_$i").set(who + mapOf("fuelAmount" to 100, "date" to "2020-01-01")).result
            db.collection("expenses").document("expense_$i").set(who + mapOf("expenseType" to "Tolls",
                "expenseAmount" to 100, "expenseDate" to "2020-01-01")).result
        }
        // Each list gets its own new dashboard. The newest entry (KSH 4000 fuel, Parking KSH 150)
        // must still come first, so the order follows submission time, not document id.
        assertTrue(text(dashboard(R.id.nav_fuel), R.id.recentFuelRequestsText).startsWith("Recent Fuel Requests:\n\n💰 KSH 4000"))
        assertTrue(text(dashboard(R.id.nav_expenses), R.id.recentExpensesText).startsWith("Recent Expenses:\n\n💰 Parking\n💵 KSH 150"))
    }

    @Test
    fun claimsWithoutAStoredVanShopAreRefused() {
        SecurePreferencesManager(app).run {
            // clearAllData wipes the whole session; everything except the van shop is then saved
            // again.
            clearAllData(); saveLoginState(true); saveUserId("20000001"); saveUserFullName("EVANS MUTUA"); saveUserRole("DRIVER")
        }
        var act = dashboard(R.id.nav_expenses)
        type(act, R.id.expenseAmountInput, "200")
        tap(act, R.id.submitExpenseButton)
        assertEquals("❌ Error submitting expense", text(act, R.id.expenseStatusText))
        act = dashboard(R.id.nav_fuel)
        type(act, R.id.fuelAmountInput, "300")
        tap(act, R.id.submitFuelRequestButton)
        assertEquals("❌ Error submitting fuel request", text(act, R.id.fuelStatusText))
        act = dashboard(R.id.nav_logbook)
        type(act, R.id.startMileageInput, "12000")
        tap(act, R.id.submitStartMileageButton)
        assertEquals("❌ Error submitting start mileage", text(act, R.id.logbookStatusText))
        // None of the three refused claims may write a document.
        assertEquals(1, db.collection("expenses").get().result.size())
        assertEquals(1, db.collection("fuel_receipts").get().result.size())
        assertFalse(doc("logbook", "${day(0)}_20000001").exists())
    }

    @Test
    fun photoViewerWatermarksTheLoadedPhotoAndEveryThirdTapIsFullScreenAgain() {
        val picture = File(app.cacheDir, "id.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val url = runBlocking { PhotoStorageManager.uploadPhotoToFirebase(app, Uri.fromFile(picture), "SK_W") }
        // The viewer is built directly from an intent carrying the URL and a phone number.
        val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java, Intent(app, PhotoViewerActivity::class.java)
            .putExtra(PhotoViewerActivity.EXTRA_PHOTO_URL, url).putExtra(PhotoViewerActivity.EXTRA_PHONE_NUMBER, "0745000020")).setup().get()
        val photo = viewer.findViewById<ImageView>(R.id.full_screen_photo)!!
        // 100 rounds of 20 ms looper time plus 10 ms of real sleep, about 2 s and 1 s, give the
        // image load time to finish.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        // the square photo, not the 64x48 placeholder, carries the watermark
        assertTrue(photo.drawable is WatermarkDrawable)
        // The 8x8 picture is square, so equal width and height show that the loaded photo, not the
        // placeholder, is displayed.
        assertEquals(photo.drawable.intrinsicHeight, photo.drawable.intrinsicWidth)

        val bars = viewer.window.insetsController!!
        val hidden = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The first tap leaves the swipe-to-show behaviour set, the second changes it, and the
        // third sets it again.
        assertEquals(listOf(true, false, true), (1..3).map { photo.performClick(); bars.systemBarsBehavior == hidden })
    }

    @Test
    fun aCancelledUploadIsPassedOnAsACancellation() {
        // Three bytes that are not an image; the call is cancelled before it can read them.
        val picture = File(app.cacheDir, "c.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val failure = runCatching {
            // cancel() cancels runBlocking's own job before the upload starts, so the upload runs
            // in an already cancelled coroutine.
            runBlocking { cancel(); PhotoStorageManager.uploadPhotoToFirebase(app, Uri.fromFile(picture), "SK_C") }
        }.exceptionOrNull()
        // The failure must come out as a CancellationException, not wrapped in some other error.
        assertTrue(failure is CancellationException)
    }
}
