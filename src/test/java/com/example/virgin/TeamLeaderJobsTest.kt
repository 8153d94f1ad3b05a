/*
 * Exercises the team leader's screens under Robolectric against the Firestore documents the tests
 * read and change, and checks both what the screens show and what they write back. setUp stores a
 * logged-in team leader session before each test. dashboard builds the dashboard activity and can
 * switch its bottom tab. Each step goes through the helpers: tap finds a shown label or view id
 * and clicks it, then settle lets queued and background work finish before the next assertion.
 * Results are read from the screen, from documents fetched through doc, from the shadow
 * application's queue of started intents, and from the log and toast shadows.
 */
package com.example.virgin

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.StartKeyRequest
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.start.Phone
import com.example.virgin.utils.VanShopUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import java.security.MessageDigest

/**
 * The very tall screen lets each RecyclerView lay out all of its rows at once, which rows()
 * depends on, since it reads only the children that are attached.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class TeamLeaderJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = FirebaseFirestore.getInstance()

    /** The session LoginActivity stores for the seeded team leader. */
    @Before
    fun setUp() {
        Phone.boot()
        SecurePreferencesManager(app).run {
            saveLoginState(true); saveUserId("30000001"); saveUserFullName("FAITH NJERI")
            saveDealerCode("BWT001"); saveVanShop("KCR 153U"); saveUserRole("TEAM_LEADER")
        }
    }

    /**
     * Idles the main looper 30 times with a 15 ms sleep after each, about 450 ms in all. Work
     * running on other threads gets time to post its results, and a later idle runs those results
     * too.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(15) }

    /**
     * Flattens the view tree depth first, with each parent before its children in child order, so
     * tap's first match is the earliest such view in layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The shown views of the open dialog, or else of the screen. */
    private fun shown(act: Activity) =
        views(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: act.window.decorView).filter { it.isShown }

    /**
     * Buttons and EditTexts subclass TextView, so their texts are included, and assertions can
     * find labels, buttons and dialog messages by content.
     */
    private fun texts(act: Activity) = shown(act).mapNotNull { (it as? TextView)?.text?.toString() }

    /**
     * Finds the first shown view whose text equals the label exactly, then walks up through its
     * parents to the first clickable one, because a dialog item or row may take the click on a
     * container. If no shown view matches, or nothing up the chain is clickable, first throws
     * NoSuchElementException.
     */
    private fun tap(act: Activity, text: String) {
        generateSequence(shown(act).first { (it as? TextView)?.text?.toString() == text }) { it.parent as? View }
            .first { it.isClickable }.performClick()
        settle()
    }

    /**
     * The !! makes a missing id fail at once with a NullPointerException instead of silently
     * skipping the click.
     */
    private fun tap(v: View, id: Int) { v.findViewById<View>(id)!!.performClick(); settle() }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()
    private fun text(act: Activity, id: Int) = text(act.window.decorView, id)
    /**
     * Sets the text directly rather than sending key events; text watchers still see the change.
     */
    private fun type(act: Activity, id: Int, s: String) = act.findViewById<EditText>(id)!!.setText(s)
    private fun rows(act: Activity, id: Int) = act.findViewById<RecyclerView>(id)!!.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * The read must happen after the get has completed, because Task.getResult throws
     * IllegalStateException on an unfinished task.
     */
    private fun doc(collection: String, id: String): DocumentSnapshot = db.collection(collection).document(id).get().result
    /**
     * Produces lower-case hex, two digits per byte even for small or negative bytes (byte 10 gives
     * 0a). This is the form the registration test expects in pinHash.
     */
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    /**
     * getBadge gives null when no badge was ever created for the requests item, so a caller's !!
     * also asserts that a badge exists.
     */
    private fun badge(act: Activity) = act.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.getBadge(R.id.nav_requests)

    /**
     * Builds the dashboard and takes it through create, start and resume, then settles. If a tab
     * id is given, it selects that tab the way a tap on the bottom bar would and settles again.
     */
    private fun dashboard(tab: Int? = null): Activity {
        val act = Robolectric.buildActivity(TeamLeaderDashboardActivity::class.java).setup().get()
        settle()
        tab?.let { act.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = it; settle() }
        return act
    }

    /** Every seeded activation of the team made today, so week and month hold them whatever the date. */
    private fun allActivationsToday() = listOf("89254021000000000012", "89254021000000000099").forEach {
        db.collection("scan_activations").document(it).update("timestamp", System.currentTimeMillis())
    }

    @Test
    fun dashboardShowsTheTeamsFiguresRanksItsBasAndResetPinLetsTheBaSetANewOne() {
        // Every activation is stamped with the current time before the dashboard loads, so the
        // day, week and month counters all include them.
        allActivationsToday()
        val act = dashboard()
        assertEquals("3 Active BAs", text(act, R.id.teamSizeText))
        assertEquals(listOf("4", "4", "4", "25%"),
            listOf(R.id.todayActivations, R.id.weekActivations, R.id.monthActivations, R.id.performanceScore).map { text(act, it) })
        val rows = rows(act, R.id.teamMembersRecyclerView)
        assertEquals(listOf("DAVID KAMAU", "BRIAN OTIENO", "AMINA WANJIRU"), rows.map { text(it, R.id.memberName) })
        assertEquals(listOf("KSh 0", "KSh -150", "KSh -960"), rows.map { text(it, R.id.commission) })
        assertEquals(listOf("#3", "33%", "3"), listOf(R.id.rankNumber, R.id.qualityScore, R.id.todayActivations).map { text(rows[2], it) })
        // The requests badge follows the pending request count: 1 here, and 2 once the requests
        // test adds a second pending request.
        assertEquals(1, badge(act)!!.number)

        // Resetting a PIN from a ranking row clears the BA's pinHash to an empty string. Login
        // then asks that BA to set a new PIN instead of entering one.
        tap(rows[2], R.id.resetPinButton)
        tap(act, "Reset")
        assertEquals("", doc("users", "10000001").getString("pinHash"))
        // The login screen is built on its own, apart from the dashboard, so it shows that login
        // reads the cleared hash back from the stored user.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.etIdNumber, "10000001")
        tap(login.window.decorView, R.id.btnLogin)
        assertTrue("Set your PIN" in texts(login))

        // The notice board menu item opens the terms screen with the fragment extra set to
        // notice_board rather than a screen of its own.
        shadowOf(act).clickMenuItem(R.id.action_notice_board)
        val notice = shadowOf(app).nextStartedActivity
        assertEquals(TermsPrivacyActivity::class.java.name, notice.component!!.className)
        assertEquals("notice_board", notice.getStringExtra("fragment"))
    }

    @Test
    fun scoresTakeTheFinancialSettingsAndOnlyTheVanShopsActiveBasCount() {
        allActivationsToday()
        // a quality line now outweighs a flagged one: AMINA (1 quality, 1 flagged) leads
        db.collection("financial_settings").document("current").update("qualityLinePay", 2000)
        // Suspending one BA takes that BA out of the Active BA count and the ranking rows, and
        // takes that BA's activations out of the figures: the month count drops from 4 to 3.
        db.collection("users").document("10000002").update("accountStatus", "Suspended")
        val act = dashboard()
        assertEquals("2 Active BAs", text(act, R.id.teamSizeText))
        assertEquals(listOf("3", "33%"), listOf(R.id.monthActivations, R.id.performanceScore).map { text(act, it) })
        val rows = rows(act, R.id.teamMembersRecyclerView)
        assertEquals(listOf("AMINA WANJIRU" to "KSh 1000", "DAVID KAMAU" to "KSh 0"),
            rows.map { text(it, R.id.memberName) to text(it, R.id.commission) })
    }

    @Test
    fun teamTabResetsPinUpdatesImeiOnceSuspendsAndMakesAnIdCard() {
        val act = dashboard(R.id.nav_team)
        var rows = rows(act, R.id.teamManagementRecyclerView)
        // The team tab also lists a BA who is absent from the dashboard's ranking, in alphabetical
        // order by first name; only the first word of each name is compared.
        assertEquals(listOf("AMINA", "BRIAN", "CAROL", "DAVID"), rows.map { text(it, R.id.baName).substringBefore(' ') })

        tap(rows[0], R.id.resetPinButton)
        tap(act, "Reset")
        assertEquals("", doc("users", "10000001").getString("pinHash"))

        tap(rows[1], R.id.updateImeiButton)
        // single() requires the IMEI dialog to show exactly one EditText.
        shown(act).filterIsInstance<EditText>().single().setText("356938035649999")
        tap(act, "Update")
        assertEquals("356938035649999", doc("users", "10000002").getString("deviceImei"))
        assertEquals(true, doc("users", "10000002").getBoolean("imeiUpdated"))
        rows = rows(act, R.id.teamManagementRecyclerView)
        // Once imeiUpdated is true, the row hides its IMEI button, so a BA's IMEI can be changed
        // only once from this tab.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.updateImeiButton)!!.visibility)

        // suspension is final: it clears the device binding and leaves no control to reactivate
        tap(rows[3], R.id.suspendButton)
        // Suspending takes two confirmations: the Suspend choice, then Yes.
        tap(act, "Suspend")
        tap(act, "Yes")
        assertEquals(listOf("Suspended", ""), listOf("accountStatus", "deviceImei").map { doc("users", "10000004").getString(it) })
        rows = rows(act, R.id.teamManagementRecyclerView)
        assertEquals("SUSPENDED", text(rows[3], R.id.baStatus))
        assertEquals(View.GONE, rows[3].findViewById<View>(R.id.suspendButton)!!.visibility)

        tap(rows[0], R.id.generateIdButton)
        // The ID card screen is built from the intent the Generate ID button started, so it gets
        // whatever extras that button put on it.
        val card = Robolectric.buildActivity(IdCardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()
        tap(card.window.decorView, R.id.step_pick_from_gallery_button)
        val pick = shadowOf(card).nextStartedActivityForResult
        // the gallery hands back a picture of its own
        val photo = Uri.parse("content://com.example.gallery/photos/7")
        // A blank 60x80 PNG is registered with the shadow content resolver, so every open of the
        // picked Uri yields these bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { png.inputStream() }
        // Returns the picked Uri as the result of the gallery request the button started.
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        tap(card.window.decorView, R.id.step1_next_button)
        assertEquals(listOf("AMINA WANJIRU", "10000001", "MWANGAZA DEALERS LTD"),
            listOf(R.id.step_full_name, R.id.step_id_number, R.id.step_dealer).map { text(card, it) })
        tap(card.window.decorView, R.id.step2_next_button)
        val qr = (card.findViewById<ImageView>(R.id.id_card_qr_code)!!.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // ZXing reads the QR code back from the bitmap's ARGB pixels, so the check is on the
        // encoded text rather than on the image.
        val content = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals("Name: AMINA WANJIRU\nID Number: 10000001\nPhone: +254711000001\nVan/Shop: KCR 153U\nDealer: MWANGAZA DEALERS LTD", content)
        tap(card.window.decorView, R.id.step3_confirm_button)
        tap(card.window.decorView, R.id.step4_download_button)
        // The download lands in the app's external Pictures folder under a name starting with
        // id_card_download_; single() requires exactly one such file.
        val jpeg = card.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name.startsWith("id_card_download_") }
        // 0xFF 0xD8 is the JPEG start-of-image marker. The mask turns each signed byte into the
        // range 0 to 255 before comparing.
        assertEquals(listOf(0xFF, 0xD8), jpeg.readBytes().take(2).map { it.toInt() and 0xFF })
    }

    private fun next(reg: Activity) = tap(reg.window.decorView, R.id.btnNext)

    @Test
    fun registeringABaWritesItsUserAndTheNewBaLogsInWithThatPin() {
        val act = dashboard(R.id.nav_team)
        tap(act.window.decorView, R.id.btnRegisterBA)
        val reg = Robolectric.buildActivity(RegistrationStepperActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()
        // When a team leader opens registration, the dealer code field is locked, and the saved
        // user later carries the leader's dealer code.
        assertFalse(reg.findViewById<EditText>(R.id.etDealerCode)!!.isEnabled)
        tap(reg.window.decorView, R.id.cbAgreeTerms)
        next(reg)
        for ((id, value) in listOf(R.id.etFullName to "Jane Akinyi", R.id.etIdNumber to "10000009", R.id.etPhoneNumber to "0712345699",
                R.id.etEmail to "jane@example.com", R.id.etDeviceImei to "356938035649876", R.id.etVanShop to "KCR 153U")) {
            // Fields the stepper has already filled and locked are left alone. Next is pressed
            // either way, so each pair in the list moves one step.
            if (reg.findViewById<EditText>(id)!!.isEnabled) type(reg, id, value)
            next(reg)
        }
        type(reg, R.id.etPin, "4321"); type(reg, R.id.etConfirmPin, "4321")
        next(reg)
        tap(reg, "Get Started")
        val user = doc("users", "10000009")
        // The saved values are normalised: the name is upper-cased, the phone is put in +254 form,
        // the role is BA and the status Active, and the PIN is stored only as its SHA-256 hex.
        assertEquals(listOf("JANE AKINYI", "+254712345699", "BWT001", "KCR 153U", "BA", "Active", sha256("4321")),
            listOf("fullName", "phoneNumber", "dealerCode", "vanShop", "role", "accountStatus", "pinHash").map { user.getString(it) })
        assertEquals(-1.2921, user.getDouble("locationLat")!!, 1e-6)

        // Finishing registration starts login with the new ID already filled in.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("10000009", text(login, R.id.etIdNumber))
        tap(login.window.decorView, R.id.btnLogin)
        // The PIN is entered in the single EditText of the dialog that the first Login tap opened.
        shown(login).filterIsInstance<EditText>().single().setText("4321")
        tap(login, "Login")
        assertEquals(MainTabActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun registrationChecksEachStepTheDealerCodeAndRefusesADuplicateIdOrImei() {
        val reg = Robolectric.buildActivity(RegistrationStepperActivity::class.java).setup().get()
        settle()
        // Reads the stepper's title, such as Step 1 of 8, to tell whether Next moved on.
        fun step() = text(reg, R.id.stepTitle)
        tap(reg.window.decorView, R.id.cbAgreeTerms)
        type(reg, R.id.etDealerCode, "OLD002") // a suspended client
        next(reg)
        assertEquals("Step 1 of 8", step())
        assertEquals(View.VISIBLE, reg.findViewById<View>(R.id.tvDealerCodeError)!!.visibility)
        // A lower-case, hyphenated code passes, so the entry is normalised before the dealer code
        // is checked.
        type(reg, R.id.etDealerCode, "bwt-001")
        next(reg)
        // each step holds until its value is valid; the ID and the IMEI are already taken
        for ((id, bad, good) in listOf(Triple(R.id.etFullName, "Jane", "Jane Akinyi"), Triple(R.id.etIdNumber, "12345", "10000001"),
                Triple(R.id.etPhoneNumber, "0812345699", "0712345699"), Triple(R.id.etEmail, "jane@", "jane@example.com"),
                Triple(R.id.etDeviceImei, "35693803564380", "356938035643802/1"), Triple(R.id.etVanShop, "@@", "KCR 153U"),
                Triple(R.id.etConfirmPin, "4322", "4321"))) {
            val before = step()
            // The confirm step needs the PIN typed first. Its good value is submitted by the Next
            // after the loop rather than inside it.
            if (id == R.id.etConfirmPin) type(reg, R.id.etPin, "4321")
            type(reg, id, bad); next(reg)
            assertEquals(before, step())
            assertNotNull(reg.findViewById<EditText>(id)!!.error)
            type(reg, id, good); if (id != R.id.etConfirmPin) next(reg)
        }
        // This Next submits from the PIN step. The ID typed earlier is already taken, so the
        // stepper shows the duplicate message.
        next(reg)
        assertTrue("ID Number already exists" in texts(reg))
        tap(reg, "OK")
        // Five Backs go from step 8, the PIN, to step 3, the ID, where a free ID goes in. Six
        // Nexts then pass steps 3 to 8 and submit again, and this time the IMEI is refused.
        repeat(5) { tap(reg.window.decorView, R.id.btnBack) }
        type(reg, R.id.etIdNumber, "10000009")
        repeat(6) { next(reg) }
        assertTrue("Device IMEI already exists" in texts(reg))
        // Neither refused attempt created the user document.
        assertFalse(doc("users", "10000009").exists())
    }

    @Test
    fun requestsAreMarkedDoneOrFailedWithAReasonAndMoveToHistory() {
        // Adds a second pending request for this leader, submitted now by another BA.
        db.collection("start_key_requests").document("SK_2").set(mapOf("requestId" to "SK_2", "customerName" to "GRACE ATIENO",
            "customerId" to "56789012", "customerDob" to "1992-03-04", "phoneNumber" to "0745000014", "teamLeaderId" to "30000001",
            "status" to "Pending", "submittedAt" to System.currentTimeMillis(), "submittedBy" to "10000002"))
        val act = dashboard(R.id.nav_requests)
        assertEquals("2", text(act, R.id.pending_count))
        assertEquals(2, badge(act)!!.number)
        var rows = rows(act, R.id.requestsRecyclerView)
        assertEquals(listOf("JOHN NDUNGU", "GRACE ATIENO"), rows.map { text(it, R.id.customer_name) })
        assertEquals("AMINA WANJIRU", text(rows[0], R.id.submitted_by))

        tap(rows[0], R.id.btn_done)
        // Done needs a Yes to confirm. The rows are then read again, because the finished request
        // leaves the list.
        tap(act, "Yes")
        rows = rows(act, R.id.requestsRecyclerView)
        // Failed needs one of the reasons
        tap(rows[0], R.id.btn_failed)
        tap(act, "Mark as Failed")
        // Mark as Failed with no reason chosen shows a message and leaves the status Pending.
        assertTrue("Please select a failure reason" in texts(act))
        tap(act, "OK")
        assertEquals("Pending", doc("start_key_requests", "SK_2").getString("status"))
        tap(rows[0], R.id.btn_failed)
        tap(act, "Names Mismatch")
        tap(act, "Mark as Failed")

        assertEquals("Done", doc("start_key_requests", "SK_1700000000000_A1B2C3").getString("status"))
        assertEquals(listOf("Failed", "Names Mismatch"), listOf("status", "failureReason").map { doc("start_key_requests", "SK_2").getString(it) })
        assertEquals("0", text(act, R.id.pending_count))
        // With no pending requests left, the badge is hidden rather than showing 0.
        assertFalse(badge(act)!!.isVisible)
        tap(act.window.decorView, R.id.request_history_button)
        // History lists failed requests with their reason after a dash, and done requests as
        // Completed.
        assertTrue(texts(act).containsAll(listOf("GRACE ATIENO", "Failed - Names Mismatch", "JOHN NDUNGU", "Completed")))
    }

    @Test
    fun stockTabSummarisesTheVanShopsSimStockDownloadsAnOrdersPdfAndShowsItsSerials() {
        val act = dashboard(R.id.nav_stock)
        val shown = texts(act)
        assertTrue(shown.containsAll(listOf("Total: 6 SIM cards in 1 orders", "Order ORD-1001", "6 SIM cards")))
        // Only the leader's van shop orders are summarised, so ORD-2001 does not appear.
        assertFalse("Order ORD-2001" in shown)
        tap(act.window.decorView, R.id.downloadPdfButton)
        // The PDF is saved as Downloads/<order number>.pdf under the app's external files folder;
        // the check is only that the file starts with %PDF.
        assertTrue(File(act.getExternalFilesDir(null), "Downloads/ORD-1001.pdf").readText().startsWith("%PDF"))
        tap(act, "Order ORD-1001")
        // Tapping the order shows its details in one text: van shop, SIM count, then the serials,
        // ending with the last one.
        assertTrue(texts(act).any { it.startsWith("Van Shop: KCR 153U\nSIM cards: 6") && it.endsWith("89254021000000000016") })
    }

    @Test
    fun theTeamRankingLeavesTheCustomerOutOfTheLog() {
        allActivationsToday()
        db.collection("scan_activations").document("89254021000000000012")
            .update(mapOf("customerName" to "JOHN NDUNGU", "customerPhone" to "0745000013"))
        dashboard()
        val logged = ShadowLog.getLogsForTag("TeamMembersAdapter").map { it.msg }
        // The ranking adapter's log may name an activation's serial, but never the customer's name
        // or phone.
        assertTrue(logged.any { "89254021000000000012" in it })
        assertTrue(logged.none { "JOHN NDUNGU" in it || "0745000013" in it })
    }

    @Test
    fun aStatusChangeThatIsNotSavedIsReported() {
        val act = dashboard(R.id.nav_team)
        val rows = rows(act, R.id.teamManagementRecyclerView)
        // the office removed the BA after the list was loaded
        db.collection("users").document("10000004").delete()
        tap(rows[3], R.id.suspendButton)
        tap(act, "Suspend")
        tap(act, "Yes")
        // orEmpty turns "no toast at all" into an empty string, so the assertion fails instead of
        // throwing.
        assertTrue(ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Failed to update status"))
    }

    @Test
    fun aRecycledRequestRowShowsOnlyItsOwnRequestsSubmitter() {
        val act = dashboard(R.id.nav_requests)
        val rv = act.findViewById<RecyclerView>(R.id.requestsRecyclerView)!!
        val adapter = rv.adapter as RequestsAdapter
        val request = doc("start_key_requests", "SK_1700000000000_A1B2C3").toObject(StartKeyRequest::class.java)!!
        // Three copies of one request that differ only in submittedBy; the last has an empty ID.
        adapter.submitList(listOf("10000002", "10000001", "").map { request.copy(submittedBy = it) })
        // A single holder is bound to each position in turn, as RecyclerView does when it recycles
        // a row.
        val holder = adapter.onCreateViewHolder(rv, 0)
        adapter.onBindViewHolder(holder, 0)
        settle()
        assertEquals("BRIAN OTIENO", text(holder.itemView, R.id.submitted_by))
        // the row is recycled for the next requests before their names are looked up
        adapter.onBindViewHolder(holder, 1)
        // Right after a rebind, before any lookup can answer, the field is blank rather than still
        // showing the previous position's name.
        assertEquals("", text(holder.itemView, R.id.submitted_by))
        adapter.onBindViewHolder(holder, 2)
        settle()
        // The lookup for position 1 has also had time to answer by now, yet the row shows position
        // 2's own result: an empty submitter gives Unknown BA.
        assertEquals("Unknown BA", text(holder.itemView, R.id.submitted_by))
    }

    @Test
    fun anOrdersPdfIsTheTeamLeadersVanShopsWhenAnotherShopHasTheSameOrderNumber() {
        // A second PDF document for the same order number but another van shop, with its own
        // content.
        db.collection("OrderPDFs").document("A-ORD-1001").set(mapOf("orderNumber" to "ORD-1001", "vanShop" to "KCY 165K",
            "originalFileName" to "ORD-1001.pdf", "pdfData" to java.util.Base64.getEncoder().encodeToString("%PDF-1.4 KCY 165K".toByteArray())))
        val act = dashboard(R.id.nav_stock)
        tap(act.window.decorView, R.id.downloadPdfButton)
        // The saved file must be the leader's van shop PDF, which is identified by the text it
        // contains.
        assertTrue(File(act.getExternalFilesDir(null), "Downloads/ORD-1001.pdf").readText().contains("Van shop: KCR 153U"))
    }

    @Test
    fun anEightCharacterVanShopKeepsItsLastCharacter() {
        // The plate is eight characters without its space. Normalising upper-cases it and keeps
        // the trailing letter.
        assertEquals("KBX 1234Z", VanShopUtils.normalizeVanShop("kbx 1234z"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded from its file
    fun idCardKeepsTheCameraPhotoWhenTheScreenIsRecreatedWhileTheCameraIsOpen() {
        // The screen is started directly with only a baId extra, without going through the team
        // tab.
        val ctl = Robolectric.buildActivity(IdCardActivity::class.java, Intent(app, IdCardActivity::class.java).putExtra("baId", "10000001")).setup()
        settle()
        tap(ctl.get().window.decorView, R.id.step_take_photo_button)
        val camera = shadowOf(ctl.get()).nextStartedActivityForResult
        // Recreating while the camera is out replaces the activity. The new one must receive the
        // result and still know the output Uri chosen before the recreate.
        val card = ctl.recreate().get()
        settle()
        // the camera app writes its picture to the address it was given, then returns
        app.contentResolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The camera's result carries no data, so the screen has to rely on the output Uri it
        // kept.
        shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        assertTrue(card.findViewById<View>(R.id.step1_next_button)!!.isEnabled)
    }
}
