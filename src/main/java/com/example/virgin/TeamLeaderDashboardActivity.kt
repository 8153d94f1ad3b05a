/*
 * Shows a dashboard screen that only users whose stored role is TEAM_LEADER may open, built from
 * Firestore data about the Active BAs who share the leader's dealer code and normalized van/shop.
 * On create it shows cached profile text at once. One coroutine then loads financial settings,
 * team size, period statistics and per-BA rankings in that order. A second coroutine refreshes the
 * leader profile from the users collection at the same time. Swipe-to-refresh and the refresh menu
 * item rerun all loaders in sequence, and the bottom navigation swaps tab fragments into a content
 * frame while hiding or showing the dashboard.
 */
package com.example.virgin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.BAPerformance
import com.example.virgin.data.TodayActivation
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.utils.VanShopUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Calendar

/**
 * Every loader runs in lifecycleScope and catches its own exceptions, so a failed query only falls
 * back to zeros, placeholder text or cached values for its own part of the screen.
 */
class TeamLeaderDashboardActivity : AppCompatActivity() {
    
    private lateinit var securePrefs: SecurePreferencesManager
    /**
     * Assigned in onCreate only after the role check passes, so nothing that touches Firestore may
     * run on the access-denied path.
     */
    lateinit var db: FirebaseFirestore
    
    // UI Components
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var welcomeText: TextView
    private lateinit var vanShopText: TextView
    private lateinit var teamSizeText: TextView
    private lateinit var loadingContainer: View
    
    // Statistics
    private lateinit var todayActivations: TextView
    private lateinit var weekActivations: TextView
    private lateinit var monthActivations: TextView
    private lateinit var performanceScore: TextView
    
    // Performance Overview
    private lateinit var teamMembersRecyclerView: RecyclerView
    private lateinit var teamMembersAdapter: TeamMembersAdapter
    private lateinit var emptyTeamMessage: TextView
    
    // Team Leader Info
    private var teamLeaderId: String = ""
    private var teamLeaderName: String = ""
    /**
     * Can be overwritten by both loadFinancialSettings and loadTeamLeaderInfo, but the team
     * queries read the dealer code from secure preferences, not from this field.
     */
    private var dealerCode: String = ""
    private var vanShop: String = ""
    
    // Financial Settings
    private var financialSettings: Map<String, Any> = emptyMap()
    /**
     * Score weights used by loadTeamMembers: each quality line adds qualityLinePay, and each
     * non-quality or flagged line subtracts its penalty.
     */
    private var qualityLinePay: Double = 40.0
    private var nonQualityPenalty: Double = 150.0
    private var flaggedLinePenalty: Double = 1000.0
    private var baMonthlyTarget: Int = 300
    private var baDailyTarget: Int = 10
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Check role authorization
        val securePrefs = SecurePreferencesManager(this)
        // A missing role becomes "BA" and is denied, while uppercase() lets a stored "team_leader"
        // pass the check.
        val userRole = securePrefs.getUserRole()?.uppercase() ?: "BA"
        if (userRole != "TEAM_LEADER") {
            Toast.makeText(this, "Access denied. Only Team Leaders can access this dashboard.", Toast.LENGTH_LONG).show()
            val intent = Intent(this, MainTabActivity::class.java)
            // CLEAR_TASK with NEW_TASK replaces the whole back stack, so Back cannot return to
            // this dashboard; the early return skips setContentView, so none of the lateinit views
            // are ever touched.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            return
        }
        
        // The layout must be inflated before initializeViews, and initializeViews must run before
        // showLoadingState, because both read the lateinit view fields.
        setContentView(R.layout.activity_team_leader_dashboard)
        
        // Initialize Firebase
        db = FirebaseFirestore.getInstance()
        
        // Initialize secure preferences
        this.securePrefs = securePrefs
        
        // Setup toolbar
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        
        // Initialize UI components
        initializeViews()
        
        // Show loading state initially
        showLoadingState()
        
        // Show cached data immediately
        teamLeaderName = securePrefs.getUserFullName() ?: "Team Leader"
        // The cached values show up at once. loadTeamLeaderInfo later replaces them with database
        // values, and it normalizes vanShop only on the database path.
        dealerCode = securePrefs.getDealerCode() ?: ""
        vanShop = securePrefs.getVanShop() ?: ""
        
        // onCreate already runs on the main thread, so this block runs immediately rather than
        // being deferred.
        runOnUiThread {
            welcomeText.text = "Welcome, ${teamLeaderName}!"
            vanShopText.text = if (vanShop.isNotEmpty()) vanShop else "Loading van/shop..."
        }
        
        // Load dashboard data asynchronously
        loadDashboardData()
        
        // Update with fresh data from database
        lifecycleScope.launch {
            loadTeamLeaderInfo()
        }
        
        // Setup swipe-to-refresh
        setupSwipeRefresh()
        
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!
        bottomNav.setOnItemSelectedListener { item ->
            onNavigationItemSelected(item)
        }
        // Default to home
        if (savedInstanceState == null) {
            // Setting selectedItemId fires the listener, which already calls showHomeFragment, so
            // the explicit call runs the home transaction a second time. On recreation the
            // fragment manager keeps whatever tab fragment it restores.
            bottomNav.selectedItemId = R.id.nav_home
            showHomeFragment()
        }
    }
    
    private fun initializeViews() {
        // The !! turns a missing view id into an immediate NullPointerException here instead of a
        // later failure inside a loader.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)!!
        welcomeText = findViewById(R.id.welcomeText)!!
        vanShopText = findViewById(R.id.vanShopText)!!
        teamSizeText = findViewById(R.id.teamSizeText)!!
        loadingContainer = findViewById(R.id.loadingContainer)!!
        
        todayActivations = findViewById(R.id.todayActivations)!!
        weekActivations = findViewById(R.id.weekActivations)!!
        monthActivations = findViewById(R.id.monthActivations)!!
        performanceScore = findViewById(R.id.performanceScore)!!
        
        // Team members list
        teamMembersRecyclerView = findViewById(R.id.teamMembersRecyclerView)!!
        emptyTeamMessage = findViewById(R.id.emptyTeamMessage)!!
        
        // Initialize adapters
        teamMembersAdapter = TeamMembersAdapter(mutableListOf()) { baId ->
            showResetPinDialog(baId)
        }
        
        teamMembersRecyclerView.layoutManager = LinearLayoutManager(this)
        teamMembersRecyclerView.adapter = teamMembersAdapter
    }
    
    /**
     * The loaders are awaited strictly in this order. loadFinancialSettings must finish before
     * loadTeamMembers so the scores use the loaded pay and penalty values rather than the field
     * defaults. The loading container is hidden only after all four finish, including on failure,
     * since each one catches its own errors.
     */
    private fun loadDashboardData() {
        // Load financial settings first
        lifecycleScope.launch {
            loadFinancialSettings()
            loadTeamSize()
            loadTeamStatistics()
            loadTeamMembers()
            hideLoadingState()
        }
    }
    
    /**
     * Public and suspending, so callers must be inside a coroutine. Any absent or non-numeric
     * field falls back to its default individually: for example, a document with only
     * qualityLinePay = 50 gives 50.0 pay but keeps the 150.0, 1000.0, 300 and 10 defaults.
     */
    suspend fun loadFinancialSettings() {
        try {
            val settingsDoc = db.collection("financial_settings")
                .document("current")
                .get()
                .await()
            
            if (settingsDoc.exists()) {
                // Number covers both Long and Double values stored in Firestore, so a whole-number
                // pay stored as 40 still converts to 40.0.
                financialSettings = settingsDoc.data ?: emptyMap()
                dealerCode = financialSettings["dealerCode"] as? String ?: dealerCode
                qualityLinePay = (financialSettings["qualityLinePay"] as? Number)?.toDouble() ?: 40.0
                nonQualityPenalty = (financialSettings["nonQualityPenalty"] as? Number)?.toDouble() ?: 150.0
                flaggedLinePenalty = (financialSettings["flaggedLinePenalty"] as? Number)?.toDouble() ?: 1000.0
                baMonthlyTarget = (financialSettings["baMonthlyTarget"] as? Number)?.toInt() ?: 300
                baDailyTarget = (financialSettings["baDailyTarget"] as? Number)?.toInt() ?: 10
            } else {
                // Default values
                qualityLinePay = 40.0
                nonQualityPenalty = 150.0
                flaggedLinePenalty = 1000.0
                baMonthlyTarget = 300
                baDailyTarget = 10
            }
        } catch (e: Exception) {
            qualityLinePay = 40.0
            nonQualityPenalty = 150.0
            flaggedLinePenalty = 1000.0
            baMonthlyTarget = 300
            baDailyTarget = 10
        }
    }
    
    /**
     * Runs both from onCreate, concurrently with the dashboard loaders, and from refreshDashboard,
     * where it runs first. Whichever path it takes, it ends by rewriting the welcome and van/shop
     * text.
     */
    private suspend fun loadTeamLeaderInfo() {
        // An empty id from missing preferences makes document("") throw, which lands in the catch
        // block and falls back to the cached values.
        teamLeaderId = securePrefs.getUserId() ?: ""
        try {
            val userDoc = db.collection("users")
                .document(teamLeaderId)
                .get()
                .await()
            
            if (userDoc.exists()) {
                // Fields missing from the document become empty strings, not the cached values, so
                // a profile without fullName shows "Welcome, !".
                teamLeaderName = userDoc.getString("fullName") ?: ""
                dealerCode = userDoc.getString("dealerCode") ?: ""
                // Normalize vanShop to ensure consistency with BA's
                val rawVanShop = userDoc.getString("vanShop") ?: ""
                vanShop = VanShopUtils.normalizeVanShop(rawVanShop)
                
                // Every path in this method writes the same two texts; when the van/shop is empty,
                // "Van Shop not set" replaces the "Loading van/shop..." shown by onCreate.
                android.util.Log.d("TeamLeaderProfile", "Loaded from DB - Name: $teamLeaderName, VanShop: $vanShop, Raw: $rawVanShop")
                
                runOnUiThread {
                    showWelcomeTextAfterLoad()
                }
            } else {
                // Fallback to cached data
                teamLeaderName = securePrefs.getUserFullName() ?: ""
                dealerCode = securePrefs.getDealerCode() ?: ""
                vanShop = securePrefs.getVanShop() ?: ""
                
                android.util.Log.d("TeamLeaderProfile", "Document not found, using cache - Name: $teamLeaderName, VanShop: $vanShop")
                
                runOnUiThread {
                    showWelcomeTextAfterLoad()
                }
            }
        } catch (e: Exception) {
            // Fallback to cached data
            teamLeaderName = securePrefs.getUserFullName() ?: ""
            dealerCode = securePrefs.getDealerCode() ?: ""
            vanShop = securePrefs.getVanShop() ?: ""
            
            android.util.Log.e("TeamLeaderProfile", "Error loading team leader info: ${e.message}")
            
            runOnUiThread {
                // Show welcome with cached data
                showWelcomeTextLoaded()
            }
        }
    }
    
    private fun showWelcomeTextAfterLoad() {
        welcomeText.text = "Welcome, ${teamLeaderName}!"
        vanShopText.text = if (vanShop.isNotEmpty()) vanShop else "Van Shop not set"
    }
    
    private fun showWelcomeTextLoaded() {
        welcomeText.text = "Welcome, ${teamLeaderName}!"
        vanShopText.text = if (vanShop.isNotEmpty()) vanShop else "Van Shop not set"
    }
    
    /**
     * Builds the ranked list in several steps. First it finds the Active BAs matching the cached
     * dealer and normalized van/shop. For each BA it runs two further queries: this month's
     * activations and today's detailed activations. So n BAs cost 2n+1 round trips, made one after
     * another. It also runs again after a successful PIN reset.
     */
    suspend fun loadTeamMembers() {
        try {
            val currentDealer = securePrefs.getDealerCode() ?: ""
            val currentVanShop = securePrefs.getVanShop() ?: ""
            
            // Normalize vanShop to ensure consistency
            val normalizedVanShop = VanShopUtils.normalizeVanShop(currentVanShop)
            
            // Get BAs from same dealer and VanShop
            val baUsers = db.collection("users")
                .whereEqualTo("role", "BA")
                .whereEqualTo("dealerCode", currentDealer)
                .whereEqualTo("vanShop", normalizedVanShop)
                .whereEqualTo("accountStatus", "Active") // Filter for active BAs only
                .get()
                .await()
            
            // Local midnight on the first day of the current month, as epoch milliseconds,
            // compared against the numeric timestamp field of each activation.
            val currentMonthStart = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            
            // Calculate performance for each BA
            val baPerformances = mutableListOf<BAPerformance>()
            
            // Here the BA's Firestore document id is what gets matched against the activation's
            // idNumber field, unlike loadTeamStatistics, which reads an idNumber field from the
            // user document.
            for (baDoc in baUsers.documents) {
                val baId = baDoc.id
                val baName = baDoc.getString("fullName") ?: ""
                val phoneNumber = baDoc.getString("phoneNumber") ?: ""
                
                // Get BA's activations this month
                val activations = db.collection("scan_activations")
                    .whereEqualTo("idNumber", baId)
                    .whereGreaterThanOrEqualTo("timestamp", currentMonthStart)
                    .get()
                    .await()
                
                // Calculate quality line ratio
                val totalActivations = activations.size()
                // qualityStatus wins when present and reviewStatus is read only when it is absent.
                // Matching ignores case, and lines with any other status, such as Pending, count
                // toward the total but toward none of the three buckets.
                val qualityCount = activations.documents.count { doc ->
                    val qualityStatus = doc.getString("qualityStatus") ?: doc.getString("reviewStatus") ?: ""
                    qualityStatus.equals("Quality", ignoreCase = true)
                }
                
                val nonQualityCount = activations.documents.count { doc ->
                    val qualityStatus = doc.getString("qualityStatus") ?: doc.getString("reviewStatus") ?: ""
                    qualityStatus.equals("Non-Quality", ignoreCase = true)
                }
                
                val flaggedCount = activations.documents.count { doc ->
                    val qualityStatus = doc.getString("qualityStatus") ?: doc.getString("reviewStatus") ?: ""
                    qualityStatus.equals("Flagged", ignoreCase = true)
                }
                
                // Integer percentage rounded down: 7 quality out of 9 gives 700 / 9 = 77, and a BA
                // with no activations gets 0 rather than dividing by zero.
                val qualityLineRatio = if (totalActivations > 0) {
                    (qualityCount * 100) / totalActivations
                } else 0
                
                // Calculate performance score
                val qualitySalary = qualityLinePay * qualityCount
                val nonQualityPenaltyTotal = nonQualityPenalty * nonQualityCount
                val flaggedPenalty = flaggedLinePenalty * flaggedCount
                // Can go negative: with the defaults, 12 quality, 2 non-quality and 1 flagged line
                // give 480 - (300 + 1000) = -820.
                val performanceScore = qualitySalary - (nonQualityPenaltyTotal + flaggedPenalty)
                
                // Get today's activations for this BA
                val todayData = getTodayActivationsForBA(baId)
                
                baPerformances.add(
                    BAPerformance(
                        baName = baName,
                        baPhone = phoneNumber,
                        baId = baId,
                        totalActivations = totalActivations,
                        qualityScore = qualityLineRatio,
                        totalCommission = performanceScore,
                        rank = 0, // Will be set after sorting
                        todayActivations = todayData.first, // Count of today's activations
                        todaySerials = todayData.second, // SIM serial numbers
                        todayActivationDetails = todayData.third // Detailed activation data
                    )
                )
            }
            
            // Sort by performance score (highest first) and assign ranks
            baPerformances.sortByDescending { it.totalCommission }
            baPerformances.forEachIndexed { index, baPerformance ->
                baPerformance.rank = index + 1
            }
            
            // Update RecyclerView on main thread
            runOnUiThread {
                updateTeamMembers(baPerformances)
            }
            
        } catch (e: Exception) {
            // Show error message
            runOnUiThread {
                // On failure the list is hidden and the empty message shown, but the adapter keeps
                // whatever rows it held before.
                loadTeamMembersEmpty()
            }
        }
    }
    
    private fun loadTeamMembersEmpty() {
        teamMembersRecyclerView.visibility = View.GONE
        emptyTeamMessage.visibility = View.VISIBLE
    }
    
    private fun updateTeamMembers(teamMembers: List<BAPerformance>) {
        if (teamMembers.isEmpty()) {
            teamMembersRecyclerView.visibility = View.GONE
            emptyTeamMessage.visibility = View.VISIBLE
        } else {
            teamMembersRecyclerView.visibility = View.VISIBLE
            emptyTeamMessage.visibility = View.GONE
            // The adapter receives data only when there is at least one member; an empty result
            // only toggles visibility and leaves the previous rows inside the hidden list.
            teamMembersAdapter.updateTeamMembers(teamMembers)
        }
    }
    
    /**
     * Runs the same Active-BA query as loadTeamMembers and loadTeamStatistics, and uses only the
     * document count.
     */
    suspend fun loadTeamSize() {
        try {
            val currentDealer = securePrefs.getDealerCode() ?: ""
            val currentVanShop = securePrefs.getVanShop() ?: ""
            
            // Normalize vanShop to ensure consistency
            val normalizedVanShop = VanShopUtils.normalizeVanShop(currentVanShop)
            
            // Get all Active BAs in the same dealer and Van Shop
            val baUsers = db.collection("users")
                .whereEqualTo("role", "BA")
                .whereEqualTo("dealerCode", currentDealer)
                .whereEqualTo("vanShop", normalizedVanShop)
                .whereEqualTo("accountStatus", "Active")
                .get()
                .await()
            
            val teamCount = baUsers.size()
            
            runOnUiThread {
                updateTeamSizeText(teamCount)
            }
        } catch (e: Exception) {
            runOnUiThread {
                showTeamSizeUnavailable()
            }
        }
    }
    
    private fun updateTeamSizeText(teamSize: Int) {
        // Singular only for exactly one: 1 gives "1 Active BA", while 0 and 5 give "0 Active BAs"
        // and "5 Active BAs".
        teamSizeText.text = "$teamSize Active BA${if (teamSize == 1) "" else "s"}"
    }
    
    private fun showTeamSizeUnavailable() {
        teamSizeText.text = "Team size unavailable"
    }
    
    /**
     * Reads the idNumber field of each matching user document and counts activations since local
     * midnight today, since Monday of this week and since the first of this month. It also gets
     * the month's quality share as a whole-number percentage. Each period queries activations in
     * chunks of IDs, so the total number of queries is four times the number of chunks.
     */
    suspend fun loadTeamStatistics() {
        try {
            val currentDealer = securePrefs.getDealerCode() ?: ""
            val currentVanShop = securePrefs.getVanShop() ?: ""
            
            // Normalize vanShop to ensure consistency
            val normalizedVanShop = VanShopUtils.normalizeVanShop(currentVanShop)
            
            val teamBAs = db.collection("users")
                .whereEqualTo("role", "BA")
                .whereEqualTo("dealerCode", currentDealer)
                .whereEqualTo("vanShop", normalizedVanShop)
                .whereEqualTo("accountStatus", "Active")
                .get()
                .await()
            
            // mapNotNull drops users without an idNumber field, so a team made up only of such
            // users reaches the zero branch below even though loadTeamSize still counts them.
            val baIds = teamBAs.documents.mapNotNull { it.getString("idNumber") }
            
            if (baIds.isEmpty()) {
                runOnUiThread {
                    resetStatisticsToZero()
                }
                // Returning here skips all activation queries; the caller goes on to
                // loadTeamMembers.
                return
            }
            
            // Calculate time periods
            val todayStart = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            
            // firstDayOfWeek must be set before DAY_OF_WEEK so Calendar resolves Monday within a
            // Monday-first week: on a Sunday this moves back six days instead of forward one.
            val weekStart = Calendar.getInstance().apply {
                // Week starts on Monday regardless of locale
                firstDayOfWeek = Calendar.MONDAY
                set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            
            val monthStart = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            
            // Query activations for today in batches of 10 IDs
            var todayActivations = 0
            // chunked(10) splits 23 IDs into chunks of 10, 10 and 3, so each period runs three
            // queries whose sizes are summed. The chunks never overlap, so no activation is
            // counted twice.
            val todayBatches = baIds.chunked(10)
            for (batch in todayBatches) {
                val todaySnapshot = db.collection("scan_activations")
                    .whereIn("idNumber", batch)
                    .whereGreaterThanOrEqualTo("timestamp", todayStart)
                    .get()
                    .await()
                todayActivations += todaySnapshot.size()
            }
            
            // Query activations for this week in batches of 10 IDs
            var weekActivations = 0
            val weekBatches = baIds.chunked(10)
            for (batch in weekBatches) {
                val weekSnapshot = db.collection("scan_activations")
                    .whereIn("idNumber", batch)
                    .whereGreaterThanOrEqualTo("timestamp", weekStart)
                    .get()
                    .await()
                weekActivations += weekSnapshot.size()
            }
            
            // Query activations for this month in batches of 10 IDs
            var monthActivations = 0
            val monthBatches = baIds.chunked(10)
            for (batch in monthBatches) {
                val monthSnapshot = db.collection("scan_activations")
                    .whereIn("idNumber", batch)
                    .whereGreaterThanOrEqualTo("timestamp", monthStart)
                    .get()
                    .await()
                monthActivations += monthSnapshot.size()
            }
            
            // Count this month's quality activations in batches of 10 IDs
            var qualityActivations = 0
            // Repeats the month query for each chunk and counts, on the client, only documents
            // whose status (qualityStatus, else reviewStatus) equals "Quality" ignoring case.
            val qualityBatches = baIds.chunked(10)
            for (batch in qualityBatches) {
                val qualitySnapshot = db.collection("scan_activations")
                    .whereIn("idNumber", batch)
                    .whereGreaterThanOrEqualTo("timestamp", monthStart)
                    .get()
                    .await()
                qualityActivations += qualitySnapshot.documents.count { doc ->
                    val qualityStatus = doc.getString("qualityStatus") ?: doc.getString("reviewStatus") ?: ""
                    qualityStatus.equals("Quality", ignoreCase = true)
                }
            }
            
            // Calculate performance score percentage
            val performanceScore = if (monthActivations > 0) {
                (qualityActivations * 100) / monthActivations
            } else {
                0
            }
            
            runOnUiThread {
                showStatistics(todayActivations, weekActivations, monthActivations, performanceScore)
            }
            
        } catch (e: Exception) {
            runOnUiThread {
                resetStatisticsDisplay()
            }
        }
    }
    
    /**
     * Returns today's count, the SIM serials, and one detail object per parsed document, for a
     * single BA. Any failure of the query itself yields 0 with two empty lists, so one BA's error
     * does not drop the whole team list.
     */
    private suspend fun getTodayActivationsForBA(baId: String): Triple<Int, List<String>, List<TodayActivation>> {
        return try {
            val todayStart = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            
            // Starting from todayStart and adding one day gives next midnight even across month or
            // year ends, for example from 31 December to 1 January. The upper bound is excluded by
            // whereLessThan.
            val todayEnd = Calendar.getInstance().apply {
                timeInMillis = todayStart
                add(Calendar.DAY_OF_MONTH, 1) // Move to next day
            }.timeInMillis
            
            android.util.Log.d("TeamLeaderDashboard", "Getting today's activations for BA: $baId")
            android.util.Log.d("TeamLeaderDashboard", "Date range: $todayStart to $todayEnd")
            android.util.Log.d("TeamLeaderDashboard", "Start of day: ${java.util.Date(todayStart)}")
            android.util.Log.d("TeamLeaderDashboard", "End of day: ${java.util.Date(todayEnd)}")
            
            // Query today's activations for this specific BA
            val todaySnapshot = db.collection("scan_activations")
                .whereEqualTo("idNumber", baId)
                .whereGreaterThanOrEqualTo("timestamp", todayStart)
                .whereLessThan("timestamp", todayEnd)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .await()
            
            android.util.Log.d("TeamLeaderDashboard", "Found ${todaySnapshot.documents.size} activations for BA $baId")
            
            // The count includes every document returned, so it can be larger than the serial
            // list, which skips documents without a simSerial.
            val activationsCount = todaySnapshot.documents.size
            val simSerials = mutableListOf<String>()
            val todayActivations = mutableListOf<TodayActivation>()
            
            // Process the documents
            for (doc in todaySnapshot.documents) {
                val simSerial = doc.getString("simSerial")
                if (simSerial != null) {
                    simSerials.add(simSerial)
                }
                
                // Create TodayActivation object for detailed display
                try {
                    val activation = TodayActivation(
                        serial = doc.getString("simSerial") ?: "",
                        location = doc.getString("location") ?: doc.getString("marketArea") ?: "",
                        timestamp = doc.getLong("timestamp") ?: 0,
                        qualityStatus = doc.getString("qualityStatus") ?: doc.getString("reviewStatus") ?: "Pending",
                        customerName = doc.getString("customerName") ?: doc.getString("baName") ?: "",
                        customerPhone = doc.getString("customerPhone") ?: doc.getString("phoneNumber") ?: ""
                    )
                    todayActivations.add(activation)
                } catch (e: Exception) {
                    android.util.Log.e("TeamLeaderDashboard", "Error parsing activation document: ${e.message}")
                }
            }
            
            Triple(activationsCount, simSerials, todayActivations)
            
        } catch (e: Exception) {
            android.util.Log.e("TeamLeaderDashboard", "Error getting today's activations for BA $baId: ${e.message}")
            Triple(0, emptyList<String>(), emptyList<TodayActivation>())
        }
    }
    
    /**
     * Takes numbers already computed by loadTeamStatistics; performance is shown as a percentage,
     * for example 37 becomes "37%".
     */
    private fun showStatistics(today: Int, week: Int, month: Int, performance: Int) {
        todayActivations.text = today.toString()
        weekActivations.text = week.toString()
        monthActivations.text = month.toString()
        performanceScore.text = "$performance%"
    }
    
    private fun resetStatisticsToZero() {
        todayActivations.text = "0"
        weekActivations.text = "0"
        monthActivations.text = "0"
        performanceScore.text = "0%"
    }
    
    /**
     * Public and called at the end of both load sequences; nothing here stops the swipe spinner,
     * which refreshDashboard does in its finally block.
     */
    fun hideLoadingState() {
        loadingContainer.visibility = View.GONE
    }
    
    private fun resetStatisticsDisplay() {
        resetStatisticsToZero()
    }
    
    /**
     * Only a confirmed Reset triggers the Firestore write; Cancel dismisses the dialog without any
     * action.
     */
    private fun showResetPinDialog(baId: String) {
        AlertDialog.Builder(this)
            .setTitle("Reset PIN")
            .setMessage("Are you sure you want to reset this team member's PIN? They will need to set a new PIN on their next login.")
            .setPositiveButton("Reset") { _, _ ->
                confirmResetPin(baId)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    /**
     * The update fails if the BA's user document does not exist. In that case, as with any other
     * exception, the toast shows the error message and the team list is not reloaded.
     */
    private fun confirmResetPin(baId: String) {
        lifecycleScope.launch {
            try {
                // Update user document to reset PIN
                db.collection("users").document(baId)
                    .update(
                        "pinHash", "",
                        "pinResetAt", System.currentTimeMillis(),
                        "pinResetBy", FirebaseAuth.getInstance().currentUser?.uid ?: "",
                        "requiresPinSetup", true
                    )
                    .await()
                
                runOnUiThread {
                    AlertDialog.Builder(this@TeamLeaderDashboardActivity)
                        .setTitle("PIN Reset Successful")
                        .setMessage("Team member's PIN has been reset successfully.")
                        .setPositiveButton("OK", null)
                        .show()
                }
                
                // Refresh the team list to show the updated status
                loadTeamMembers()
                
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this@TeamLeaderDashboardActivity, "Failed to reset PIN: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
    
    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            refreshDashboard()
        }
    }
    
    /**
     * Unlike onCreate, this reloads the profile first and then everything else in one sequence.
     * The finally block always stops the spinner, which also makes this safe to call from the
     * refresh menu item, where no swipe started it.
     */
    private fun refreshDashboard() {
        // Refresh all components
        lifecycleScope.launch {
            try {
                // Show loading state
                showLoadingState()
                
                // Refresh all data
                loadTeamLeaderInfo()
                loadFinancialSettings()
                loadTeamSize()
                loadTeamStatistics()
                loadTeamMembers()
                
                // Hide loading state
                hideLoadingState()
                
            } catch (e: Exception) {
                // Each loader catches its own errors, so this toast only appears for exceptions
                // thrown outside them.
                Toast.makeText(this@TeamLeaderDashboardActivity, "Error refreshing dashboard: ${e.message}", Toast.LENGTH_SHORT).show()
                hideLoadingState()
            } finally {
                // Stop refreshing animation
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
    
    /**
     * Placeholders replace the previous numbers until the loaders write new values or zeros. The
     * team list itself is not cleared here.
     */
    private fun showLoadingState() {
        // Show loading container
        loadingContainer.visibility = View.VISIBLE
        
        // Set loading text for statistics cards
        todayActivations.text = "..."
        weekActivations.text = "..."
        monthActivations.text = "..."
        performanceScore.text = "..."
        
        teamSizeText.text = "Loading team size..."
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.team_leader_dashboard_menu, menu)
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation behaves exactly like the Back button.
                onBackPressed()
                return true
            }
            R.id.action_refresh -> {
                refreshDashboard()
                // The toast is shown right after the refresh coroutine starts, not after it
                // finishes.
                Toast.makeText(this, "Refreshing dashboard...", Toast.LENGTH_SHORT).show()
                return true
            }
            R.id.action_notice_board -> {
                val intent = Intent(this, TermsPrivacyActivity::class.java)
                // TermsPrivacyActivity receives the "notice_board" extra under the "fragment" key
                // to choose what it shows.
                intent.putExtra("fragment", "notice_board")
                startActivity(intent)
                return true
            }
            R.id.action_logout -> {
                showLogoutDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    
    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
            .setTitle("Logout")
            .setMessage("Are you sure you want to logout?")
            .setPositiveButton("Yes") { _, _ ->
                confirmLogout()
            }
            .setNegativeButton("No", null)
            .show()
    }
    
    /**
     * Credentials are cleared before navigating, and the cleared task means Back cannot return to
     * this screen after logout.
     */
    private fun confirmLogout() {
        // Clear secure credentials
        securePrefs.clearAllData()
        
        // Navigate to login
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Returning true lets the bottom bar mark the item as selected; an unknown id returns false
     * and leaves the selection unchanged.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.nav_home -> {
                showHomeFragment()
                true
            }
            R.id.nav_team -> {
                showTeamFragment()
                true
            }
            R.id.nav_requests -> {
                showRequestsFragment()
                true
            }
            R.id.nav_stock -> {
                showStockFragment()
                true
            }
            else -> false
        }
    }

    /**
     * Replacing the content frame with an empty Fragment removes whichever tab fragment was there,
     * while the dashboard itself is the swipe-refresh layout made visible again.
     */
    private fun showHomeFragment() {
        // Show the dashboard content (existing layout)
        findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, androidx.fragment.app.Fragment()) // Clear others
            .commit()
    }
    /**
     * The other three tabs hide the whole dashboard and put a new fragment instance in the content
     * frame each time they are selected.
     */
    private fun showTeamFragment() {
        // Hide dashboard content
        findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.GONE
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, TeamManagementFragment())
            .commit()
    }
    private fun showRequestsFragment() {
        // Hide dashboard content
        findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.GONE
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, TeamLeaderRequestsFragment())
            .commit()
    }
    private fun showStockFragment() {
        // Hide dashboard content
        findViewById<View>(R.id.swipeRefreshLayout)?.visibility = View.GONE
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, TeamLeaderStockFragment())
            .commit()
    }

    /**
     * Runs on every return to this screen, so the pending-request badge is refreshed after
     * visiting other activities as well as on first start.
     */
    override fun onResume() {
        super.onResume()
        updateRequestsBadge()
    }

    fun updateRequestsBadge() {
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!
        // The badge is created before the user id check, so with no stored id this method returns
        // with the badge left in its existing state.
        val badge = bottomNav.getOrCreateBadge(R.id.nav_requests)
        val teamLeaderId = securePrefs.getUserId() ?: return
        // The Task callbacks run on the main thread, so the badge can be changed directly without
        // runOnUiThread.
        db.collection("start_key_requests")
            .whereEqualTo("teamLeaderId", teamLeaderId)
            .whereEqualTo("status", "Pending")
            .get()
            .addOnSuccessListener { snapshot ->
                val count = snapshot.size()
                // A count of 0, and also a failed query, hides the badge instead of showing a
                // zero.
                if (count > 0) {
                    badge.isVisible = true
                    badge.number = count
                } else {
                    badge.isVisible = false
                }
            }
            .addOnFailureListener {
                badge.isVisible = false
            }
    }
}
