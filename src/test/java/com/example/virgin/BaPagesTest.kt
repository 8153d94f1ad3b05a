/*
 * Robolectric tests of the pages a signed-in BA reaches from the home menu: notice board,
 * feedback, terms and privacy tabs, and attachment opening. fromMenu builds MainTabActivity,
 * clicks a menu item and builds whatever activity the click started, from the recorded intent.
 * When nothing was started, it returns the home, where the feedback form is checked. Views are
 * searched by walking the decor view, and Compose tab content is read through its semantics tree.
 * Results are checked in Firestore and in Robolectric's records of toasts, dialogs and started
 * activities.
 */
package com.example.virgin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.viewpager2.widget.ViewPager2
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.start.Phone
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

/** The BA's menu pages: notice board, feedback, terms and privacy. */
@RunWith(RobolectricTestRunner::class)
class BaPagesTest {

    private lateinit var app: Context
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        app = Phone.boot()
        SecurePreferencesManager(app).apply { saveLoginState(true); saveUserRole("BA"); saveUserId("10000001") }
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("idNumber", "10000001")
            .putString("phoneNumber", "+254711000001").putString("vanShop", "KCR 153U").putString("fullName", "AMINA WANJIRU").commit()
    }

    /**
     * idleFor moves the main looper's clock 20 ms per round, so posts delayed by up to about 0.8 s
     * also run, which a plain idle would leave queued.
     */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only views shown with all their ancestors count; each view with the id is cast to TextView.
     */
    private fun texts(a: Activity, id: Int) = views(a.window.decorView).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    /** Opens the BA home, picks a menu item and opens the page it starts. */
    private fun fromMenu(item: Int): Activity {
        val home = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        settle()
        shadowOf(home).clickMenuItem(item)
        settle()
        // nextStartedActivity takes the intent off Robolectric's queue; null means the menu item
        // started nothing, so the home itself is the page.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return home
        // The started class is loaded by name and built with that same intent, so its extras reach
        // it.
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get().also { settle() }
    }

    @Test
    fun noticeBoardListsTheRolesNoticesPinnedFirstThenNewestAndOpensAttachments() {
        // Writes an unpinned notice whose title is its id, visible to the given roles and stamped
        // daysAgo days back.
        fun notice(id: String, roles: List<String>, daysAgo: Int) = db.collection("announcements").document(id).set(mapOf("title" to id,
            "pinned" to false, "roles" to roles, "timestamp" to Timestamp(Date(System.currentTimeMillis() - daysAgo * 86_400_000L)))).result
        notice("Fresh news", listOf("BA"), 0)
        notice("Drivers only", listOf("DRIVER"), 0)
        val board = fromMenu(R.id.action_notice_board)
        // "Drivers only" is missing because its roles leave out BA; the other two titles are
        // seeded notices, placed around "Fresh news" by the pinned-first, newest-next order.
        assertEquals(listOf("Welcome to the new season", "Fresh news", "Quality lines pay more"), texts(board, R.id.notice_title))
        // An attachment shows as a TextView of the escaped prefix followed by the attachment name;
        // clicking it is expected to start ACTION_VIEW on the attachment's address.
        views(board.window.decorView).first { (it as? TextView)?.text == "\uD83D\uDCCE Quality rules" }.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/notices/quality-rules.pdf", opened.action to opened.dataString)
    }

    @Test
    fun feedbackRefusesAnEmptyMessageThenSavesAndShowsTheLatest() {
        val home = fromMenu(R.id.action_message)
        val message = home.findViewById<EditText>(R.id.message_edit_text)!!
        message.setText("   ")
        home.findViewById<View>(R.id.submit_button)!!.performClick()
        settle()
        // A message of only spaces counts as empty: the error is set on the field and nothing is
        // written to feedback.
        assertEquals("Please enter your feedback", message.error)
        assertTrue(db.collection("feedback").get().result.isEmpty)

        // Position 1 of the type spinner is saved as "Bug Report".
        home.findViewById<Spinner>(R.id.feedback_type_spinner)!!.setSelection(1)
        message.setText("The scanner is slow")
        home.findViewById<View>(R.id.submit_button)!!.performClick()
        settle()
        val saved = db.collection("feedback").get().result.documents.single()
        // The saved document carries the BA's id and name from setUp and starts in status "Open".
        assertEquals(listOf("Bug Report", "The scanner is slow", "10000001", "AMINA WANJIRU", "Open"),
            listOf("type", "message", "userId", "userName", "status").map { saved.getString(it) })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // After saving, a confirmation dialog shows and the page displays the newest feedback as
        // "Latest: type" then the message on the next line.
        assertEquals(listOf("Latest: Bug Report\nThe scanner is slow"), texts(home, R.id.recent_feedback_text))
    }

    @Test
    fun termsPrivacyAttributionsAndLicencesOpen() {
        val page = fromMenu(R.id.action_terms_privacy) as TermsPrivacyActivity
        // The activity hosts a single fragment, which holds the ViewPager2 of tabs.
        val tabs = page.supportFragmentManager.fragments.single() as TermsPrivacyFragment
        val tabLayout = page.findViewById<TabLayout>(R.id.tabLayout)!!
        assertEquals(listOf("Terms", "Privacy", "Attributions", "Licenses"), (0..3).map { tabLayout.getTabAt(it)!!.text })
        // ViewPager2's fragment adapter tags its pages "f" plus the item id, which by default is
        // the position; the ComposeView's first child is the Compose root used for semantics
        // queries.
        fun compose(i: Int) = (tabs.childFragmentManager.findFragmentByTag("f$i")!!.requireView() as ComposeView).getChildAt(0) as RootForTest
        fun shown(i: Int): String {
            page.findViewById<ViewPager2>(R.id.viewPager)!!.setCurrentItem(i, false)
            settle()
            val view = tabs.childFragmentManager.findFragmentByTag("f$i")!!.requireView()
            // View-based tabs are read by joining every TextView's text; Compose tabs by joining
            // the Text of every merged semantics node.
            if (view !is ComposeView) return views(view).filterIsInstance<TextView>().joinToString("\n") { it.text.toString() }
            return compose(i).semanticsOwner.getAllSemanticsNodes(true)
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString("\n")
        }
        assertTrue(shown(0).contains("These terms govern the use of Lakeside Mobile Hub"))
        assertTrue(shown(1).contains("Acme Telecom Group collects your name"))
        assertTrue(shown(2).contains("Firebase & Google Play Services"))
        assertTrue(shown(3).contains("Apache-2.0\nBSD-Glide\nOFL\nOpen Source Licenses"))
        // The OnClick semantics action of the "BSD-Glide" node is run directly, which opens that
        // licence's details in the tab.
        compose(3).semanticsOwner.getAllSemanticsNodes(true)
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "BSD-Glide" }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(shown(3).contains("Applies to: Glide (image loading library)."))
        // registration opens it at the page its "type" names
        val privacy = Robolectric.buildActivity(TermsPrivacyActivity::class.java,
            Intent(app, TermsPrivacyActivity::class.java).putExtra("type", "privacy")).setup().get()
        // A "type" extra of "privacy" opens the pager on page 1, the Privacy tab.
        assertEquals(1, privacy.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem)
    }

    @Test
    fun anAttachmentNoAppCanOpenIsReportedInsteadOfCrashing() {
        // The seeded "quality" notice gets a single attachment that has only a name.
        db.collection("announcements").document("quality").update("attachments", listOf(mapOf("name" to "Rules"))).result
        val board = fromMenu(R.id.action_notice_board)
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // matches the intent, so the page has to catch it and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        views(board.window.decorView).first { (it as? TextView)?.text == "\uD83D\uDCCE Rules" }.performClick()
        assertEquals("No app can open this attachment", ShadowToast.getTextOfLatestToast())
    }
}
