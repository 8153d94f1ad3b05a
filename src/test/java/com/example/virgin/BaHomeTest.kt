/*
 * Robolectric tests of the BA home dashboard in MainTabActivity, with a signed-in BA session
 * seeded in setUp. Each test writes any extra scans to Firestore or Room, builds the activity and
 * drains the main looper with settle before it reads views. Helpers walk the decor view tree to
 * collect texts and snackbars. Pull-to-refresh is fired by calling SwipeRefreshLayout's private
 * listener through reflection. The tests cover the user's counts and monthly rank, the refresh
 * rate limit and offline banner, and the update prompt driven by Phone.latestVersion.
 */
package com.example.virgin

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.AppDatabase
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.SimActivationRecord
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.start.Phone
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BaHomeTest {

    private lateinit var app: Context
    /**
     * A getter, so the instance is fetched at each use, after setUp has run Phone.boot(), not when
     * the test object is built.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /** BA 10000001 signed in, as the login leaves the session. */
    @Before
    fun setUp() {
        app = Phone.boot()
        // Equal to the version that updatePromptShowsOnlyForANewerVersion expects to hide the
        // prompt, so the other tests see no update prompt.
        Phone.latestVersion = "1.0"
        SecurePreferencesManager(app).apply { saveLoginState(true); saveUserRole("BA"); saveUserId("10000001") }
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("idNumber", "10000001")
            .putString("phoneNumber", "+254711000001").putString("vanShop", "KCR 153U").putString("fullName", "AMINA WANJIRU").commit()
    }

    /**
     * Sixty rounds of idling with 20 ms sleeps, about 1.2 s, so work finishing on background
     * threads can post back to the main looper and run.
     */
    private fun settle() = repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun open(): MainTabActivity = Robolectric.buildActivity(MainTabActivity::class.java).setup().get().also { settle() }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /**
     * Depth-first, parent before children; a view that is not a ViewGroup yields just itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Finds snackbars by Material's snackbar_text id anywhere under the decor view, in tree order.
     */
    private fun snackbars(a: Activity) = views(a.window.decorView)
        .filter { it.id == com.google.android.material.R.id.snackbar_text }.map { (it as TextView).text.toString() }

    /**
     * The listener is read from the layout's private mListener field and called directly, skipping
     * the gesture; settle then lets the refresh finish.
     */
    private fun swipe(a: Activity) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(a.findViewById(R.id.dashboard_swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh().also { settle() }

    /**
     * Reading .result at once relies on each add task being complete when it returns.
     */
    private fun scans(ba: String, vanShop: String, n: Int) = repeat(n) {
        db.collection("scan_activations").add(mapOf("idNumber" to ba, "vanShop" to vanShop, "timestamp" to System.currentTimeMillis())).result
    }

    @Test
    fun homeShowsUserCountsFromRoomAndRankAfterSync() {
        // a pending row left by another user is cleaned away; the user's own scans come down from Firestore
        runBlocking {
            AppDatabase.getDatabase(app).simActivationDao().insertRecord(SimActivationRecord(serial = "1", marketArea = "", userId = "10000002",
                userName = "", userEmail = "", dealerCode = "", phoneNumber = "", vanShop = "", deviceId = "", location = "", dealerName = ""))
        }
        val a = open()
        // the seed's scans of 10000001 are 0, 1 and 2 days old
        val monthStart = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        // Counts the seeded scans (now, 1 and 2 days ago) that fall on or after the 1st at 00:00:
        // on the 1st only today's counts (1), on the 2nd two, from the 3rd on all three.
        val month = (0..2).count { System.currentTimeMillis() - it * 86_400_000L >= monthStart.timeInMillis }
        assertEquals(listOf("Welcome, AMINA WANJIRU!", "KCR 153U", "MWANGAZA DEALERS LTD", "Active"),
            listOf(R.id.welcome_text_header, R.id.user_van_text, R.id.user_dealer_text, R.id.status_text).map { text(a, it) })
        assertEquals(listOf("1", "0", "$month", "1"),
            listOf(R.id.today_activations, R.id.pending_activations, R.id.month_activations, R.id.month_ranking).map { text(a, it) })
        // The same stats are also shared on the activity under "userStats", and its today field
        // matches the displayed 1.
        assertEquals(1, (a.getSharedData("userStats") as FirestoreCacheManager.UserStatsCache).today)
    }

    @Test
    fun monthRankCountsTheVanShopOnlyAndSharesTies() {
        // Every scan is removed, the seed's included, so the ranks depend only on the scans added
        // below.
        db.collection("scan_activations").get().result.documents.forEach { it.reference.delete() }
        scans("10000001", "KCR 153U", 3)
        scans("10000002", "kcr 153u", 3)
        scans("30000001", "KCR 153U", 4)
        scans("10000005", "KCY 165K", 9)
        // The lowercase "kcr 153u" scans count for the same van shop: 30000001 leads with 4, and
        // the user ties 10000002 at 3, sharing rank 2; the 9 scans of the other van shop are
        // ignored.
        assertEquals("2", text(open(), R.id.month_ranking))
        scans("10000002", "KCR 153U", 1)
        // 10000002 now has 4 and ties the leader, so with two BAs above, the user's rank is 3
        // (ranks skip after a tie).
        assertEquals("3", text(open(), R.id.month_ranking))
        db.collection("scan_activations").get().result.documents.filter { it.getString("idNumber") == "10000001" }.forEach { it.reference.delete() }
        // With no scans of their own, the user's rank is shown as "0".
        assertEquals("0", text(open(), R.id.month_ranking))
    }

    @Test
    fun refreshIsRateLimitedUnlessOfflineAndTheBannerShowsOffline() {
        val a = open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.offline_banner)!!.visibility)
        swipe(a)
        assertEquals(emptyList<String>(), snackbars(a))
        swipe(a)
        // A second swipe right after the first is refused, with a wait of 20 to 29 seconds.
        assertTrue(snackbars(a).last().matches(Regex("Please wait 2\\d seconds before refreshing again.")))
        val limits = app.getSharedPreferences("dashboard_refresh_prefs", Context.MODE_PRIVATE)
        // The last refresh is set 31 s back, so the short wait has passed, but a count of 5 hits
        // the limit and the message gives the minutes left.
        limits.edit().putLong("last_refresh_time", System.currentTimeMillis() - 31_000).putInt("refresh_count", 5).commit()
        swipe(a)
        assertTrue(snackbars(a).last().matches(Regex("Refresh limit reached. Try again in (9|10) minute\\(s\\).")))

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val offline = open()
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.offline_banner)!!.visibility)
        swipe(offline)
        // Offline, a swipe still raises the count from 5 to 6 yet shows no snackbar.
        assertEquals(6, limits.getInt("refresh_count", 0))
        assertEquals(emptyList<String>(), snackbars(offline))
    }

    @Test
    fun updatePromptShowsOnlyForANewerVersion() {
        // Equal ("1.0") and lower ("0.9") versions hide the prompt, while "1.0.1" and "2" show it,
        // so versions with different numbers of parts are compared.
        for ((latest, shown) in listOf("1.0" to false, "1.0.1" to true, "0.9" to false, "2" to true)) {
            Phone.latestVersion = latest
            val checks = app.getSharedPreferences("update_check_prefs", Context.MODE_PRIVATE)
            // Clearing removes last_check_time, so its reappearance marks this activity's own
            // check.
            checks.edit().clear().commit()
            val a = open()
            // Waits up to 100 settle rounds for the check to write last_check_time; once it exists
            // the remaining rounds do nothing.
            repeat(100) { if (!checks.contains("last_check_time")) settle() }
            settle()
            assertEquals(latest, shown, a.findViewById<View>(R.id.update_prompt_container)!!.visibility == View.VISIBLE)
        }
        // Restores the value the other tests rely on.
        Phone.latestVersion = "1.0"
    }
}
