/*
 * Hosts one fragment at a time in fragment_container, chosen by the bottom tabs. Feedback is the
 * only page stacked on top so that Back returns to the tab. User stats are loaded through
 * FirestoreCacheManager into sharedData with a load time, and fragments read them through
 * getSharedData and isSharedDataFresh. The notice badge counts announcements for the user's role
 * newer than last_seen_notice_time in notice_prefs, which opening the board moves to now. On
 * creation, unread local notifications from AppDatabase are shown one dialog at a time.
 */
package com.example.virgin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.example.virgin.data.AppDatabase
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.security.SecurePreferencesManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch

/**
 * The BA's home: bottom tabs for home, scan, start key and commission, and the options menu with
 * the notice board (badged with the notices not seen yet), feedback, terms and privacy, refresh
 * and logout. It also holds the user's stats for its fragments (getSharedData("userStats")).
 */
class MainTabActivity : AppCompatActivity() {

    private lateinit var securePrefs: SecurePreferencesManager
    private val db = FirebaseFirestore.getInstance()
    /**
     * Null until onCreateOptionsMenu finds it in the action view, so every update uses safe calls.
     */
    private var noticeBadge: TextView? = null

    // Data shared with the tabs, and when it was loaded
    private val sharedData = mutableMapOf<String, Any?>()
    private var sharedDataTime = 0L
    /**
     * Five minutes in milliseconds: 300,000.
     */
    private val SHARED_DATA_TTL = 5 * 60 * 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tab)
        securePrefs = SecurePreferencesManager(this)

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        bottomNav.setOnItemSelectedListener { item -> onNavItemSelected(item) }
        // Only on first creation. After a restore the fragment manager brings back the shown
        // fragment, and setting the item would replace it through the listener.
        if (savedInstanceState == null) {
            bottomNav.selectedItemId = R.id.nav_dashboard
        }

        // Not forced, so the user's cache is not cleared first.
        loadSharedData(false)
        showUnreadNotifications()
    }

    override fun onResume() {
        super.onResume()
        // Before the menu exists there is no badge; onCreateOptionsMenu fills it then.
        if (noticeBadge != null) updateNoticeBadge()
    }

    private fun onNavItemSelected(item: MenuItem): Boolean {
        // Each selection creates a new fragment instance; an unknown item returns false and is not
        // selected.
        val fragment = when (item.itemId) {
            R.id.nav_dashboard -> DashboardFragment()
            R.id.nav_scan -> ScanFragment()
            R.id.nav_start_key -> StartKeyFragment()
            R.id.nav_commission -> CommissionFragment()
            else -> return false
        }
        // A tab replaces whatever page was open, feedback included.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Not added to the back stack, so Back from a tab does not step through earlier tabs.
        showFragment(fragment, false)
        return true
    }

    private fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
        // Only feedback uses this, so Back from it returns to the tab underneath.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val noticeItem = menu.findItem(R.id.action_notice_board)
        noticeItem?.actionView?.let { actionView ->
            noticeBadge = actionView.findViewById(R.id.notice_badge)
            // An item with an action view does not deliver its own clicks, so the click is
            // forwarded to keep one path for the notice board.
            actionView.setOnClickListener { onOptionsItemSelected(noticeItem) }
        }
        // Runs after the badge view has been found, so the count has somewhere to show.
        updateNoticeBadge()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_notice_board -> {
                // Opening the board marks every notice up to now as seen.
                getSharedPreferences("notice_prefs", MODE_PRIVATE).edit()
                    .putLong("last_seen_notice_time", System.currentTimeMillis())
                    .apply()
                noticeBadge?.isVisible = false
                startActivity(Intent(this, TermsPrivacyActivity::class.java).putExtra("fragment", "notice_board"))
                return true
            }
            R.id.action_message -> {
                showFragment(FeedbackFragment(), true)
                return true
            }
            R.id.action_terms_privacy -> {
                startActivity(Intent(this, TermsPrivacyActivity::class.java).putExtra("type", "terms"))
                return true
            }
            R.id.action_refresh -> {
                // Forces a stats reload, recounts notices, and detaches and reattaches the current
                // fragment so its view is rebuilt and loads again.
                refreshSharedData()
                updateNoticeBadge()
                supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
                    supportFragmentManager.beginTransaction().detach(it).attach(it).commit()
                }
                return true
            }
            R.id.action_logout -> {
                AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Are you sure you want to logout?")
                    .setPositiveButton("Yes") { _, _ -> logout() }
                    .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                    .show()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun logout() {
        securePrefs.clearAllData()
        // The next login is a new session, whose first home load cleans the local data again.
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putBoolean("has_synced_this_session", false).apply()
        val intent = Intent(this, LoginActivity::class.java)
        // Together these flags remove every activity in the task, so Back from login does not
        // return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Counts the notices for the user's role posted after the board was last opened.
     */
    private fun updateNoticeBadge() {
        val lastSeen = getSharedPreferences("notice_prefs", MODE_PRIVATE).getLong("last_seen_notice_time", 0L)
        // Defaults to "BA" when no role is stored; the roles array must contain the upper-cased
        // value exactly.
        val role = securePrefs.getUserRole()?.uppercase() ?: "BA"
        db.collection("announcements")
            .whereArrayContains("roles", role)
            .get()
            .addOnSuccessListener { snapshot ->
                val unread = snapshot.documents.count { (it.getTimestamp("timestamp")?.toDate()?.time ?: 0L) > lastSeen }
                noticeBadge?.text = unread.toString()
                noticeBadge?.isVisible = unread > 0
            }
            .addOnFailureListener {
                // If the query fails, the badge is hidden rather than left showing an old count.
                noticeBadge?.isVisible = false
            }
    }

    /**
     * Shows the push messages not read yet, oldest first; OK marks one read and shows the next.
     */
    private fun showUnreadNotifications() {
        lifecycleScope.launch {
            val database = AppDatabase.getDatabase(this@MainTabActivity)
            // A failing query is treated as having no unread notification.
            val notification = try {
                database.notificationDao().getUnread().firstOrNull()
            } catch (e: Exception) {
                null
            } ?: return@launch
            AlertDialog.Builder(this@MainTabActivity)
                .setTitle(notification.title)
                .setMessage(notification.message)
                .setPositiveButton("OK") { _, _ ->
                    lifecycleScope.launch {
                        database.notificationDao().markAsRead(notification.id)
                        showUnreadNotifications()
                    }
                }
                .show()
        }
    }

    private fun loadSharedData(force: Boolean) {
        // With no idNumber nothing loads, sharedData stays empty and isSharedDataFresh is false.
        val userId = getSharedPreferences("app_prefs", MODE_PRIVATE).getString("idNumber", "") ?: ""
        if (userId.isEmpty()) return
        lifecycleScope.launch {
            val cacheManager = FirestoreCacheManager(this@MainTabActivity)
            if (force) cacheManager.clearUserCache(userId)
            // A null result leaves the previous stats and their load time unchanged.
            cacheManager.getUserStats(userId)?.let {
                sharedData["userStats"] = it
                sharedDataTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Reloads the shared data from Firestore, bypassing the cache.
     */
    fun refreshSharedData() = loadSharedData(true)

    /**
     * Null for an absent key, including before the first load completes.
     */
    fun getSharedData(key: String): Any? = sharedData[key]

    fun isSharedDataFresh(): Boolean =
        sharedData.isNotEmpty() && System.currentTimeMillis() - sharedDataTime < SHARED_DATA_TTL
}
