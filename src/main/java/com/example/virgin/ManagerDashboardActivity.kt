/*
 * Shows a manager's sales dashboard, open only to users whose stored role is MANAGER, and fills it
 * from Firestore. onCreate binds the views and starts loadDashboardData, which runs one coroutine.
 * That coroutine loads the dealer's financial settings, the manager's van shops, this month's and
 * today's activation counts with targets, quality counts and a per-shop breakdown for today, then
 * writes them to the screen. The loaders share state through private fields, so managedVanShops
 * and financialSettings must be set before the stats, quality and breakdown loaders read them; the
 * call order ensures this. Bottom navigation swaps the dashboard for Teams or Quality fragments,
 * and a swipe, the refresh menu item or a return from those tabs reloads everything.
 */
package com.example.virgin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.FinancialSettings
import com.example.virgin.data.ManagerStats
import com.example.virgin.data.QualityMetrics
import com.example.virgin.data.VanShopPerformance
import com.example.virgin.security.SecurePreferencesManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Each load replaces the stat fields as whole objects rather than merging into them, so a loader
 * that fails resets its own figures to empty values instead of keeping older ones.
 */
class ManagerDashboardActivity : AppCompatActivity() {
    
    private lateinit var db: FirebaseFirestore
    private lateinit var securePrefs: SecurePreferencesManager
    private lateinit var welcomeText: TextView
    private lateinit var todayDateText: TextView
    private lateinit var activeBACountText: TextView
    private lateinit var todayActivationsText: TextView
    private lateinit var todayTargetText: TextView
    private lateinit var todayProgressText: TextView
    private lateinit var monthActivationsText: TextView
    private lateinit var monthTargetText: TextView
    private lateinit var monthProgressText: TextView
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var loadingContainer: LinearLayout
    private lateinit var contentFrame: FrameLayout
    
    // Vanshop breakdown views
    private lateinit var breakdownLoadingContainer: LinearLayout
    /**
     * Together with the loading container, these hold the breakdown; after a load, either the
     * empty container or the items container is visible, and the loading container is hidden on
     * both paths.
     */
    private lateinit var breakdownEmptyContainer: LinearLayout
    private lateinit var vanShopItemsContainer: LinearLayout
    
    /**
     * Read from secure preferences in onCreate, with empty strings for missing values; an empty
     * managerId makes loadManagedVanShops return at once.
     */
    private var managerName = ""
    private var dealerCode = ""
    private var managerId = ""
    /**
     * Document ids in the VanShop collection, also matched against the vanShop field of
     * activations and users. Every loader after loadManagedVanShops reads it, and an empty list
     * sends each of them straight to zero or empty states without querying.
     */
    private var managedVanShops = listOf<String>()
    /**
     * Set when a Teams or Quality tab is shown, or by forceRefreshDashboard; onResume then reloads
     * once and clears it.
     */
    private var shouldRefreshOnResume = false
    
    /**
     * Written only by the loaders and read by updateDashboardUI. On error each is reset to its
     * no-argument value.
     */
    private var managerStats = ManagerStats()
    private var vanShopPerformances = listOf<VanShopPerformance>()
    private var qualityMetrics = QualityMetrics()
    
/**
 * Dealer-level settings; of these, only baDailyTarget and baMonthlyTarget feed the figures shown
 * here, each multiplied by the BA count.
 */
private var financialSettings = FinancialSettings()

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

// Get user role from secure preferences
        val securePreferences = SecurePreferencesManager(this)
        // A missing role falls back to BA and is refused; uppercasing lets any casing of manager
        // through.
        val userRole = securePreferences.getUserRole()?.uppercase() ?: "BA"
        if (userRole != "MANAGER") {
            Toast.makeText(this, "Access denied. Only Managers can access this dashboard.", Toast.LENGTH_LONG).show()
            // Redirect to the main tab screen
            val intent = Intent(this, MainTabActivity::class.java)
            // Clearing the task means pressing back on the main tab screen cannot return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            // Returning before setContentView keeps the rest of onCreate from touching views that
            // were never inflated.
            return
        }
        
        setContentView(R.layout.activity_manager_dashboard)

        
        // Initialize Firebase and security manager
        
        db = FirebaseFirestore.getInstance()
        // Reuses the instance built for the role check instead of creating a second one.
        securePrefs = securePreferences

        
        // Configure the action bar
        supportActionBar?.let {
            it.show()
            it.setDisplayHomeAsUpEnabled(true)
        }

        
        // Initialize views
        initializeViews()
        
        // Show loading state initially
        showLoadingState()
        
        // Get user data from secure preferences
        managerName = securePrefs.getUserFullName() ?: "Manager"
        dealerCode = securePrefs.getDealerCode() ?: ""
        managerId = securePrefs.getUserId() ?: ""
        
        // Update welcome message immediately
        runOnUiThread {
            // Shown before any network call; loadManagedVanShops may later overwrite it with the
            // fullName stored in Firestore.
            welcomeText.text = "Welcome, $managerName!"
            updateTodayDate()
        }
        
        // Load dashboard data
        loadDashboardData()
        
        // Setup swipe refresh
        setupSwipeRefresh()
        
        // Setup bottom navigation
        val bottomNav = requireViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Returning true marks the tapped item as selected; false for an unknown id leaves the
        // selection as it was.
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_dashboard -> {
                    showDashboardFragment()
                    true
                }
                R.id.nav_teams -> {
                    showTeamsFragment()
                    true
                }
                R.id.nav_quality -> {
                    showQualityFragment()
                    true
                }
                else -> false
            }
        }
        
        // Show dashboard fragment by default
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation, the fragment manager restores whatever tab
            // fragment it held.
            bottomNav.selectedItemId = R.id.nav_dashboard
            showDashboardFragment()
        }
    }
    
    /**
     * requireViewById throws if an id is missing from the layout, so this must run after
     * setContentView and before any loader touches a view.
     */
    private fun initializeViews() {
        welcomeText = requireViewById(R.id.welcomeText)
        todayDateText = requireViewById(R.id.todayDateText)
        activeBACountText = requireViewById(R.id.activeBACountText)
        todayActivationsText = requireViewById(R.id.todayActivationsText)
        todayTargetText = requireViewById(R.id.todayTargetText)
        todayProgressText = requireViewById(R.id.todayProgressText)
        monthActivationsText = requireViewById(R.id.monthActivationsText)
        monthTargetText = requireViewById(R.id.monthTargetText)
        monthProgressText = requireViewById(R.id.monthProgressText)
        bottomNavigationView = requireViewById(R.id.bottomNavigationView)
        swipeRefreshLayout = requireViewById(R.id.swipeRefreshLayout)
        loadingContainer = requireViewById(R.id.loadingContainer)
        contentFrame = requireViewById(R.id.contentFrame)
        
        // Initialize vanshop breakdown views
        breakdownLoadingContainer = requireViewById(R.id.breakdownLoadingContainer)
        breakdownEmptyContainer = requireViewById(R.id.breakdownEmptyContainer)
        vanShopItemsContainer = requireViewById(R.id.vanShopItemsContainer)
    }
    
    private fun loadDashboardData() {
        Log.d("ManagerDashboard", "\ud83d\ude80 Starting dashboard data loading...")
        Log.d("ManagerDashboard", "\ud83d\udcca Initial values - managerId: $managerId, dealerCode: $dealerCode, managerName: $managerName")
        
        // Runs on lifecycleScope, so the work is cancelled when the activity is destroyed, and
        // each suspend call resumes on the main thread.
        lifecycleScope.launch {
            // Order matters. Settings load first because the stats targets multiply by them. Van
            // shops load next because stats, quality and breakdown all read managedVanShops. Each
            // loader catches its own errors and falls back to empty values, so one failed query
            // does not stop the rest.
            try {
                // Load financial settings first
                loadFinancialSettings()
                
                // Then load the remaining data
                loadManagedVanShops()
                loadDashboardStats()
                loadQualityMetrics()
                loadVanShopBreakdown()
                
                Log.d("ManagerDashboard", "\u2705 All dashboard data loaded successfully")
                
                // The coroutine is already on the main thread, so runOnUiThread runs the block
                // directly; hideLoadingState also stops a swipe-refresh spinner.
                runOnUiThread {
                    hideLoadingState()
                    updateDashboardUI()
                }
            } catch (e: Exception) {
                Log.e("ManagerDashboard", "\u274c Error loading dashboard data: ${e.message}")
                Log.e("ManagerDashboard", "\u274c Stack trace: ${e.stackTraceToString()}")
                // The loading state is cleared on failure too, so the screen does not stay on the
                // spinner.
                runOnUiThread {
                    hideLoadingState()
                    Toast.makeText(this@ManagerDashboardActivity, "Error loading dashboard data: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Fills managerStats from this month's activations for the managed shops. With no shops, it
     * resets to an empty ManagerStats without querying.
     */
    private suspend fun loadDashboardStats() {
        try {
            Log.d("ManagerDashboard", "\ud83d\udd04 Loading dashboard stats for ${managedVanShops.size} managed van shops")
            
            if (managedVanShops.isEmpty()) {
                managerStats = ManagerStats()
                return
            }
            
            // Get current date range
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            
            // First day of the current month at local midnight; for example, any moment on the
            // 17th maps to the 1st at 00:00:00.000 in the device time zone.
            val monthStart = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            
            // Compared against a timestamp field held as epoch milliseconds, as the getLong reads
            // below expect.
            val monthStartMillis = monthStart.timeInMillis
            
            // Get all activations for this month, then count "today" client-side. The shops go
            // ten to a query, as one whereIn filter takes only so many values.
            val monthActivationDocs = managedVanShops.chunked(10).flatMap { chunk ->
                db.collection("scan_activations")
                    .whereIn("vanShop", chunk)
                    .whereGreaterThanOrEqualTo("timestamp", monthStartMillis)
                    .get()
                    .await()
                    .documents
            }
            // syncStatus takes precedence over status, and a document with neither counts as
            // completed. Matching is by substring, so a value such as sync_failed is dropped while
            // completed or pending is kept.
            val monthDocs = monthActivationDocs.filter { doc ->
                val syncStatus = (doc.getString("syncStatus") ?: doc.getString("status") ?: "completed")
                !syncStatus.contains("failed") && !syncStatus.contains("duplicate")
            }
            
            // Count "today" activations from the month data
            var todayActivations = 0
            if (monthDocs.isNotEmpty()) {
                for (doc in monthDocs) {
                    val ts = doc.getLong("timestamp") ?: 0L
                    // Today is the half-open window from local midnight to midnight plus
                    // 86,400,000 ms. A timestamp exactly at midnight counts; one at the next
                    // midnight does not. A missing timestamp reads as 0 and never matches.
                    if (ts >= today.timeInMillis && ts < today.timeInMillis + 24*60*60*1000) {
                        todayActivations++
                    }
                }
            }
            
            // Get the BA count for the managed van shops
            val activeBAs = countActiveBAsFromManagedVanShops()
            
            // Calculate targets based on the BA count
            val todayTarget = activeBAs * financialSettings.baDailyTarget
            // Example: 6 active BAs with baDailyTarget 10 and baMonthlyTarget 300 give targets of
            // 60 and 1,800.
            val monthTarget = activeBAs * financialSettings.baMonthlyTarget
            
            // monthActivations is the filtered month count, which already includes today's
            // activations.
            managerStats = ManagerStats(
                todayActivations = todayActivations,
                todayTarget = todayTarget,
                monthActivations = monthDocs.size,
                monthTarget = monthTarget,
                activeVanShops = managedVanShops.size,
                activeBAs = activeBAs
            )
            
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "Error loading dashboard stats: ${e.message}")
            // Any query failure zeroes the whole stats object instead of keeping figures from an
            // earlier load.
            managerStats = ManagerStats()
        }
    }
    
    /**
     * Reads one Financial_settings document matching dealerCode; if several match, only the first
     * one returned is used.
     */
    private suspend fun loadFinancialSettings() {
        try {
            Log.d("ManagerDashboard", "\ud83d\udd04 Loading financial settings for dealerCode: $dealerCode")
            
            val snapshot = db.collection("Financial_settings")
                .whereEqualTo("dealerCode", dealerCode)
                .limit(1)
                .get()
                .await()
            
            if (!snapshot.isEmpty) {
                val doc = snapshot.documents[0]
                // Each field falls back to the inline value when missing. Whole numbers are read
                // as Long and narrowed to Int, while belowTargetDeduction and
                // targetCalculationRules are handled differently: the former and targetPercentage
                // are read as Double, and the values of targetCalculationRules are turned into
                // strings. A non-map targetCalculationRules becomes an empty map.
                financialSettings = FinancialSettings(
                    dealerCode = doc.getString("dealerCode") ?: "",
                    averageWorkingDays = doc.getLong("averageWorkingDays")?.toInt() ?: 25,
                    baDailyTarget = doc.getLong("baDailyTarget")?.toInt() ?: 10,
                    baMonthlyTarget = doc.getLong("baMonthlyTarget")?.toInt() ?: 300,
                    baWeeklyTarget = doc.getLong("baWeeklyTarget")?.toInt() ?: 60,
                    managerFixedSalary = doc.getLong("managerFixedSalary")?.toInt() ?: 50000,
                    managerTargetAchievedCommission = doc.getLong("managerTargetAchievedCommission")?.toInt() ?: 1,
                    qualityLinePay = doc.getLong("qualityLinePay")?.toInt() ?: 40,
                    qualityLineRevenue = doc.getLong("qualityLineRevenue")?.toInt() ?: 150,
                    nonQualityPenalty = doc.getLong("nonQualityPenalty")?.toInt() ?: 150,
                    flaggedLinePenalty = doc.getLong("flaggedLinePenalty")?.toInt() ?: 0,
                    belowTargetDeduction = doc.getDouble("belowTargetDeduction") ?: 0.1,
                    targetPercentage = doc.getDouble("targetPercentage") ?: 0.8,
                    targetCalculationRules = (doc.get("targetCalculationRules") as? Map<String, Any>)
                        ?.mapValues { it.value.toString() } ?: emptyMap(),
                    createdAt = doc.getLong("createdAt") ?: 0L,
                    updatedAt = doc.getLong("updatedAt") ?: 0L,
                    lastUpdatedBy = doc.getString("lastUpdatedBy") ?: ""
                )
                Log.d("ManagerDashboard", "\u2705 Financial settings loaded successfully:")
                Log.d("ManagerDashboard", "   - BA Daily Target: ${financialSettings.baDailyTarget}")
                Log.d("ManagerDashboard", "   - BA Monthly Target: ${financialSettings.baMonthlyTarget}")
                Log.d("ManagerDashboard", "   - Manager Salary: ${financialSettings.managerFixedSalary}")
                Log.d("ManagerDashboard", "   - Quality Line Pay: ${financialSettings.qualityLinePay}")
            } else {
                // A missing document and a thrown error both end in the class's constructor
                // defaults, with only the dealer code set.
                Log.w("ManagerDashboard", "\u26a0\ufe0f No financial settings found for dealerCode: $dealerCode, using defaults")
                // Use default settings
                financialSettings = FinancialSettings(dealerCode = dealerCode)
            }
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "\u274c Error loading financial settings: ${e.message}")
            // Use default settings on error
            financialSettings = FinancialSettings(dealerCode = dealerCode)
        }
    }
    
    /**
     * Counts BAs in two ways: named drivers and team leaders on each VanShop document, plus active
     * users with role BA assigned to a managed shop. Example: 3 shops, each with a named driver
     * and team leader, plus 4 active BA users, give 6 + 4 = 10.
     */
    private suspend fun countActiveBAsFromManagedVanShops(): Int {
        return try {
            if (managedVanShops.isEmpty()) return 0
            
            var totalActiveBAs = 0
            
            // Count BAs from VanShop documents (driver, teamLeader)
            for (vanShop in managedVanShops) {
                // One read per shop, awaited one after another, so the time grows with the number
                // of managed shops.
                val vanShopDoc = db.collection("VanShop")
                    .document(vanShop)
                    .get()
                    .await()
                
                if (vanShopDoc.exists()) {
                    // Count driver
                    val driver = vanShopDoc.get("driver") as? Map<String, Any>
                    val driverName = driver?.get("name") as? String
                    // Only a non-empty name counts, so a missing map, a non-map value or a map
                    // without a name adds nothing; the same holds for teamLeader.
                    if (!driverName.isNullOrEmpty()) {
                        totalActiveBAs++
                    }
                    
                    // Count team leader
                    val teamLeader = vanShopDoc.get("teamLeader") as? Map<String, Any>
                    val teamLeaderName = teamLeader?.get("name") as? String
                    if (!teamLeaderName.isNullOrEmpty()) {
                        totalActiveBAs++
                    }
                }
            }
            
            // Also count active BAs from the users collection, ten shops to a query
            val userDocs = managedVanShops.chunked(10).flatMap { chunk ->
                db.collection("users")
                    .whereIn("vanShop", chunk)
                    .whereEqualTo("accountStatus", "Active")
                    .get()
                    .await()
                    .documents
            }
            
            var userBACount = 0
            for (doc in userDocs) {
                val role = doc.getString("role") ?: ""
                val vanShop = doc.getString("vanShop") ?: ""
                // The role check is exact and case-sensitive; the vanShop check repeats the
                // whereIn filter on the client side.
                if (role == "BA" && managedVanShops.contains(vanShop)) {
                    userBACount++
                }
            }
            
            totalActiveBAs + userBACount
        } catch (e: Exception) {
            // On any failure, the count falls back to two per managed shop, for example 10 for 5
            // shops, and that number then drives both targets.
            Log.e("ManagerDashboard", "Error counting active BAs: ${e.message}")
            // Use default calculation when count fails
            managedVanShops.size * 2
        }
    }
    
    /**
     * Loads the manager's user document to get the managed shop list. An empty managerId or a
     * failure leaves managedVanShops as it was, so a refresh keeps the list from an earlier load.
     */
    private suspend fun loadManagedVanShops() {
        try {
            if (managerId.isEmpty()) return
            
            val userDoc = db.collection("users")
                .document(managerId)
                .get()
                .await()
            
            if (userDoc.exists()) {
                // A missing or non-list field yields an empty list, which later makes every loader
                // show empty figures.
                @Suppress("UNCHECKED_CAST")
                managedVanShops = userDoc.get("managedVanShops") as? List<String> ?: emptyList()
                
                // Update welcome message with manager's name
                val fullName = userDoc.getString("fullName") ?: "Manager"
                // Uses the fullName from Firestore in place of the name held in secure
                // preferences.
                runOnUiThread {
                    welcomeText.text = "Welcome, $fullName"
                }
            } else {
                // Use demo vanshops if the manager document doesn't exist
                managedVanShops = listOf("KCR 153U", "KCY 165K", "KDP 435H", "KDS 073R", "KDC 332K")
                runOnUiThread { welcomeText.text = "Welcome, $managerName (Test Mode)" }
            }
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "Error loading managed van shops: ${e.message}")
        }
    }
    
    /**
     * Counts this month's valid activations for the managed shops by quality status, using the
     * same month query and sync filter as loadDashboardStats.
     */
    private suspend fun loadQualityMetrics() {
        try {
            // Get current month range
            val monthStart = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            
            if (managedVanShops.isEmpty()) {
                qualityMetrics = QualityMetrics()
                return
            }

            val monthStartMillis = monthStart.timeInMillis

            // Include activations that have timestamp >= start of month.
            // Filter out failed or duplicate syncStatus client-side. Ten shops go to a query.
            val qualityDocs = managedVanShops.chunked(10).flatMap { chunk ->
                db.collection("scan_activations")
                    .whereIn("vanShop", chunk)
                    .whereGreaterThanOrEqualTo("timestamp", monthStartMillis)
                    .get()
                    .await()
                    .documents
            }

            val qualityActivations = qualityDocs.filter { doc ->
                val syncStatus = (doc.getString("syncStatus") ?: doc.getString("status") ?: "completed")
                !syncStatus.contains("failed") && !syncStatus.contains("duplicate")
            }
            val totalActivations = qualityActivations.size

            // Count quality, non-quality, flagged
            var qualityCount = 0
            var nonQualityCount = 0
            var flaggedCount = 0

            for (doc in qualityActivations) {
                // A missing qualityStatus reads as pending, and lowercasing lets values such as
                // Quality or FLAGGED match. Example: 10 activations with 5 quality, 2 non-quality,
                // 1 flagged and 2 pending give totalLines 10, while the three counts sum to 8.
                val qualityStatus = (doc.getString("qualityStatus") ?: "pending").lowercase()
                when (qualityStatus) {
                    "quality" -> qualityCount++
                    "non-quality" -> nonQualityCount++
                    "flagged" -> flaggedCount++
                    // For pending status, don't count as any category
                    // They'll be included in totalActivations but not in specific categories
                }
            }
            
            qualityMetrics = QualityMetrics(
                totalLines = totalActivations,
                qualityCount = qualityCount,
                nonQualityCount = nonQualityCount,
                flaggedCount = flaggedCount
            )
            
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "Error loading quality metrics: ${e.message}")
            // A failure resets all quality counts to the empty object rather than keeping earlier
            // ones.
            qualityMetrics = QualityMetrics()
        }
    }
    
    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            refreshDashboard()
        }
    }

    
    private fun refreshDashboard() {
        // The spinner stops in hideLoadingState, once the load has finished.
        swipeRefreshLayout.isRefreshing = true
        // loadDashboardData does not call showLoadingState, so the current figures stay on screen
        // under the spinner until the new ones replace them.
        loadDashboardData()
    }
    
    /**
     * Makes the dashboard visible again and removes every fragment the manager holds, each in its
     * own commit; those commits run asynchronously, not before this method returns.
     */
    private fun showDashboardFragment() {
        // Show the main dashboard content
        findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.VISIBLE
        
        // Remove any existing fragments
        supportFragmentManager.fragments.forEach { fragment ->
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }
    
    /**
     * Hides the dashboard and puts ManagerTeamsFragment into contentFrame, replacing any tab
     * fragment already there.
     */
    private fun showTeamsFragment() {
        try {
            // Hide the main dashboard content
            findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.GONE
            
            // Show Teams fragment
            val fragment = ManagerTeamsFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrame, fragment)
                .commit()
            
            // The flag is acted on in onResume, so the reload happens the next time the activity
            // resumes, not on switching tabs.
            shouldRefreshOnResume = true
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "\u274c Error showing Teams fragment: ${e.message}")
            Toast.makeText(this, "Error loading Teams tab", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Same steps as showTeamsFragment, with ManagerQualityFragment in contentFrame.
     */
    private fun showQualityFragment() {
        try {
            // Hide the main dashboard content
            findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.GONE
            
            // Show Quality fragment
            val fragment = ManagerQualityFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrame, fragment)
                .commit()
            
            shouldRefreshOnResume = true
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "\u274c Error showing Quality fragment: ${e.message}")
            Toast.makeText(this, "Error loading Quality tab", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Hides the whole scrollable dashboard, not just the numbers, until the load ends.
     */
    private fun showLoadingState() {
        loadingContainer.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }
    
    /**
     * Called after both success and failure; it also ends a spinner started by a swipe or the
     * refresh menu item.
     */
    private fun hideLoadingState() {
        loadingContainer.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = false
    }
    
    /**
     * Counts today's valid activations per managed shop and renders one row per shop. The window
     * here is inclusive at both ends, from 00:00:00.000 to 23:59:59.999 local time, unlike the
     * half-open window in loadDashboardStats.
     */
    private suspend fun loadVanShopBreakdown() {
        try {
            if (managedVanShops.isEmpty()) {
                runOnUiThread { showBreakdownEmptyState() }
                return
            }
            
            // Get today's date range
            val todayStart = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            
            val todayEnd = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
            
            // Query today's activations by van shop, ten shops to a query
            val activationDocs = managedVanShops.chunked(10).flatMap { chunk ->
                db.collection("scan_activations")
                    .whereIn("vanShop", chunk)
                    .whereGreaterThanOrEqualTo("timestamp", todayStart.timeInMillis)
                    .whereLessThanOrEqualTo("timestamp", todayEnd.timeInMillis)
                    .get()
                    .await()
                    .documents
            }
            // Same sync filter as the other loaders.
            val todayDocs = activationDocs.filter { doc ->
                val syncStatus = (doc.getString("syncStatus") ?: doc.getString("status") ?: "completed")
                !syncStatus.contains("failed") && !syncStatus.contains("duplicate")
            }
            
            // Group activations by van shop
            val activationCounts = mutableMapOf<String, Int>()
            
            for (doc in todayDocs) {
                // Documents without a vanShop are skipped. For example, three documents for shop A
                // and one for B give {A=3, B=1}.
                val vanShop = doc.getString("vanShop") ?: continue
                activationCounts[vanShop] = (activationCounts[vanShop] ?: 0) + 1
            }
            
            // Update UI on main thread
            runOnUiThread {
                // Rendering runs only after the counts are complete, so a partial map is never
                // drawn.
                updateVanShopBreakdownUI(activationCounts)
            }
            
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "Error loading van shop breakdown: ${e.message}")
            runOnUiThread { showBreakdownEmptyState() }
        }
    }
    
    /**
     * Formats the current date as the full weekday, full month name, two-digit day and four-digit
     * year in the device locale. Called from onCreate and on every onResume, so the header follows
     * a change of day.
     */
    private fun updateTodayDate() {
        val sdf = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
        val today = Calendar.getInstance()
        todayDateText.text = sdf.format(today.time)
    }
    
    /**
     * Update the van shop breakdown UI with activation counts
     */
    private fun updateVanShopBreakdownUI(activationCounts: Map<String, Int>) {
        breakdownLoadingContainer.visibility = View.GONE
        
        // An empty map means no managed shop had an activation today, so the empty state is shown
        // instead of a list of zeros.
        if (activationCounts.isEmpty()) {
            showBreakdownEmptyState()
            return
        }
        
        breakdownEmptyContainer.visibility = View.GONE
        vanShopItemsContainer.visibility = View.VISIBLE
        // Clearing first keeps rows from piling up across refreshes. Rows follow the order of
        // managedVanShops, and a shop missing from the map shows 0; for example, {A=3} with shops
        // [A, B] gives rows A 3 and B 0.
        vanShopItemsContainer.removeAllViews()
        
        // Create item for each van shop
        managedVanShops.forEach { vanShop ->
            val count = activationCounts[vanShop] ?: 0
            val itemView = createVanShopBreakdownItem(vanShop, count)
            vanShopItemsContainer.addView(itemView)
        }
    }
    
    /**
     * Create a van shop breakdown item
     */
    private fun createVanShopBreakdownItem(vanShop: String, count: Int): View {
        // Inflated without a parent; the caller adds the view to the container.
        val itemView = LayoutInflater.from(this).inflate(R.layout.item_van_shop_breakdown, null)
        
        val vanShopNameText = itemView.findViewById<TextView>(R.id.vanShopNameText)!!
        val activationCountText = itemView.findViewById<TextView>(R.id.activationCountText)!!
        
        // Get van shop with location
        lifecycleScope.launch {
            // A separate coroutine per row fills in the name, with one VanShop read each, so the
            // label keeps the layout's text until that read finishes.
            val vanShopWithLocation = getVanShopWithLocation(vanShop)
            runOnUiThread {
                vanShopNameText.text = vanShopWithLocation
            }
        }
        
        activationCountText.text = count.toString()
        
        return itemView
    }
    
    /**
     * Get van shop name with location from VanShop collection
     */
    private suspend fun getVanShopWithLocation(vanShop: String): String {
        // Appends the team leader's location when present, so shop A1 with location Town becomes
        // "A1 : Town". A missing document, map or location, or any error, returns the bare id.
        return try {
            val vanShopDoc = db.collection("VanShop")
                .document(vanShop)
                .get()
                .await()
            
            if (vanShopDoc.exists()) {
                val teamLeader = vanShopDoc.get("teamLeader") as? Map<String, Any>
                val location = teamLeader?.get("location") as? String ?: ""
                if (location.isNotEmpty()) "$vanShop : $location" else vanShop
            } else {
                vanShop
            }
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "Error getting van shop location: ${e.message}")
            vanShop
        }
    }

    /**
     * Update the dashboard UI with loaded stats
     */
    private fun updateDashboardUI() {
        todayActivationsText.text = managerStats.todayActivations.toString()
        todayTargetText.text = managerStats.todayTarget.toString()
        monthActivationsText.text = managerStats.monthActivations.toString()
        monthTargetText.text = managerStats.monthTarget.toString()
        activeBACountText.text = "${managerStats.activeBAs} Active BAs"
        
        // Update progress percentages
        val todayProgress = if (managerStats.todayTarget > 0) {
            (managerStats.todayActivations * 100 / managerStats.todayTarget)
        } else 0
        
        // Integer division truncates and can exceed 100: 45 of 60 gives 75%, 7 of 60 gives 11% and
        // 90 of 60 gives 150%. A zero target shows 0% instead of dividing by zero.
        val monthProgress = if (managerStats.monthTarget > 0) {
            (managerStats.monthActivations * 100 / managerStats.monthTarget)
        } else 0
        
        todayProgressText.text = "$todayProgress%"
        monthProgressText.text = "$monthProgress%"
    }
    
    /**
     * Helper method to show van shop breakdown empty state
     */
    private fun showBreakdownEmptyState() {
        breakdownLoadingContainer.visibility = View.GONE
        vanShopItemsContainer.visibility = View.GONE
        breakdownEmptyContainer.visibility = View.VISIBLE
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.manager_dashboard_menu, menu)
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home acts like the back button. Refresh goes through the same path as a swipe, so it
        // shows the spinner too.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_refresh -> {
                refreshDashboard()
                Toast.makeText(this, "Refreshing dashboard...", Toast.LENGTH_SHORT).show()
                true
            }
            R.id.action_logout -> {
                showLogoutDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logout runs only on Yes; No just closes the dialog.
     */
    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Logout")
        builder.setMessage("Are you sure you want to logout?")
        builder.setPositiveButton("Yes") { _, _ ->
            performLogout()
        }
        builder.setNegativeButton("No", null)
        builder.show()
    }
    
    /**
     * Clears every stored value, including role and ids, then starts login in a fresh task so back
     * cannot reach this screen.
     */
    private fun performLogout() {
        try {
            // Clear all secure preferences
            securePrefs.clearAllData()
            
            // Navigate back to login screen
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            Log.e("ManagerDashboard", "Error during logout: ${e.message}")
            Toast.makeText(this, "Error during logout", Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun onResume() {
        super.onResume()
        // The date header is redrawn on each resume. The reload runs only when the flag is set,
        // and the flag is cleared right after the reload starts.
        updateTodayDate()
        
        // Auto-refresh if we hid the dashboard and came back
        if (shouldRefreshOnResume) {
            refreshDashboard()
            shouldRefreshOnResume = false
        }
    }
    
    /**
     * Public method to force refresh dashboard data
     */
    fun forceRefreshDashboard() {
        // Setting the flag before reloading means one more reload runs on the next onResume, in
        // addition to the immediate one.
        shouldRefreshOnResume = true
        refreshDashboard()
    }
}
