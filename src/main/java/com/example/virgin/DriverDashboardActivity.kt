/*
 * Shows a driver's home dashboard and lets only users whose stored role is DRIVER stay on it.
 * onCreate fills the header from secure preferences, then starts loadDashboardData, which runs
 * loadDriverInfo, loadDailyOperations and loadSimCardsActivated in that order on a background
 * coroutine before hiding the loading overlay. Those loaders read the users, VanShop, logbook,
 * fuel_receipts, expenses and scan_activations collections, total the values for the current
 * driver and van shop, and post text to the views through runOnUiThread. The bottom navigation and
 * options menu swap fragments into contentFrame and set shouldRefreshOnResume, so onResume reloads
 * the totals through refreshDashboard. Logout wipes secure storage and restarts at the login
 * screen.
 */
package com.example.virgin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.DailyOperations
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.JourneyTracking
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.service.SimActivationSyncService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Every view field below is lateinit and is set only in initializeViews, which onCreate calls
 * after setContentView; any method that touches a view before that throws
 * UninitializedPropertyAccessException.
 */
class DriverDashboardActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate only after the role check passes, so every loader relies on that check
     * having succeeded first.
     */
    private lateinit var db: FirebaseFirestore

    // UI Components
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var welcomeText: TextView
    private lateinit var vanShopText: TextView
    private lateinit var todayDateText: TextView
    /**
     * Overlay shown by showLoadingState and hidden by hideLoadingState once a load finishes or
     * fails.
     */
    private lateinit var loadingContainer: View

    // Daily Operations TextViews
    private lateinit var yesterdayMileageText: TextView
    /**
     * Holds the sum of logbook totalDistance over the weekly date range; the month views below
     * hold 30-day sums of logbook distance, fuel_receipts fuelAmount and expenses expenseAmount.
     */
    private lateinit var weekMileageText: TextView
    private lateinit var monthMileageText: TextView
    private lateinit var monthFuelCostText: TextView
    private lateinit var monthExpensesText: TextView
    /**
     * Shows today's activation count, taken either from the cache or from scan_activations in
     * loadSimCardsActivated.
     */
    private lateinit var simCardsActivatedText: TextView
    
    // Secure preferences for driver data
    private lateinit var securePrefs: SecurePreferencesManager

    // Driver info (from secure storage)
    var driverId: String = ""
    /**
     * Seeded from secure preferences in onCreate, then overwritten from the users document by
     * loadDriverInfo on a background thread.
     */
    var driverName: String = ""
    var vanShop: String = ""
    /**
     * Written only by loadVanShopDetails from the driver map of the VanShop document; it stays
     * empty when that document or map is missing.
     */
    private var licenceNumber: String = ""
    
    private var dailyOperations = DailyOperations()
    private var journeyTracking = JourneyTracking()

    /**
     * Must run after setContentView, because findViewById searches the inflated
     * activity_driver_dashboard layout.
     */
    private fun initializeViews() {
        // The !! makes a missing id fail here with a NullPointerException instead of failing later
        // on first use of the view.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)!!
        welcomeText = findViewById(R.id.welcomeText)!!
        vanShopText = findViewById(R.id.vanShopText)!!
        todayDateText = findViewById(R.id.todayDateText)!!
        loadingContainer = findViewById(R.id.loadingContainer)!!
        
        // Daily Operations TextViews
        yesterdayMileageText = findViewById(R.id.yesterdayMileageText)!!
        weekMileageText = findViewById(R.id.weekMileageText)!!
        monthMileageText = findViewById(R.id.monthMileageText)!!
        monthFuelCostText = findViewById(R.id.monthFuelCostText)!!
        monthExpensesText = findViewById(R.id.monthExpensesText)!!
        simCardsActivatedText = findViewById(R.id.simCardsActivatedText)!!
        
        // Setup SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener {
            // Refresh data when user swipes down
            loadDashboardData()
        }
    }

    /**
     * The role check runs before setContentView so that a denied user never inflates the dashboard
     * or starts any Firestore work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Check if user has Driver role - restrict access
        val securePrefs = SecurePreferencesManager(this)
        // A missing role falls back to a value other than DRIVER, so a user with no stored role is
        // denied; uppercase makes the match case-insensitive, so a stored "driver" passes.
        val userRole = securePrefs.getUserRole()?.uppercase() ?: "BA"
        
        if (userRole != "DRIVER") {
            // Access denied - show message and redirect
            Toast.makeText(this, "Access denied. Only Drivers can access this dashboard.", Toast.LENGTH_LONG).show()
            val intent = Intent(this, MainTabActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back from
            // MainTabActivity cannot return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            // Returning here skips setContentView and initializeViews, so no view field is set on
            // this path.
            return
        }
        
        // The layout must be set before initializeViews runs; otherwise each findViewById returns
        // null and the !! throws.
        setContentView(R.layout.activity_driver_dashboard)

        // Initialize Firestore
        db = FirebaseFirestore.getInstance()

        // Keep the secure preferences manager
        this.securePrefs = securePrefs
        
        // Setup toolbar
        supportActionBar?.apply {
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which treats it
            // as a back press.
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            // An empty title leaves the toolbar blank, so the welcome text carries the heading.
            title = ""
        }
        
        // Initialize views
        initializeViews()
        
        // Show loading state
        showLoadingState()
        
        // Set welcome message immediately (non-blocking)
        driverName = securePrefs.getUserFullName() ?: "Driver"
        // vanShop is only stored here; vanShopText stays unset until loadDriverInfo writes it.
        vanShop = securePrefs.getVanShop() ?: ""

        // onCreate already runs on the main thread, where runOnUiThread runs the block at once, so
        // the welcome line and date appear before any Firestore reply.
        runOnUiThread {
            welcomeText.text = "Welcome, $driverName!"
            updateTodayDate()
        }

        // Start periodic SIM activation sync
        SimActivationSyncService.startPeriodicSync(this)
        
        // Load dashboard data
        loadDashboardData()
        
        // Setup swipe refresh
        setupSwipeRefresh()
        
        // Setup bottom navigation
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!
        // Returning true marks the tapped item as selected; false for an unknown id leaves the
        // current selection unchanged.
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    showHomeFragment()
                    true
                }
                R.id.nav_logbook -> {
                    showLogbookFragment()
                    true
                }
                R.id.nav_fuel -> {
                    showFuelFragment()
                    true
                }
                R.id.nav_expenses -> {
                    showExpensesFragment()
                    true
                }
                else -> false
            }
        }

        // Show default tab
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the FragmentManager restores whatever
            // fragment was in contentFrame, and forcing home here would replace it.
            bottomNav.selectedItemId = R.id.nav_home
            showHomeFragment()
        }
    }
    
    /**
     * Returning true makes the inflated refresh, start key and logout items visible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.driver_dashboard_menu, menu)
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // refreshDashboard only launches a coroutine and returns, so this toast appears before
            // the new figures arrive.
            R.id.action_refresh -> {
                refreshDashboard()
                Toast.makeText(this, "Refreshing dashboard...", Toast.LENGTH_SHORT).show()
                true
            }
            R.id.action_start_key -> {
                showStartKeyFragment()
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
     * The three loaders run one after another, and each catches its own Firestore errors. The
     * outer catch therefore mostly sees failures outside those try blocks, such as the getUserId
     * read in loadDriverInfo. Either way the overlay is hidden.
     */
    private fun loadDashboardData() {
        // This work runs on the IO dispatcher, so every view change inside it goes through
        // runOnUiThread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loadDriverInfo()
                loadDailyOperations()
                loadSimCardsActivated()

                // Hide loading state on main thread
                runOnUiThread {
                    hideLoadingState()
                }
            } catch (e: Exception) {
                // Ensure loading state is hidden even on error
                runOnUiThread {
                    Toast.makeText(this@DriverDashboardActivity, "Error loading dashboard: ${e.message}", Toast.LENGTH_SHORT).show()
                    hideLoadingState()
                }
            }
        }
    }

    /**
     * Reads users/{driverId}, shows the name and van shop, and then calls loadVanShopDetails. It
     * falls back to the stored values when the document is absent or the read fails.
     */
    private suspend fun loadDriverInfo() {
        // Load from secure storage (instant)
        driverId = securePrefs.getUserId() ?: ""
        // Runs within the caller's coroutine, so the loading state is hidden only after the
        // driver's details are in.
        withContext(Dispatchers.IO) {
            try {
                // An empty driverId makes document("") throw; the catch below then shows the
                // stored name and van shop instead.
                val driverDoc = db.collection("users").document(driverId).get().await()
                if (driverDoc.exists()) {
                    // When the document exists but lacks a field, the value becomes an empty
                    // string and does not fall back to the stored value.
                    driverName = driverDoc.getString("fullName") ?: ""
                    vanShop = driverDoc.getString("vanShop") ?: ""

                    // Update welcome text and van shop on main thread
                    runOnUiThread {
                        welcomeText.text = "Welcome, $driverName!"
                        vanShopText.text = vanShop
                    }

                    // Load van shop details
                    loadVanShopDetails(vanShop)
                } else {
                    // Fallback to stored values
                    driverName = securePrefs.getUserFullName() ?: ""
                    vanShop = securePrefs.getVanShop() ?: ""

                    runOnUiThread {
                        welcomeText.text = "Welcome, $driverName!"
                        vanShopText.text = vanShop
                    }
                }
            } catch (e: Exception) {
                // Fallback to stored values in case of error
                driverName = securePrefs.getUserFullName() ?: ""
                vanShop = securePrefs.getVanShop() ?: ""
                runOnUiThread {
                    welcomeText.text = "Welcome, $driverName!"
                    vanShopText.text = vanShop
                }
            }
        }
    }
    
    /**
     * Dates are written as yyyy-MM-dd strings, whose text order matches calendar order, so the
     * range queries below can compare the date and expenseDate fields as strings.
     */
    private suspend fun loadDailyOperations() {
        try {
            val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
            val todayDate = dateFormat.format(java.util.Calendar.getInstance().time)

            // Calculate yesterday's date
            val yesterdayCal = java.util.Calendar.getInstance()
            // Calendar.add carries into larger fields, so on the first day of a year this yields
            // the last day of the previous year.
            yesterdayCal.add(java.util.Calendar.DAY_OF_YEAR, -1)
            val yesterdayDate = dateFormat.format(yesterdayCal.time)

            // Get current driver ID and van shop
            val driverId = securePrefs.getUserId() ?: "99887766"
            val currentVanShop = securePrefs.getVanShop() ?: "KDT 927W"

            Log.d("DriverDashboard", "Loading data for driverId: $driverId, vanShop: $currentVanShop")
            Log.d("DriverDashboard", "Today date: $todayDate")
            Log.d("DriverDashboard", "Yesterday date: $yesterdayDate")

            // Load today's logbook data
            val todayLogbook = db.collection("logbook")
                .whereEqualTo("driverId", driverId)
                .whereEqualTo("vanShop", currentVanShop)
                .whereEqualTo("date", todayDate)
                .limit(1)
                .get().await()
            Log.d("DriverDashboard", "Today logbook query found ${todayLogbook.size()} documents")

            // Only the first match counts: limit(1) means a second logbook entry for the same day
            // is never read.
            var todayMileage = 0L
            if (!todayLogbook.isEmpty) {
                val doc = todayLogbook.documents[0]
                Log.d("DriverDashboard", "Processing today logbook document: ${doc.id}")
                Log.d("DriverDashboard", "Today logbook document data: ${doc.data}")
                // getLong converts any stored number, so a double such as 12.7 becomes 12 and a
                // missing field gives 0. A non-numeric value makes getLong throw, which sends the
                // whole method to the catch block and shows all zeros.
                todayMileage = doc.getLong("totalDistance") ?: (doc.get("totalDistance") as? Number)?.toLong() ?: 0L
                val simsActivated = doc.getLong("simCardsActivated") ?: 0L
                Log.d("DriverDashboard", "Today data - Distance: $todayMileage, SIM Cards: $simsActivated")
            }

            // Load yesterday's logbook data
            val yesterdayLogbook = db.collection("logbook")
                .whereEqualTo("driverId", driverId)
                .whereEqualTo("vanShop", currentVanShop)
                .whereEqualTo("date", yesterdayDate)
                .limit(1)
                .get().await()
            Log.d("DriverDashboard", "Yesterday logbook query found ${yesterdayLogbook.size()} documents")

            var yesterdayMileage = 0L
            if (!yesterdayLogbook.isEmpty) {
                val doc = yesterdayLogbook.documents[0]
                yesterdayMileage = doc.getLong("totalDistance") ?: (doc.get("totalDistance") as? Number)?.toLong() ?: 0L
                val simsActivated = doc.getLong("simCardsActivated") ?: 0L
                Log.d("DriverDashboard", "Yesterday data - Distance: $yesterdayMileage, SIM Cards: $simsActivated")
            }

            // Load today's fuel data
            val todayFuelReceipts = db.collection("fuel_receipts")
                .whereEqualTo("driverId", driverId)
                .whereEqualTo("vanShop", currentVanShop)
                .whereEqualTo("date", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Today fuel query found ${todayFuelReceipts.size()} documents")

            // Every receipt for the day is summed, not just the first; for example, receipts of
            // 1500 and 2000 give 3500.
            var todayFuel = 0L
            for (doc in todayFuelReceipts.documents) {
                Log.d("DriverDashboard", "Processing fuel document: ${doc.id}")
                Log.d("DriverDashboard", "Fuel document data: ${doc.data}")
                val amount = doc.getLong("fuelAmount") ?: (doc.get("fuelAmount") as? Number)?.toLong() ?: 0L
                todayFuel += amount
                Log.d("DriverDashboard", "Today fuel receipt amount: $amount")
            }

            // Load today's expense data
            val todayExpenses = db.collection("expenses")
                .whereEqualTo("driverId", driverId)
                .whereEqualTo("vanShop", currentVanShop)
                .whereEqualTo("expenseDate", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Today expenses query found ${todayExpenses.size()} documents")

            // Expense documents are matched on expenseDate, while logbook and fuel documents use
            // date.
            var todayExpenseAmount = 0L
            for (doc in todayExpenses.documents) {
                Log.d("DriverDashboard", "Processing expense document: ${doc.id}")
                Log.d("DriverDashboard", "Expense document data: ${doc.data}")
                val amount = doc.getLong("expenseAmount") ?: (doc.get("expenseAmount") as? Number)?.toLong() ?: 0L
                todayExpenseAmount += amount
                Log.d("DriverDashboard", "Today expense amount: $amount")
            }

            // Load yesterday's fuel data
            val yesterdayFuelReceipts = db.collection("fuel_receipts")
                .whereEqualTo("driverId", driverId)
                .whereEqualTo("vanShop", currentVanShop)
                .whereEqualTo("date", yesterdayDate)
                .get().await()
            Log.d("DriverDashboard", "Yesterday fuel query found ${yesterdayFuelReceipts.size()} documents")

            var yesterdayFuel = 0L
            for (doc in yesterdayFuelReceipts.documents) {
                val amount = doc.getLong("fuelAmount") ?: (doc.get("fuelAmount") as? Number)?.toLong() ?: 0L
                yesterdayFuel += amount
                Log.d("DriverDashboard", "Yesterday fuel receipt amount: $amount")
            }

            // Load yesterday's expense data
            val yesterdayExpenses = db.collection("expenses")
                .whereEqualTo("driverId", driverId)
                .whereEqualTo("vanShop", currentVanShop)
                .whereEqualTo("expenseDate", yesterdayDate)
                .get().await()
            Log.d("DriverDashboard", "Yesterday expenses query found ${yesterdayExpenses.size()} documents")

            var yesterdayExpenseAmount = 0L
            for (doc in yesterdayExpenses.documents) {
                val amount = doc.getLong("expenseAmount") ?: (doc.get("expenseAmount") as? Number)?.toLong() ?: 0L
                yesterdayExpenseAmount += amount
                Log.d("DriverDashboard", "Yesterday expense amount: $amount")
            }

            // Load weekly logbook data (last 7 days) - Filter by driverId and vanShop
            // The calendar already points at yesterday, so this goes back 7 days from today
            yesterdayCal.add(java.util.Calendar.DAY_OF_YEAR, -6)
            // The calendar now sits seven days before today, so the inclusive range from
            // weekAgoDate to todayDate covers today plus the seven days before it.
            val weekAgoDate = dateFormat.format(yesterdayCal.time)
            Log.d("DriverDashboard", "Week ago date: $weekAgoDate")

            // Only the date range is applied on the server. driverId and vanShop are matched in
            // memory below, so this query downloads every driver's logbook entries in the range.
            val weekLogbook = db.collection("logbook")
                .whereGreaterThanOrEqualTo("date", weekAgoDate)
                .whereLessThanOrEqualTo("date", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Weekly logbook query found ${weekLogbook.size()} documents")

            // Filter for current driver and vanShop
            val weekLogbookFiltered = weekLogbook.documents.filter { doc ->
                doc.getString("driverId") == driverId && doc.getString("vanShop") == currentVanShop
            }
            // A document missing driverId or vanShop never matches, because getString returns null
            // and null is not equal to a string.
            Log.d("DriverDashboard", "Weekly logbook filtered to ${weekLogbookFiltered.size} documents for current driver")

            // Sums the distance over the filtered week, with the same number handling as the daily
            // reads.
            var weeklyMileage = 0L
            for (doc in weekLogbookFiltered) {
                val distance = doc.getLong("totalDistance") ?: (doc.get("totalDistance") as? Number)?.toLong() ?: 0L
                weeklyMileage += distance
                Log.d("DriverDashboard", "Weekly distance: $distance")
            }

            // Load weekly fuel data - Filter by driverId and vanShop
            val weekFuelReceipts = db.collection("fuel_receipts")
                .whereGreaterThanOrEqualTo("date", weekAgoDate)
                .whereLessThanOrEqualTo("date", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Weekly fuel query found ${weekFuelReceipts.size()} documents")

            val weekFuelFiltered = weekFuelReceipts.documents.filter { doc ->
                doc.getString("driverId") == driverId && doc.getString("vanShop") == currentVanShop
            }
            Log.d("DriverDashboard", "Weekly fuel filtered to ${weekFuelFiltered.size} documents for current driver")

            var weeklyFuel = 0L
            for (doc in weekFuelFiltered) {
                val amount = doc.getLong("fuelAmount") ?: (doc.get("fuelAmount") as? Number)?.toLong() ?: 0L
                weeklyFuel += amount
                Log.d("DriverDashboard", "Weekly fuel amount: $amount")
            }

            // Load weekly expense data - Filter by driverId and vanShop
            val weekExpenses = db.collection("expenses")
                .whereGreaterThanOrEqualTo("expenseDate", weekAgoDate)
                .whereLessThanOrEqualTo("expenseDate", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Weekly expenses query found ${weekExpenses.size()} documents")

            val weekExpensesFiltered = weekExpenses.documents.filter { doc ->
                doc.getString("driverId") == driverId && doc.getString("vanShop") == currentVanShop
            }
            Log.d("DriverDashboard", "Weekly expenses filtered to ${weekExpensesFiltered.size} documents for current driver")

            var weeklyExpenseAmount = 0L
            for (doc in weekExpensesFiltered) {
                val amount = doc.getLong("expenseAmount") ?: (doc.get("expenseAmount") as? Number)?.toLong() ?: 0L
                weeklyExpenseAmount += amount
                Log.d("DriverDashboard", "Weekly expense amount: $amount")
            }

            // Load monthly data (last 30 days) - Filter by driverId and vanShop
            // The calendar already points 7 days back, so this goes back 30 days from today
            yesterdayCal.add(java.util.Calendar.DAY_OF_YEAR, -23)
            // After the further 23 days, the calendar sits 30 days before today, so the monthly
            // range covers today plus the thirty days before it.
            val monthAgoDate = dateFormat.format(yesterdayCal.time)
            Log.d("DriverDashboard", "Month ago date: $monthAgoDate")

            // As with the weekly queries, filtering by driver and van shop happens in memory after
            // the whole date range is fetched.
            val monthLogbook = db.collection("logbook")
                .whereGreaterThanOrEqualTo("date", monthAgoDate)
                .whereLessThanOrEqualTo("date", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Monthly logbook query found ${monthLogbook.size()} documents")

            val monthLogbookFiltered = monthLogbook.documents.filter { doc ->
                doc.getString("driverId") == driverId && doc.getString("vanShop") == currentVanShop
            }
            Log.d("DriverDashboard", "Monthly logbook filtered to ${monthLogbookFiltered.size} documents for current driver")

            var monthlyMileage = 0L
            for (doc in monthLogbookFiltered) {
                val distance = doc.getLong("totalDistance") ?: (doc.get("totalDistance") as? Number)?.toLong() ?: 0L
                monthlyMileage += distance
                Log.d("DriverDashboard", "Monthly distance: $distance")
            }

            val monthFuelReceipts = db.collection("fuel_receipts")
                .whereGreaterThanOrEqualTo("date", monthAgoDate)
                .whereLessThanOrEqualTo("date", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Monthly fuel query found ${monthFuelReceipts.size()} documents")

            val monthFuelFiltered = monthFuelReceipts.documents.filter { doc ->
                doc.getString("driverId") == driverId && doc.getString("vanShop") == currentVanShop
            }
            Log.d("DriverDashboard", "Monthly fuel filtered to ${monthFuelFiltered.size} documents for current driver")

            var monthlyFuel = 0L
            for (doc in monthFuelFiltered) {
                val amount = doc.getLong("fuelAmount") ?: (doc.get("fuelAmount") as? Number)?.toLong() ?: 0L
                monthlyFuel += amount
                Log.d("DriverDashboard", "Monthly fuel amount: $amount")
            }

            val monthExpenses = db.collection("expenses")
                .whereGreaterThanOrEqualTo("expenseDate", monthAgoDate)
                .whereLessThanOrEqualTo("expenseDate", todayDate)
                .get().await()
            Log.d("DriverDashboard", "Monthly expenses query found ${monthExpenses.size()} documents")

            val monthExpensesFiltered = monthExpenses.documents.filter { doc ->
                doc.getString("driverId") == driverId && doc.getString("vanShop") == currentVanShop
            }
            Log.d("DriverDashboard", "Monthly expenses filtered to ${monthExpensesFiltered.size} documents for current driver")

            var monthlyExpenseAmount = 0L
            for (doc in monthExpensesFiltered) {
                val amount = doc.getLong("expenseAmount") ?: (doc.get("expenseAmount") as? Number)?.toLong() ?: 0L
                monthlyExpenseAmount += amount
                Log.d("DriverDashboard", "Monthly expense amount: $amount")
            }

            // Log final calculated values
            Log.d("DriverDashboard", "Final totals - Today: ${todayMileage}km, ${todayFuel}KSH, ${todayExpenseAmount}KSH")
            Log.d("DriverDashboard", "Final totals - Yesterday: ${yesterdayMileage}km, ${yesterdayFuel}KSH, ${yesterdayExpenseAmount}KSH")
            Log.d("DriverDashboard", "Final totals - Weekly: ${weeklyMileage}km, ${weeklyFuel}KSH, ${weeklyExpenseAmount}KSH")
            Log.d("DriverDashboard", "Final totals - Monthly: ${monthlyMileage}km, ${monthlyFuel}KSH, ${monthlyExpenseAmount}KSH")
            Log.d("DriverDashboard", "UI will display - Today Distance: ${todayMileage}km, Monthly Fuel: ${monthlyFuel}KSH, Monthly Expenses: ${monthlyExpenseAmount}KSH")

            // This coroutine runs on IO, so the totals are pushed to the views in one main-thread
            // block. The fuel and expense views get the 30-day sums with a KSH prefix.
            runOnUiThread {
                // Mileage displays
                yesterdayMileageText.text = "${todayMileage} km"
                weekMileageText.text = "${weeklyMileage} km"
                monthMileageText.text = "${monthlyMileage} km"

                // Fuel cost display (monthly)
                monthFuelCostText.text = "KSH ${monthlyFuel}"
                
                // Monthly expenses display
                monthExpensesText.text = "KSH ${monthlyExpenseAmount}"
            }

        } catch (e: Exception) {
            // Any single failed query drops every total computed so far, and all five views are
            // reset to zero.
            Log.e("DriverDashboard", "Error loading daily operations: ${e.message}")
            e.printStackTrace()
            // Set default values on error
            runOnUiThread {
                yesterdayMileageText.text = "0 km"
                weekMileageText.text = "0 km"
                monthMileageText.text = "0 km"

                monthFuelCostText.text = "KSH 0"
                monthExpensesText.text = "KSH 0"
            }
        }
    }
    
    /**
     * Reads the cache first and returns early on a hit, skipping Firestore entirely. On a miss it
     * counts today's scan_activations for this driver and van shop, then caches the count. The
     * cache entry is keyed by van shop alone.
     */
    private suspend fun loadSimCardsActivated() {
        try {
            // Use stored driver data
            val driverId = securePrefs.getUserId() ?: "99887766"
            val currentVanShop = securePrefs.getVanShop() ?: "KDT 927W"

            // Use Firestore caching manager
            val cacheManager = FirestoreCacheManager(this)

            // Try to get cached data first
            val cachedData = try {
                cacheManager.getCachedSimActivations(currentVanShop)
            } catch (cacheException: Exception) {
                // A failing cache read clears that van shop's entry and falls through to a fresh
                // query, so a bad entry does not block the count.
                Log.d("DriverDashboard", "Cache error, will fetch fresh data: ${cacheException.message}")
                // Clear problematic cache
                cacheManager.clearCache("sim_activations_${currentVanShop}")
                null
            }

            // A cache hit shows its todayCount and ends the method without touching Firestore.
            if (cachedData != null) {
                runOnUiThread {
                    simCardsActivatedText.text = "${cachedData.todayCount} cards"
                }
                return
            }

            // Calculate the start of today
            val todayStart = java.util.Calendar.getInstance().apply {
                set(java.util.Calendar.HOUR_OF_DAY, 0)
                set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0)
                set(java.util.Calendar.MILLISECOND, 0)
            }.timeInMillis

            // todayStart is local midnight in epoch milliseconds, built by zeroing hour, minute,
            // second and millisecond on the current time.
            Log.d("DriverDashboard", "Querying SIM activations for driverId: $driverId, vanShop: $currentVanShop")
            Log.d("DriverDashboard", "Today start timestamp: $todayStart")
            
            // The filter compares timestamp with a Long. Firestore range filters match only values
            // of the same type, so documents that store timestamp as a Firestore Timestamp are not
            // returned.
            val simSnapshot = db.collection("scan_activations")
                .whereGreaterThanOrEqualTo("timestamp", todayStart)
                .get().await()
            val totalDocs = simSnapshot.size()
            Log.d("DriverDashboard", "SIM activations query found $totalDocs documents")
            
            // Filter in memory for idNumber and vanShop
            val filteredDocs = simSnapshot.documents.filter { doc ->
                doc.getString("idNumber") == driverId && doc.getString("vanShop") == currentVanShop
            }
            // Activations are tied to the driver through the idNumber field rather than driverId,
            // and the van shop must also match.
            Log.d("DriverDashboard", "SIM activations filtered to ${filteredDocs.size} documents for current driver")
            // Debug: print a few sample docs
            if (filteredDocs.isNotEmpty()) {
                // Logs at most three matching documents; with two matches, only those two are
                // logged.
                for (i in 0 until minOf(3, filteredDocs.size)) {
                    Log.d("DriverDashboard", "Sample SIM activation document ${i+1}: ${filteredDocs[i].data}")
                }
            }
            // The count is the number of matching documents, not a sum of any field inside them.
            val todayActivations = filteredDocs.size
            
            // Cache the results
            try {
                // A failed cache write is only logged; the freshly counted value is still shown.
                cacheManager.cacheSimActivations(currentVanShop, todayActivations)
            } catch (cacheException: Exception) {
                Log.d("DriverDashboard", "Failed to cache SIM activations: ${cacheException.message}")
                // Continue without caching - not a critical error
            }

            runOnUiThread {
                simCardsActivatedText.text = "$todayActivations cards"
            }

        } catch (e: Exception) {
            Log.e("DriverDashboard", "Error loading SIM cards activated: ${e.message}")
            // Set default value on error
            runOnUiThread {
                simCardsActivatedText.text = "0 cards"
            }
        }
    }

    /**
     * Reads VanShop/{vanShopId} only to copy the licence number from its driver map; any failure
     * is logged and leaves licenceNumber as it was.
     */
    private suspend fun loadVanShopDetails(vanShopId: String) {
        try {
            val vanShopDoc = db.collection("VanShop")
                .document(vanShopId)
                .get()
                .await()

            if (vanShopDoc.exists()) {
                // A driver field that is absent or not a map gives null, and the licence number is
                // then left unchanged.
                val driverInfo = vanShopDoc.get("driver") as? Map<*, *>

                if (driverInfo != null) {
                    // Refresh VanShop specific data like licence
                    licenceNumber = driverInfo["licenceNumber"] as? String ?: ""
                }
            }
        } catch (e: Exception) {
            Log.e("DriverDashboard", "Error loading VanShop details: ${e.message}")
        }
    }
    
    /**
     * Requires initializeViews to have run. It replaces all six figures with a placeholder so
     * stale values are not shown during a reload.
     */
    private fun showLoadingState() {
        loadingContainer.visibility = android.view.View.VISIBLE
        yesterdayMileageText.text = "Loading..."
        weekMileageText.text = "Loading..."
        monthMileageText.text = "Loading..."
        monthFuelCostText.text = "Loading..."
        monthExpensesText.text = "Loading..."
        simCardsActivatedText.text = "Loading..."
    }
    
    /**
     * Only the overlay is hidden; the figure texts keep whatever the loaders last wrote.
     */
    private fun hideLoadingState() {
        loadingContainer.visibility = android.view.View.GONE
    }
    
    /**
     * Set by the tab and start-key switches and by forceRefreshDashboard; read and cleared only in
     * onResume.
     */
    private var shouldRefreshOnResume = false
    
    /**
     * Reloads now and also arms a second reload for the next onResume.
     */
    fun forceRefreshDashboard() {
        shouldRefreshOnResume = true
        refreshDashboard()
    }

    /**
     * Runs in lifecycleScope, so it is cancelled when the activity is destroyed. It starts on the
     * main thread: loadDriverInfo moves to IO, while the other two loaders suspend on their awaits
     * and do their in-memory filtering and summing on the main thread.
     */
    private fun refreshDashboard() {
        lifecycleScope.launch {
            try {
                showLoadingState()
                loadDriverInfo()
                loadDailyOperations()
                loadSimCardsActivated()
                hideLoadingState()
            } catch (e: Exception) {
                Toast.makeText(this@DriverDashboardActivity, "Error refreshing dashboard: ${e.message}", Toast.LENGTH_SHORT).show()
                hideLoadingState()
            } finally {
                // SwipeRefreshLayout keeps spinning until isRefreshing is cleared, so this runs
                // whether the reload succeeds or fails.
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
    
    /**
     * SwipeRefreshLayout keeps a single listener, so this replaces the one set in initializeViews,
     * and a swipe now runs refreshDashboard, which stops the spinner.
     */
    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            refreshDashboard()
        }
    }

    /**
     * The home content is hidden rather than removed, so its figures remain when the home tab is
     * shown again. The flag set below is read only in onResume, so the reload happens when the
     * activity next resumes, not when the home tab is chosen.
     */
    private fun showExpensesFragment() {
        // Hide Home fragment (SwipeRefreshLayout)
        swipeRefreshLayout.visibility = android.view.View.GONE
        
        // Add DriverExpensesFragment
        supportFragmentManager
            .beginTransaction()
            .replace(com.example.virgin.R.id.contentFrame, DriverExpensesFragment())
            .commit()
        
        // Set flag to refresh when returning to the dashboard
        shouldRefreshOnResume = true
    }

    /**
     * Same pattern as showExpensesFragment, but with DriverFuelFragment in contentFrame.
     */
    private fun showFuelFragment() {
        // Hide Home fragment (SwipeRefreshLayout)
        swipeRefreshLayout.visibility = android.view.View.GONE
        
        // Add DriverFuelFragment
        supportFragmentManager
            .beginTransaction()
            .replace(com.example.virgin.R.id.contentFrame, DriverFuelFragment())
            .commit()
        
        // Set flag to refresh when returning to the dashboard
        shouldRefreshOnResume = true
    }

    /**
     * Replaces contentFrame with an empty Fragment to clear any tab fragment. It neither reloads
     * the figures nor clears shouldRefreshOnResume.
     */
    private fun showHomeFragment() {
        // Show Home fragment (SwipeRefreshLayout)
        swipeRefreshLayout.visibility = android.view.View.VISIBLE
        
        // Remove any content fragments from contentFrame
        supportFragmentManager
            .beginTransaction()
            .replace(com.example.virgin.R.id.contentFrame, androidx.fragment.app.Fragment())
            .commit()
    }

    /**
     * Same pattern as the other tabs, but with DriverLogbookFragment in contentFrame.
     */
    private fun showLogbookFragment() {
        // Hide Home fragment (SwipeRefreshLayout)
        swipeRefreshLayout.visibility = android.view.View.GONE
        
        // Add DriverLogbookFragment
        supportFragmentManager
            .beginTransaction()
            .replace(com.example.virgin.R.id.contentFrame, DriverLogbookFragment())
            .commit()
        
        // Arms a reload for the next onResume.
        shouldRefreshOnResume = true
    }
    
    /**
     * Data is cleared only on Yes; No dismisses the dialog and changes nothing.
     */
    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Logout")
        builder.setMessage("Are you sure you want to logout?")
        builder.setPositiveButton("Yes") { _, _ ->
            // Clear all secure storage data including login credentials
            securePrefs.clearAllData()
            // Clearing the task means back cannot return to the dashboard after logout.
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
        builder.setNegativeButton("No", null)
        builder.show()
    }
    
    /**
     * Opened from the options menu rather than the bottom navigation, so the selected bottom tab
     * does not change while this fragment shows.
     */
    private fun showStartKeyFragment() {
        // Hide Home fragment (SwipeRefreshLayout)
        swipeRefreshLayout.visibility = android.view.View.GONE
        
        // Add Start Key Fragment
        supportFragmentManager
            .beginTransaction()
            .replace(com.example.virgin.R.id.contentFrame, DriverStartKeyFragment())
            .commit()
        
        shouldRefreshOnResume = true
    }
    
    /**
     * MMMM gives the full month name in the device locale.
     */
    private fun updateTodayDate() {
        val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
        val currentDate = Calendar.getInstance().time
        todayDateText.text = "Today's Date: ${dateFormat.format(currentDate)}"
    }
    
    /**
     * The date is refreshed on every resume, so it stays current when the activity returns after
     * midnight.
     */
    override fun onResume() {
        super.onResume()
        updateTodayDate()
        
        if (shouldRefreshOnResume) {
            refreshDashboard()
            // The flag is cleared right after the asynchronous refresh is launched, so only one
            // reload is queued per resume.
            shouldRefreshOnResume = false
        }
    }

}
