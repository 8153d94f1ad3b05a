/*
 * Checks the manager dashboard's three tabs (dashboard, teams and quality) against scans written
 * in setUp. Before each test the existing scans are deleted and replaced with six. A, B and C are
 * on KCR 153U and G is on KCY 165K, all stamped now. H is on KCR 153U one minute before this
 * month, and X is on a shop the manager does not manage. Manager 40000001 with dealer code BWT001
 * is signed in, and open launches the dashboard and selects a tab. Texts are read from shown views
 * in screen order, so each list follows the shop order on screen.
 */
package com.example.virgin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.start.Phone
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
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
class ManagerDashboardTest {

    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Fixed once per test object, so every scan written with the default time shares one
     * timestamp.
     */
    private val now = System.currentTimeMillis()

    /**
     * Later pairs in fields override the base ones, and at defaults to now.
     */
    private fun scan(id: String, vanShop: String, ba: String, vararg fields: Pair<String, Any>, at: Long = now) =
        db.collection("scan_activations").document(id)
            .set(mapOf("vanShop" to vanShop, "idNumber" to ba, "timestamp" to at) + fields).result

    /** The seeded manager signed in, with this month's scans written here so the figures don't depend on the date. */
    @Before
    fun setUp() {
        val app = Phone.boot()
        // Removes the existing scans so the counts come only from the scans written in this file.
        db.collection("scan_activations").get().result.documents.forEach { it.reference.delete() }
        scan("A", "KCR 153U", "10000001", "qualityStatus" to "Quality", "syncStatus" to "synced")
        scan("B", "KCR 153U", "10000002", "qualityStatus" to "Non-Quality", "syncStatus" to "synced")
        scan("C", "KCR 153U", "10000001")
        scan("G", "KCY 165K", "10000005", "qualityStatus" to "Flagged", "syncStatus" to "synced")
        // Midnight on the first of this month; H sits a minute before it, so it counts neither for
        // today nor for this month.
        val monthStart = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        scan("H", "KCR 153U", "10000001", "qualityStatus" to "Quality", at = monthStart.timeInMillis - 60_000)
        // X is on an unmanaged shop and appears in no figure below.
        scan("X", "KXX 000X", "10000009", "qualityStatus" to "Quality")
        SecurePreferencesManager(app).apply {
            saveLoginState(true); saveUserRole("MANAGER"); saveUserId("40000001"); saveDealerCode("BWT001")
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(tab: Int = R.id.nav_dashboard): Activity {
        val activity = Robolectric.buildActivity(ManagerDashboardActivity::class.java).setup().get()
        idle()
        // Selecting the navigation item switches the shown tab, and idling lets it load.
        activity.requireViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
        idle()
        return activity
    }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts of the shown views with this id, in screen order. */
    private fun texts(root: View, id: Int) = views(root).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * single fails unless exactly one shown view has the id.
     */
    private fun text(a: Activity, id: Int) = texts(a.window.decorView, id).single()

    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun dashboardShowsManagedShopsFiguresTargetsAndRefreshes() {
        val a = open()
        assertEquals("Welcome, GEORGE ODHIAMBO", text(a, R.id.welcomeText))
        // 2 drivers + 2 team leaders on the VanShop docs + 4 active BAs, at the dealer's 10 a day and 260 a month
        assertEquals("8 Active BAs", text(a, R.id.activeBACountText))
        // Today, A, B, C and G make 4; the target is 8 BAs × 10 = 80, and 4 of 80 is 5%.
        assertEquals(listOf("4", "80", "5%"), listOf(R.id.todayActivationsText, R.id.todayTargetText, R.id.todayProgressText).map { text(a, it) })
        // H falls before the month, so the month is also 4; the target is 8 × 260 = 2080, and 4 of
        // 2080 shows as 0%.
        assertEquals(listOf("4", "2080", "0%"), listOf(R.id.monthActivationsText, R.id.monthTargetText, R.id.monthProgressText).map { text(a, it) })
        // One row per managed shop; X's shop has none.
        assertEquals(listOf("KCR 153U : Nakuru", "KCY 165K : Naivasha"), texts(a.window.decorView, R.id.vanShopNameText))
        // KCR 153U has A, B and C, while KCY 165K has only G.
        assertEquals(listOf("3", "1"), texts(a.window.decorView, R.id.activationCountText))

        scan("N", "KCY 165K", "10000005")
        shadowOf(a).clickMenuItem(R.id.action_refresh)
        idle()
        // The refresh picks up N, so today rises to 5 and KCY 165K to 2.
        assertEquals("5", text(a, R.id.todayActivationsText))
        assertEquals(listOf("3", "2"), texts(a.window.decorView, R.id.activationCountText))
    }

    @Test
    fun teamsShowShopFiguresMembersAndChangeADriversStatus() {
        val a = open(R.id.nav_teams)
        val root = a.window.decorView
        assertEquals(listOf("Driver: EVANS MUTUA", "Driver: JOSEPH MWANGI"), texts(root, R.id.driverNameText))
        // The per-shop counts match the dashboard, and H stays out of the month here too.
        assertEquals(listOf("Today: 3", "Today: 1"), texts(root, R.id.todayActivationsText))
        assertEquals(listOf("Month: 3", "Month: 1"), texts(root, R.id.monthActivationsText))

        // Opens the details of the first shop, KCR 153U.
        views(root).first { it.id == R.id.viewDetailsButton }.performClick()
        idle()
        // active members only, team leader first, then driver, then BAs; each with this month's scans
        assertEquals(listOf("FAITH NJERI", "EVANS MUTUA", "AMINA WANJIRU", "BRIAN OTIENO", "DAVID KAMAU"), texts(dialogView(), R.id.userNameText))
        // The counts follow the scans' idNumber fields: two for one BA (A and C), one for another
        // (B), and none for the leader and the driver.
        assertEquals(listOf(0, 0, 2, 1, 0).map { "Month Activations: $it" }, texts(dialogView(), R.id.userActivationsText))
        ShadowDialog.getLatestDialog().dismiss()

        views(root).first { it.id == R.id.driverStatusButton }.performClick()
        idle()
        val choices: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Choosing Suspended in the status list writes the change.
        shadowOf(choices).clickFirstItemContainingText("Suspended")
        idle()
        val driver = db.collection("users").document("20000001").get().result
        assertEquals("Suspended", driver.getString("accountStatus"))
        // Suspending also clears the stored device IMEI to an empty string.
        assertEquals("", driver.getString("deviceImei"))
    }

    @Test
    fun qualityShowsSharesPerShopAndOverallAndPullsToRefresh() {
        val a = open(R.id.nav_quality)
        val root = a.window.decorView
        // overall first (summary), then one row per shop; non-quality is read as "Non-Quality"
        assertEquals(listOf("4", "3", "1"), texts(root, R.id.totalLinesText))
        assertEquals(listOf("1", "1", "0"), texts(root, R.id.qualityCountText))
        assertEquals(listOf("1", "1", "0"), texts(root, R.id.nonQualityCountText))
        assertEquals(listOf("1", "0", "1"), texts(root, R.id.flaggedCountText))
        // Overall 1 quality line of 4 is 25%, KCR 153U has 1 of 3 (33%), and KCY 165K's only line
        // is flagged (0%).
        assertEquals(listOf("25%", "33%", "0%"), texts(root, R.id.qualityPercentageText))

        // A lowercase quality label, which is counted as Quality below.
        scan("Q", "KCY 165K", "10000005", "qualityStatus" to "quality")
        // SwipeRefreshLayout's public calls do not fire its listener, so the listener is read from
        // its private field and called as a pull would call it.
        val swipe = views(root).first { it is SwipeRefreshLayout && it.isShown }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertEquals(listOf("5", "3", "2"), texts(root, R.id.totalLinesText))
        // Overall 2 of 5 is 40%, and KCY 165K now has 1 of 2 (50%).
        assertEquals(listOf("40%", "33%", "50%"), texts(root, R.id.qualityPercentageText))
    }

    @Test
    fun failedAndDuplicateScansAreDroppedAndTargetsFollowSettingsAndActiveStaff() {
        // A scan whose sync failed is dropped.
        scan("D", "KCR 153U", "10000001", "syncStatus" to "failed")
        // A scan marked duplicate is dropped.
        scan("E", "KCR 153U", "10000002", "status" to "duplicate")
        // upload_failed drops F even though its status says synced.
        scan("F", "KCY 165K", "10000005", "syncStatus" to "upload_failed", "status" to "synced")
        scan("K", "KCR 153U", "10000002", "syncStatus" to "synced", "status" to "duplicate") // syncStatus wins: kept
        // The dealer's targets are lowered to 2 a day and 5 a month.
        db.collection("Financial_settings").document("BWT001").update(mapOf<String, Any>("baDailyTarget" to 2L, "baMonthlyTarget" to 5L)).result
        // Suspending one BA brings the active count from 8 to 7.
        db.collection("users").document("10000004").update(mapOf<String, Any>("accountStatus" to "Suspended")).result

        val a = open()
        assertEquals("7 Active BAs", text(a, R.id.activeBACountText))
        // Today, A, B, C, G and K make 5; the target is 7 × 2 = 14, and 5 of 14 shows as 35%.
        assertEquals(listOf("5", "14", "35%"), listOf(R.id.todayActivationsText, R.id.todayTargetText, R.id.todayProgressText).map { text(a, it) })
        // The month is also 5; the target is 7 × 5 = 35, and 5 of 35 shows as 14%.
        assertEquals(listOf("5", "35", "14%"), listOf(R.id.monthActivationsText, R.id.monthTargetText, R.id.monthProgressText).map { text(a, it) })
        // KCR 153U gains only K, while D, E and F add nothing.
        assertEquals(listOf("4", "1"), texts(a.window.decorView, R.id.activationCountText))

        a.requireViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_teams
        idle()
        // The teams tab drops the same scans.
        assertEquals(listOf("Month: 4", "Month: 1"), texts(a.window.decorView, R.id.monthActivationsText))
    }

    @Test
    fun qualityWarnsWhenUnderHalfTheLinesAreLabelled() {
        // Three unlabelled lines on KCY 165K.
        scan("P1", "KCY 165K", "10000005")
        scan("P2", "KCY 165K", "10000005")
        scan("P3", "KCY 165K", "10000005")
        val a = open(R.id.nav_quality)
        // 3 of 7 lines labelled: the shares count every line, and the processing notice shows
        assertEquals(listOf("7", "3", "4"), texts(a.window.decorView, R.id.totalLinesText))
        // Overall 1 quality line of 7 is 14%, and KCY 165K has 4 lines with none quality.
        assertEquals(listOf("14%", "33%", "0%"), texts(a.window.decorView, R.id.qualityPercentageText))
        assertTrue(views(a.window.decorView).any { (it as? TextView)?.text?.startsWith("Quality data may not be available yet") == true })
    }

    @Test
    fun aManagerOfMoreShopsThanOneWhereInTakesSeesTheirFiguresOnEveryTab() {
        // 31 shops in all: the two with scans and 29 with none.
        val shops = listOf("KCR 153U", "KCY 165K") + (1..29).map { "KZZ $it" }
        db.collection("users").document("40000001").update(mapOf<String, Any>("managedVanShops" to shops)).result
        val a = open()
        assertEquals("8 Active BAs", text(a, R.id.activeBACountText))
        assertEquals(listOf("4", "4"), listOf(R.id.todayActivationsText, R.id.monthActivationsText).map { text(a, it) })
        // take(2) compares the two shops with scans; the 29 empty shops may add rows after them.
        assertEquals(listOf("3", "1"), texts(a.window.decorView, R.id.activationCountText).take(2))
        a.requireViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_teams
        idle()
        assertEquals(listOf("Month: 3", "Month: 1"), texts(a.window.decorView, R.id.monthActivationsText).take(2))
        a.requireViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_quality
        idle()
        // Exactly three entries, the overall summary and the two shops with lines, so the empty
        // shops add no shown total here.
        assertEquals(listOf("4", "3", "1"), texts(a.window.decorView, R.id.totalLinesText))
    }
}
