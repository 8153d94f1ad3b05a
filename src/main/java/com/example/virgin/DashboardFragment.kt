/*
 * Shows a field user's activation counts (today, pending, this month), their rank for the month
 * within their van shop, their account status and user and dealer details, plus an optional update
 * prompt. When the view is created it binds the views, starts an update check, attaches to an
 * activity-scoped DashboardViewModel and starts stats and user-info loads; onResume loads the
 * stats again, using MainTabActivity's shared data when that is marked fresh. Stats are synced
 * from Firestore into SimActivationRepository and then read back as counts. If that fails, they
 * come from the dashboard_stats_cache preferences and live repository flows. User details are
 * looked up in Firestore, held in userInfoCache and dealerInfoCache and copied to the user_cache
 * preferences, and swipe refresh is rate-limited through dashboard_refresh_prefs.
 */
package com.example.virgin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.security.SecureConfig
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.service.DataSyncService
import com.example.virgin.viewmodels.DashboardViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Every lateinit view is assigned in onViewCreated, through initializeViews or the banner lookups,
 * so any method that touches views before then would throw; most UI writers guard with isAdded and
 * swallow exceptions.
 */
class DashboardFragment : Fragment() {

    private lateinit var welcomeText: TextView
    private lateinit var statusText: TextView
    /**
     * The counter views are written by several independent loaders: the ViewModel observer,
     * loadDashboardStatsOptimized, the loadLocalStatsOnly collectors, the cache fallback and
     * loadFromSharedData. Whichever writes last is what the user sees. Being internal makes them
     * reachable from elsewhere in the module.
     */
    internal lateinit var todayActivations: TextView
    internal lateinit var pendingActivations: TextView
    internal lateinit var monthActivations: TextView
    internal lateinit var monthRanking: TextView

    // User info display views
    private lateinit var welcomeTextHeader: TextView
    /**
     * Shown only by updateUserInfoFromCache once a dealer name is known; every other user-info
     * path sets it to GONE.
     */
    private lateinit var userInfoContainer: LinearLayout
    private lateinit var userVanText: TextView
    private lateinit var userDealerText: TextView
    private lateinit var userDeviceImei: TextView

    // Loading state
    private lateinit var loadingContainer: View

    // The counters' collectors from the last loadLocalStatsOnly, cancelled when it runs again
    private var localStatsJob: Job? = null

    // Repository for local data
    internal lateinit var repository: SimActivationRepository

    // ViewModel
    private lateinit var dashboardViewModel: DashboardViewModel

    // Firebase instances
    private val db = FirebaseFirestore.getInstance()

    // Cache variables
    internal var cachedStats: FirestoreStats? = null
    private var cachedPending: Int? = null
    /**
     * Set after a successful month-rank query and shown at once on the next stats load before the
     * query reruns; forceRefreshDashboard clears it.
     */
    internal var cachedMonthRank: Int? = null
    /**
     * Reset to 0 by forceRefreshDashboard together with the other cached fields.
     */
    internal var lastStatsUpdate = 0L
    private val CACHE_DURATION = 300000L // 5 minutes for stats

    // Cache variables for user info
    private var userInfoCache: Map<String, Any?>? = null
    /**
     * Once non-null, loadDealerInfoOptimized returns it without reading preferences or Firestore
     * for as long as this fragment instance lives; updateUserInfoFromCache fills the header only
     * when it is non-null.
     */
    private var dealerInfoCache: String? = null

    // Offline mode state
    private lateinit var offlineBanner: View
    private lateinit var dashboardOfflineWarning: View
    /**
     * Assigned only in checkAndSetOfflineMode, which runs once per view creation, so it keeps that
     * value until the view is recreated; the swipe listener and forceRefreshDashboard read it.
     */
    private var isOffline = false

    // Local cache for instant load
    private val STATS_CACHE_PREFS = "dashboard_stats_cache"

    // Rate limiting keys
    private val PREFS_NAME = "dashboard_refresh_prefs"
    /**
     * Time of the last permitted swipe refresh, written by recordRefresh and used for the
     * 30-second cooldown.
     */
    private val KEY_LAST_REFRESH = "last_refresh_time"
    private val KEY_REFRESH_COUNT = "refresh_count"
    /**
     * Start of the current counting window; 0 means no window has been started yet.
     */
    private val KEY_REFRESH_WINDOW_START = "refresh_window_start"

    // Rate limit constants
    private val REFRESH_COOLDOWN_MILLIS = 30_000L
    /**
     * Together with the window below: at most one swipe refresh every 30 s, and at most 5 per
     * 10-minute window, counted from the check that opened the window.
     */
    private val MAX_REFRESHES = 5
    private val REFRESH_WINDOW_MILLIS = 10 * 60 * 1000L

    /**
     * Compares dot-separated numeric parts left to right and treats missing trailing parts as 0,
     * so "1.2" vs "1.2.0" is false and "1.2.10" vs "1.2.9" is true (10 > 9). Parts that are not
     * whole numbers are dropped by mapNotNull, so the later parts move one position left. Equal
     * versions return false.
     */
    internal fun isVersionNewer(latest: String, current: String): Boolean {
        val currentParts = current.split(".").mapNotNull { it.toIntOrNull() }
        val latestParts = latest.split(".").mapNotNull { it.toIntOrNull() }
        val maxLength = max(currentParts.size, latestParts.size)

        // The first position that differs decides the result; for "2.1" vs "2.0.5" position 0 ties
        // (2 = 2) and position 1 gives 1 > 0, so it returns true.
        for (i in 0 until maxLength) {
            val currentPart = currentParts.getOrElse(i) { 0 }
            val latestPart = latestParts.getOrElse(i) { 0 }
            if (latestPart > currentPart) return true
            if (latestPart < currentPart) return false
        }
        return false
    }

    /**
     * Uses requireContext, so it throws if the fragment is not attached.
     */
    private fun getPrefs() = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns whether a swipe refresh may run, plus the message to show when it may not. It only
     * reads the count and last time, apart from opening a new window; recordRefresh must be called
     * after a permitted refresh for the limits to take effect.
     */
    private fun canRefresh(): Pair<Boolean, String?> {
        val prefs = getPrefs()
        val now = System.currentTimeMillis()
        val lastRefresh = prefs.getLong(KEY_LAST_REFRESH, 0L)
        val refreshCount = prefs.getInt(KEY_REFRESH_COUNT, 0)
        val windowStart = prefs.getLong(KEY_REFRESH_WINDOW_START, 0L)

        // A new window opens when none is stored or the stored one is more than 10 minutes old. It
        // stores now and a count of 0, but refreshCount above was read before this write.
        val currentWindowStart = if (windowStart == 0L || now - windowStart > REFRESH_WINDOW_MILLIS) {
            prefs.edit().putLong(KEY_REFRESH_WINDOW_START, now).putInt(KEY_REFRESH_COUNT, 0).apply()
            now
        } else windowStart

        // The cooldown is checked before the window count. Example: last refresh 12 000 ms ago
        // gives (30 000 − 12 000) / 1000 = 18 seconds to wait.
        if (now - lastRefresh < REFRESH_COOLDOWN_MILLIS) {
            val remaining = ((REFRESH_COOLDOWN_MILLIS - (now - lastRefresh)) / 1000).toInt()
            return false to "Please wait $remaining seconds before refreshing again."
        }

        if (refreshCount >= MAX_REFRESHES) {
            // Whole minutes left in the window plus one. Example: a window opened 270 000 ms ago
            // gives (600 000 − 270 000) / 60 000 = 5, then + 1 = 6 minutes.
            val remainingMinutes = ((REFRESH_WINDOW_MILLIS - (now - currentWindowStart)) / 60_000 + 1).toInt()
            return false to "Refresh limit reached. Try again in $remainingMinutes minute(s)."
        }

        return true to null
    }

    /**
     * Stamps the refresh time and raises the count inside the current window. The swipe listener
     * calls it after canRefresh allows the refresh, and also when offline.
     */
    private fun recordRefresh() {
        val prefs = getPrefs()
        val now = System.currentTimeMillis()
        val refreshCount = prefs.getInt(KEY_REFRESH_COUNT, 0) + 1
        prefs.edit()
            .putLong(KEY_LAST_REFRESH, now)
            .putInt(KEY_REFRESH_COUNT, refreshCount)
            .apply()
    }

    /**
     * Needs offlineBanner and dashboardOfflineWarning to be assigned already, which is why
     * onViewCreated calls it only after looking them up. Both views follow the same network result
     * from StartKeyUtils.
     */
    private fun checkAndSetOfflineMode() {
        val context = requireContext()
        isOffline = !StartKeyUtils.isNetworkAvailable(context)
        if (isOffline) {
            offlineBanner.isVisible = true
            dashboardOfflineWarning.isVisible = true
        } else {
            offlineBanner.isVisible = false
            dashboardOfflineWarning.isVisible = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    /**
     * The order matters: the repository and views come first because the update check, the
     * observers and the loaders all use them. Both loads then start on lifecycleScope and run side
     * by side with the ViewModel refreshes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize repository and views
        repository = SimActivationRepository(requireContext())
        // Must run before checkForAppUpdate and observeViewModel, because both touch lateinit
        // views.
        initializeViews(view)
        checkForAppUpdate(view)

        startSyncService()

        // Initialize ViewModel with activity scope
        dashboardViewModel = ViewModelProvider(requireActivity()).get(DashboardViewModel::class.java).apply {
            // Runs on every view creation, on the same activity-scoped ViewModel instance.
            initializeRepository(requireContext())
        }

        // Observe ViewModel LiveData
        observeViewModel()

        // Offline mode support
        offlineBanner = view.findViewById(R.id.offline_banner)!!
        // These two views are looked up here rather than in initializeViews;
        // checkAndSetOfflineMode just below needs them.
        dashboardOfflineWarning = view.findViewById(R.id.dashboard_offline_warning)!!

        checkAndSetOfflineMode()

        // Load data with error handling
        showLoadingState()
        // The loading container stays visible until a loader or the ViewModel's isLoading=false
        // calls hideLoadingState.
        loadDataWithErrorHandling()

        // Load user info
        lifecycleScope.launch {
            // Runs alongside the stats load; it is a suspend call, so it needs its own coroutine.
            loadUserInfoOptimized()
        }

        // Use ViewModel for data loading
        val dataFresh = !dashboardViewModel.isDataStale()
        // The ViewModel is activity-scoped, so another fragment may already have fresh data.
        // Only stale data is forced to refetch.
        dashboardViewModel.refreshUserInfo(requireContext(), !dataFresh, isOffline)
        // forceRefresh is true only when the ViewModel reports stale data; isOffline is passed as
        // measured a few lines above.
        dashboardViewModel.refreshDashboardData(requireContext(), !dataFresh, isOffline)

        // The !! makes a layout without this id fail at view creation rather than on a later
        // swipe.
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.dashboard_swipe_refresh)!!
        swipeRefreshLayout.setOnRefreshListener {
            // Notify MainTabActivity to refresh shared data when swipe refresh is used
            val mainActivity = activity as? MainTabActivity
            // The shared-data refresh is requested before the rate check, so it happens even when
            // the swipe is then refused.
            mainActivity?.refreshSharedData()

            val (canRefresh, reason) = this.canRefresh()
            // When offline the limit is not applied and the refresh goes ahead anyway;
            // forceRefreshDashboard then reads only cached and local data.
            if (!canRefresh && !isOffline) {
                swipeRefreshLayout.isRefreshing = false
                Snackbar.make(requireView(), reason ?: "Unknown error", Snackbar.LENGTH_SHORT).show()
                return@setOnRefreshListener
            }

            // Recorded before loading starts, so a refresh that later fails still counts toward
            // the limit.
            recordRefresh()
            showLoadingState()
            lifecycleScope.launch {
                // forceRefreshDashboard only starts its loaders and returns, so this coroutine
                // finishes almost at once.
                forceRefreshDashboard()
            }

            dashboardViewModel.refreshUserInfo(requireContext(), true, isOffline)
            dashboardViewModel.refreshDashboardData(requireContext(), true, isOffline)
            // The swipe spinner stops at once; progress is shown through the loading container
            // instead.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    // Observe ViewModel LiveData
    private fun observeViewModel() {
        // Observe user info
        dashboardViewModel.userInfo.observe(viewLifecycleOwner) { userInfo ->
            if (isAdded && userInfo.fullName.isNotEmpty() && userInfoCache == null && isAdded) {
                // This branch writes welcomeText only while userInfoCache is still null, that is,
                // before loadUserInfoOptimized has succeeded; it reads the user_cache preferences
                // that that method writes.
                val prefs = requireActivity().getSharedPreferences("user_cache", Context.MODE_PRIVATE)
                val vanShop = prefs.getString("vanShop", "") ?: ""
                var phone = prefs.getString("phoneNumber", "") ?: ""
                // Falls back to the dealer code when no dealer name has been stored yet.
                val dealerName = prefs.getString("dealerName", userInfo.dealerCode) ?: userInfo.dealerCode
                // Show local format instead of the +254 country prefix
                if (phone.startsWith("+254")) {
                    // Example: "+2547XXXXXXXX" becomes "07XXXXXXXX"; substring(4) drops the plus
                    // sign and the three prefix digits.
                    phone = "0" + phone.substring(4)
                }
                // loadUserInfoOptimized later sets welcomeText to GONE, so this text may be
                // visible only briefly.
                welcomeText.text = "Welcome, ${userInfo.fullName}!\n📱 $phone\n🏪 $vanShop\n🏢 $dealerName"
            }
        }

        // Observe dashboard stats
        dashboardViewModel.dashboardStats.observe(viewLifecycleOwner) { stats ->
            if (stats.todayActivations >= 0 && stats.pendingActivations >= 0 && stats.monthActivations >= 0) {
                // If any of the three counts is negative, the whole emission is ignored and the
                // previous numbers stay on screen.
                updateStatsUI(stats.todayActivations, stats.pendingActivations, stats.monthActivations)
            }
        }

        // Observe loading state
        dashboardViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) showLoadingState() else hideLoadingState()
        }

        // Observe errors
        dashboardViewModel.error.observe(viewLifecycleOwner) { error ->
            if (!error.isNullOrEmpty()) {
                // The ViewModel's error text is not shown; any non-empty error gives the same
                // fixed message.
                Snackbar.make(requireView(), "Could not load your data. Please try again.", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each !! makes a missing id fail here at view creation. Without it, the failure would come
     * later as an uninitialized lateinit.
     */
    private fun initializeViews(view: View) {
        welcomeText = view.findViewById(R.id.welcome_text)!!
        statusText = view.findViewById(R.id.status_text)!!
        todayActivations = view.findViewById(R.id.today_activations)!!
        pendingActivations = view.findViewById(R.id.pending_activations)!!
        monthActivations = view.findViewById(R.id.month_activations)!!
        monthRanking = view.findViewById(R.id.month_ranking)!!

        // User info display views
        welcomeTextHeader = view.findViewById(R.id.welcome_text_header)!!
        userInfoContainer = view.findViewById(R.id.user_info_container)!!
        userVanText = view.findViewById(R.id.user_van_text)!!
        userDealerText = view.findViewById(R.id.user_dealer_text)!!
        userDeviceImei = view.findViewById(R.id.user_device_imei)!!

        // Loading container
        loadingContainer = view.findViewById(R.id.loading_container)!!
    }

    // Show loading state
    private fun showLoadingState() {
        // The try swallows failures such as views not yet assigned, so calls made before
        // initializeViews do nothing.
        if (!isAdded) return
        try {
            loadingContainer.visibility = View.VISIBLE
            todayActivations.text = "..."
            pendingActivations.text = "..."
            monthActivations.text = "..."
            // The rank shows "..." too, even though only some loaders later replace it.
            monthRanking.text = "..."
        } catch (e: Exception) {
            // Ignore
        }
    }

    // Hide loading state
    private fun hideLoadingState() {
        // Called by every stats path and by the ViewModel observer. Whichever caller runs first
        // hides the container.
        if (!isAdded) return
        try {
            loadingContainer.visibility = View.GONE
        } catch (e: Exception) {
            // Ignore
        }
    }

    // Error handling wrapper
    private fun loadDataWithErrorHandling() {
        // loadDashboardStatsOptimized returns as soon as it has launched its own coroutine, which
        // has its own fallback. This catch therefore covers only failures raised before that
        // launch.
        lifecycleScope.launch {
            try {
                loadDashboardStatsOptimized()
            } catch (e: Exception) {
                loadStatsFromCacheOrLocalDB()
            }
        }
    }

    // Load stats from the local stats cache, then from the local database
    private fun loadStatsFromCacheOrLocalDB() {
        // Paints the last saved counts and rank at once. It then starts live local-database
        // collectors that replace today, pending and month as the repository emits.
        if (!isAdded) return
        val prefs = requireActivity().getSharedPreferences(STATS_CACHE_PREFS, Context.MODE_PRIVATE)
        val today = prefs.getInt("today", -1)
        val month = prefs.getInt("month", -1)
        val pending = prefs.getInt("pending", -1)
        val monthRank = prefs.getInt("monthRank", -1)

        // -1 marks a missing key. saveStatsToCache writes all four keys together, so they are
        // expected to be all present or all absent.
        if (today != -1 && month != -1 && pending != -1 && monthRank != -1) {
            updateStatsUI(today, pending, month)
            updateSyncStatus(pending)
            monthRanking.text = monthRank.toString()
        }
        // Runs even when nothing was cached, so the counters still fill from the local database;
        // the rank is not refreshed here.
        loadLocalStatsOnly()
        hideLoadingState()
    }

    // Load local stats
    private fun loadLocalStatsOnly() {
        // Each collect keeps updating its TextView for as long as its flow emits, until the next
        // call replaces it or lifecycleScope ends. A failure in one counter does not stop the
        // others.
        localStatsJob?.cancel()
        // The new Job is a child of lifecycleScope's Job, so it ends with the fragment's
        // lifecycle. Cancelling it on the next call stops only these three collectors and leaves
        // other lifecycleScope work running.
        val statsJob = Job(lifecycleScope.coroutineContext[Job]).also { localStatsJob = it }
        lifecycleScope.launch(statsJob) {
            try {
                // collect never completes while the flow stays open, so each counter needs its own
                // coroutine; a single coroutine would never get past the first collect.
                repository.getTodayCount().collect {
                    todayActivations.text = it.toString()
                }
            } catch (e: Exception) {}
        }
        lifecycleScope.launch(statsJob) {
            try {
                repository.getPendingCount().collect {
                    pendingActivations.text = it.toString()
                }
            } catch (e: Exception) {}
        }
        lifecycleScope.launch(statsJob) {
            try {
                // The month start is computed once, when the collector launches.
                repository.getMonthlyCount(getStartOfMonth()).collect {
                    monthActivations.text = it.toString()
                }
            } catch (e: Exception) {}
        }
    }

    // Load dashboard stats
    private fun loadDashboardStatsOptimized() {
        // Steps, in order: start diagnostics, do the one-time cleanup, sync from Firestore, read
        // the local counts, paint them, then query the month rank in a child coroutine. Any
        // failure before the rank query falls back to loadStatsFromCacheOrLocalDB.
        lifecycleScope.launch {
            try {
                // Launches its own coroutine and only logs, so it does not delay the load.
                runDiagnostics()

                // Clear local data once per session
                val sharedPrefs = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // An empty idNumber skips the cleanup but not the Firestore sync below, which then
                // receives "".
                val currentUserId = sharedPrefs.getString("idNumber", "") ?: ""
                val alreadySyncedThisSession = sharedPrefs.getBoolean("has_synced_this_session", false)

                // This file only sets has_synced_this_session. The cleanup runs when an idNumber
                // is stored and the flag is absent or false.
                if (currentUserId.isNotEmpty() && !alreadySyncedThisSession) {
                    Log.d("DashboardFragment", "🔄 Starting complete data cleanup and sync...")

                    // Clear old local data
                    DataSyncService.cleanupLocalDatabase(requireContext(), currentUserId)

                    // Mark as synced for this session
                    sharedPrefs.edit()
                        .putBoolean("has_synced_this_session", true)
                        .apply()

                    Log.d("DashboardFragment", "✅ Marked as synced for this session")
                } else if (alreadySyncedThisSession) {
                    Log.d("DashboardFragment", "⏭️ Already synced this session, skipping sync")
                }

                // Sync fresh data from Firestore, awaited so that the counts read below include it
                run {
                    // Runs on every call, independent of the session flag; a failed sync (success
                    // false) is not logged and the local counts are still read.
                    val syncResult = DataSyncService.syncRecentDataFromFirestore(requireContext(), currentUserId)
                    if (syncResult.success) {
                        Log.d("DashboardFragment", "✅ Synced ${syncResult.recordsUpdated} fresh records")
                    }
                }

                // Load local stats
                val today = repository.getTodayCount().first()
                val pending = repository.getPendingCount().first()
                val month = repository.getMonthlyCount(getStartOfMonth()).first()

                // Update UI
                updateStatsUI(today, pending, month)
                // Colours the pending counter by its value; see updateSyncStatus.
                updateSyncStatus(pending)

                // Load month ranking
                if (cachedMonthRank != null) {
                    // Shows the previous rank straight away while the fresh query runs.
                    monthRanking.text = cachedMonthRank.toString()
                }
                // A child launch, so hideLoadingState below runs without waiting for the rank
                // query; a failed query leaves the old rank and saves nothing.
                launch {
                    try {
                        val sharedPreferences = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        val currentUserId = sharedPreferences.getString("idNumber", "") ?: ""
                        val vanShop = sharedPreferences.getString("vanShop", "") ?: ""
                        val monthStart = getStartOfMonth()
                        // Fetches every activation document since the start of the month, for all
                        // users, and filters by van shop on the device.
                        val monthDocs = db.collection("scan_activations")
                            .whereGreaterThanOrEqualTo("timestamp", monthStart)
                            .get()
                            .await()
                        val monthRank = calculateVanShopRankingByScanCount(monthDocs.documents, currentUserId, vanShop)
                        monthRanking.text = monthRank.toString()
                        cachedMonthRank = monthRank
                        // The counts are cached only once a rank has also been obtained, which
                        // keeps all four cache keys written together.
                        saveStatsToCache(today, month, pending, monthRank)
                    } catch (e: Exception) {}
                }
                // Reached after the counts are painted, before the rank query finishes.
                hideLoadingState()
            } catch (e: Exception) {
                // Fallback: load from the stats cache or local DB
                loadStatsFromCacheOrLocalDB()
                hideLoadingState()
            }
        }
    }

    /**
     * Finds the user's phone and ID in app_prefs, or in SecurePreferencesManager when either is
     * empty. It reuses userInfoCache if set; otherwise it looks the user up in Firestore, caches
     * the result in memory and in user_cache, and then resolves the dealer name. Any Firestore
     * failure falls back to user_cache.
     */
    internal suspend fun loadUserInfoOptimized() {
        if (!isAdded) return

        val sharedPrefs = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val securePrefsManager = SecurePreferencesManager(requireContext())

        var phoneNumber = sharedPrefs.getString("phoneNumber", "") ?: ""
        var idNumber = sharedPrefs.getString("idNumber", "") ?: ""

        // If not found in SharedPreferences, try SecurePreferences as fallback
        if (phoneNumber.isEmpty() || idNumber.isEmpty()) {
            // Both values are replaced together when either one is missing, so a half-filled
            // app_prefs is never mixed with secure values.
            phoneNumber = securePrefsManager.getUserPhone() ?: ""
            idNumber = securePrefsManager.getUserId() ?: ""
        }

        if (phoneNumber.isEmpty() || idNumber.isEmpty()) {
            // Without credentials, the counters and rank are also reset to "0", not just the
            // welcome text.
            showErrorState()
            return
        }

        // If we already have cached user info, use it immediately
        if (userInfoCache != null) {
            // userInfoCache is a fragment field, so it outlives a recreated view; later calls skip
            // Firestore entirely.
            updateUserInfoFromCache()
            return
        }

        try {
            // Load user info from Firestore
            val normalizedPhone = phoneNumber.uppercase()
            val normalizedId = idNumber.uppercase()

            // The query needs both fields to match; limit(1) takes the first match if several
            // exist.
            val querySnapshot = db.collection("users")
                .whereEqualTo("phoneNumber", normalizedPhone)
                .whereEqualTo("idNumber", normalizedId)
                .limit(1)
                .get()
                .await()

            if (querySnapshot.documents.isNotEmpty()) {
                val userDoc = querySnapshot.documents[0]
                val fullName = userDoc.getString("fullName") ?: ""
                val vanShop = userDoc.getString("vanShop") ?: ""
                val dealerCode = userDoc.getString("dealerCode") ?: ""
                // A missing accountStatus counts as Active.
                val accountStatus = userDoc.getString("accountStatus") ?: "Active"
                val phoneNumberFromDb = userDoc.getString("phoneNumber") ?: ""
                val deviceImei = userDoc.getString("deviceImei") ?: ""

                // Cache the user info
                userInfoCache = mapOf(
                    "name" to fullName,
                    "vanShop" to vanShop,
                    "dealerCode" to dealerCode,
                    "accountStatus" to accountStatus,
                    "phoneNumber" to phoneNumberFromDb,
                    "deviceImei" to deviceImei
                )

                // Written to user_cache, which the ViewModel observer and this method's failure
                // path read.
                if (isAdded) {
                    val userCachePrefs = requireActivity().getSharedPreferences("user_cache", Context.MODE_PRIVATE)
                    userCachePrefs.edit()
                        .putString("fullName", fullName)
                        .putString("vanShop", vanShop)
                        .putString("dealerCode", dealerCode)
                        .putString("accountStatus", accountStatus)
                        .putString("phoneNumber", phoneNumberFromDb)
                        .putString("deviceImei", deviceImei)
                        .apply()
                }

                // Update status immediately
                updateStatusTextOptimized(accountStatus)

                // The header is set here, but the detail container stays hidden until
                // updateUserInfoFromCache runs with a dealer name.
                if (isAdded) {
                    if (fullName.isNotEmpty()) {
                        welcomeTextHeader.text = "Welcome, $fullName!"
                        userVanText.text = vanShop
                        userDeviceImei.text = deviceImei
                        userInfoContainer.visibility = View.GONE
                        welcomeText.visibility = View.GONE
                    } else {
                        welcomeTextHeader.text = "Welcome!"
                        userInfoContainer.visibility = View.GONE
                        welcomeText.visibility = View.GONE
                    }
                }
                // The dealer's name goes to user_cache (start-key requests read it there) and fills the header
                loadDealerInfoOptimized(dealerCode) { updateUserInfoFromCache() }
            } else {
                showErrorState()
            }
        } catch (e: Exception) {
            // A fragment detached during the await returns without touching views.
            if (!isAdded) return
            val fallbackSharedPrefs = requireActivity().getSharedPreferences("user_cache", Context.MODE_PRIVATE)
            val fallbackName = fallbackSharedPrefs.getString("fullName", "") ?: ""
            fallbackSharedPrefs.getString("dealerName", "")
            val fallbackVan = fallbackSharedPrefs.getString("vanShop", "") ?: ""
            fallbackSharedPrefs.getString("phoneNumber", "")
            if (isAdded) {
                if (fallbackName.isNotEmpty()) {
                    welcomeTextHeader.text = "Welcome, $fallbackName!"
                    userVanText.text = fallbackVan
                    // The "Device not available" default applies only when the key is absent; a
                    // stored empty string is shown as it is.
                    userDeviceImei.text = fallbackSharedPrefs.getString("deviceImei", "Device not available")
                    userInfoContainer.visibility = View.GONE
                    welcomeText.visibility = View.GONE
                } else {
                    welcomeTextHeader.text = "Welcome!"
                    userInfoContainer.visibility = View.GONE
                    welcomeText.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reads the map keys written by loadUserInfoOptimized. Note "name" here versus "fullName" in
     * user_cache.
     */
    private fun updateUserInfoFromCache() {
        userInfoCache?.let { cache ->
            val fullName = cache["name"] as? String ?: ""
            val vanShop = cache["vanShop"] as? String ?: ""
            val phoneNumber = cache["phoneNumber"] as? String ?: ""
            // Defaults to Active, matching the Firestore path.
            val accountStatus = cache["accountStatus"] as? String ?: "Active"
            val deviceImei = cache["deviceImei"] as? String ?: ""

            // The status is refreshed even when no dealer name is known yet. The header and
            // container wait for dealerInfoCache.
            updateStatusTextOptimized(accountStatus)

            // Show cached data only once dealer info is available
            dealerInfoCache?.let { dealerName ->
                if (isAdded) {
                    welcomeTextHeader.text = "Welcome, $fullName!"
                    userVanText.text = vanShop
                    userDeviceImei.text = deviceImei
                    userDealerText.text = dealerName
                    userInfoContainer.visibility = View.VISIBLE
                    welcomeText.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Zeroes the counters and rank as well as the status. A later successful stats load overwrites
     * them.
     */
    private fun showErrorState() {
        if (isAdded) {
            try {
                welcomeText.text = "Welcome! (Error loading data)"
                todayActivations.text = "0"
                pendingActivations.text = "0"
                monthActivations.text = "0"
                monthRanking.text = "0"
                statusText.text = "Unknown"
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Matches case-insensitively; for example "SUSPENDED" shows "Suspended". Every branch uses
     * white, and unrecognised values show "Unknown".
     */
    private fun updateStatusTextOptimized(accountStatus: String) {
        if (!isAdded || context == null) return

        try {
            // context == null was checked above, so requireContext inside the branches does not
            // throw for detachment.
            val (status, color) = when (accountStatus.lowercase()) {
                "active" -> "Active" to ContextCompat.getColor(requireContext(), android.R.color.white)
                "suspended" -> "Suspended" to ContextCompat.getColor(requireContext(), android.R.color.white)
                "pending" -> "Pending" to ContextCompat.getColor(requireContext(), android.R.color.white)
                "excellent" -> "Excellent" to ContextCompat.getColor(requireContext(), android.R.color.white)
                "good" -> "Good" to ContextCompat.getColor(requireContext(), android.R.color.white)
                "warning" -> "Warning" to ContextCompat.getColor(requireContext(), android.R.color.white)
                else -> "Unknown" to ContextCompat.getColor(requireContext(), android.R.color.white)
            }
            statusText.text = status
            statusText.setTextColor(color)
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Looks the name up in three places: memory, then user_cache, then the Firestore clients
     * collection by appDealerCode. Each branch sets dealerInfoCache before calling onResult. The
     * caller's callback relies on that, because it reads dealerInfoCache instead of the argument.
     */
    private suspend fun loadDealerInfoOptimized(dealerCode: String, onResult: (String) -> Unit) {
        try {
            // Returning here skips onResult, so the header is not filled for a detached fragment.
            if (!isAdded) return

            // Check if we already have dealer info in cache
            if (dealerInfoCache != null) {
                onResult(dealerInfoCache!!)
                return
            }

            // Try to get from SharedPreferences first
            val userCachePrefs = requireActivity().getSharedPreferences("user_cache", Context.MODE_PRIVATE)
            // The stored name is under the single key "dealerName", so it is returned for whatever
            // dealerCode is passed.
            val cachedDealer = userCachePrefs.getString("dealerName", null)

            if (cachedDealer != null) {
                dealerInfoCache = cachedDealer
                onResult(cachedDealer)
                return
            }

            // Load from Firestore
            val dealerQuery = db.collection("clients")
                .whereEqualTo("appDealerCode", dealerCode)
                .limit(1)

            val dealerSnapshot = dealerQuery.get().await()

            if (dealerSnapshot.documents.isNotEmpty()) {
                val dealerDoc = dealerSnapshot.documents[0]
                // The dealer code stands in when the document has no clientName.
                var companyName = dealerDoc.getString("clientName") ?: dealerCode
                val status = dealerDoc.getString("status") ?: "Unknown"

                // Matches exactly and case-sensitively. A missing status becomes "Unknown", and
                // "Unknown" or "active" both add " (Suspended)".
                if (status != "Active") {
                    companyName += " (Suspended)"
                }

                // Cache the result
                dealerInfoCache = companyName
                userCachePrefs.edit()
                    .putString("dealerName", companyName)
                    .apply()

                onResult(companyName)
            } else {
                // Fallback to dealer code
                dealerInfoCache = dealerCode
                userCachePrefs.edit()
                    .putString("dealerName", dealerCode)
                    .apply()

                onResult(dealerCode)
            }
        } catch (e: Exception) {
            // Fallback to cached or default value
            if (isAdded) {
                // On failure it uses the stored name if any, else the dealer code, and still calls
                // onResult when attached.
                val fallbackDealer = requireActivity().getSharedPreferences("user_cache", Context.MODE_PRIVATE)
                    .getString("dealerName", dealerCode)
                    ?: dealerCode

                dealerInfoCache = fallbackDealer
                onResult(fallbackDealer)
            }
        }
    }

    /**
     * Returns "1.0" when the package lookup fails or versionName is null; checkForAppUpdate
     * compares against this value.
     */
    private fun getCurrentAppVersion(): String {
        return try {
            val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            packageInfo.versionName ?: "1.0"
        } catch (e: Exception) {
            "1.0"
        }
    }

    /**
     * Local midnight on day 1 of the current month in the default time zone; every month-scoped
     * query and count uses it.
     */
    private fun getStartOfMonth(): Long {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Delegates to FirestoreCacheManager for the current idNumber; forceRefresh clears that user's
     * cache entry first. It returns (0, 0, 0) when detached, when no stats exist, or on any
     * exception.
     */
    internal suspend fun getFirestoreStatsOptimized(forceRefresh: Boolean = false): FirestoreStats {
        try {
            if (!isAdded) return FirestoreStats(0, 0, 0)
            val sharedPrefs = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val idNumber = sharedPrefs.getString("idNumber", "") ?: ""

            Log.d("DashboardFragment", "🔍 Fetching Firestore stats for userId: $idNumber, forceRefresh: $forceRefresh")

            // Use global cache manager for dashboard stats
            val cacheManager = FirestoreCacheManager(requireContext())

            // If force refresh is requested, clear the cache first
            if (forceRefresh) {
                Log.d("DashboardFragment", "🔄 Force refreshing cache for userId: $idNumber")
                // Clearing first makes getUserStats below fetch fresh data instead of returning
                // the cached entry.
                cacheManager.clearUserCache(idNumber)
            } else {
                Log.d("DashboardFragment", "📋 Using cached stats for userId: $idNumber")
            }

            val userStats = cacheManager.getUserStats(idNumber)

            if (userStats != null) {
                Log.d("DashboardFragment", "✅ Firestore stats retrieved: Today=${userStats.today}, Week=${userStats.week}, Month=${userStats.month}")
                // The manager's week count goes into FirestoreStats.week.
                return FirestoreStats(userStats.today, userStats.week, userStats.month)
            } else {
                Log.w("DashboardFragment", "⚠️ No Firestore stats found for userId: $idNumber")
            }
        } catch (e: Exception) {
            Log.e("DashboardFragment", "❌ Error fetching Firestore stats: ${e.message}", e)
        }
        return FirestoreStats(0, 0, 0)
    }

    /**
     * Local midnight of the Monday of the current week. Example: on a Sunday it steps back 6 days;
     * on a Monday, 0 days.
     */
    private fun getStartOfWeek(): Long {
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val daysToSubtract = when (dayOfWeek) {
            Calendar.SUNDAY -> 6
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            else -> 0
        }
        // Calendar.add also adjusts the month and year, so a week that begins in the previous year
        // resolves correctly.
        calendar.add(Calendar.DAY_OF_YEAR, -daysToSubtract)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    // --- Helper to cache stats ---
    private fun saveStatsToCache(today: Int, month: Int, pending: Int, monthRank: Int) {
        // The parameter order is (today, month, pending), unlike updateStatsUI's (today, pending,
        // month).
        if (!isAdded) return
        val prefs = requireActivity().getSharedPreferences(STATS_CACHE_PREFS, Context.MODE_PRIVATE)
        prefs.edit()
            .putInt("today", today)
            .putInt("month", month)
            .putInt("pending", pending)
            .putInt("monthRank", monthRank)
            .apply()
    }

    // Load stats from data shared by MainTabActivity
    private fun loadFromSharedData(sharedData: MainTabActivity) {
        // Takes today and month from the activity's cached user stats, but pending from the local
        // repository. Missing or mistyped shared data, or an exception, falls back to the full
        // load.
        try {
            // The safe cast gives null when the entry is absent or of another type, which sends
            // control to the full load.
            val userStats = sharedData.getSharedData("userStats") as? FirestoreCacheManager.UserStatsCache

            if (userStats != null) {
                lifecycleScope.launch {
                    // Pending comes from the local database, matching how every other path gets
                    // it.
                    val pendingCount = repository.getPendingCount().first()
                    updateStatsUI(userStats.today, pendingCount, userStats.month)
                    updateSyncStatus(pendingCount)

                    // Load month ranking. A failed query (e.g. offline) leaves the rank as it is.
                    try {
                        val monthRank = loadMonthRankingAndCache()
                        monthRanking.text = monthRank.toString()
                    } catch (e: Exception) {}

                    // Runs even when the rank query fails, since that failure is caught just
                    // above.
                    hideLoadingState()
                    Log.d("DashboardFragment", "✅ Loaded from shared cache using Firestore data")
                }
            } else {
                loadDashboardStatsOptimized()
            }
        } catch (e: Exception) {
            android.util.Log.e("DashboardFragment", "Error loading from shared data: ${e.message}")
            loadDashboardStatsOptimized()
        }
    }

    // --- Helper to load month ranking ---
    internal suspend fun loadMonthRankingAndCache(): Int {
        // Returns 0 when detached, which shows as rank 0. Firestore failures are thrown to the
        // caller.
        if (!isAdded) return 0
        val sharedPreferences = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val currentUserId = sharedPreferences.getString("idNumber", "") ?: ""
        val vanShop = sharedPreferences.getString("vanShop", "") ?: ""
        val monthStart = getStartOfMonth()
        // The same month-wide query as in loadDashboardStatsOptimized; the van-shop filtering
        // happens on the device.
        val monthDocs = db.collection("scan_activations")
            .whereGreaterThanOrEqualTo("timestamp", monthStart)
            .get()
            .await()
        return calculateVanShopRankingByScanCount(monthDocs.documents, currentUserId, vanShop)
    }

    // Load storage stats
    private suspend fun loadStorageStats() {
        try {
            val storageStats = repository.getStorageStats()
            val totalRecords = storageStats.totalRecords
            // You can add UI for storage stats if needed
        } catch (e: Exception) {
            // Ignore storage stats errors
        }
    }

    // --- Helper function to update stats UI ---
    internal fun updateStatsUI(today: Int, pending: Int, month: Int) {
        // Writes only the three counts. The rank and the pending colour are set separately.
        if (!isAdded || context == null) return
        try {
            todayActivations.text = today.toString()
            pendingActivations.text = pending.toString()
            monthActivations.text = month.toString()

            // Log for debugging
            android.util.Log.d("DashboardFragment", "📊 Dashboard Stats Updated: Today=$today, Pending=$pending, Month=$month")
        } catch (e: Exception) { /* ignore */ }
    }

    private fun startSyncService() {
    }

    /**
     * On first display this runs right after onViewCreated, so both stats loads run; the later
     * writes decide what is shown.
     */
    override fun onResume() {
        super.onResume()
        if (!isAdded || context == null) return

        // Prefer fresh shared data from the activity
        val mainActivity = activity as? MainTabActivity
        // Comparing with true covers a null activity, which takes the full-load branch.
        if (mainActivity?.isSharedDataFresh() == true) {
            loadFromSharedData(mainActivity)
        } else {
            // Otherwise load dashboard stats
            loadDashboardStatsOptimized()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only logs: the stored user fields, local counts for today, pending, week and month, and
     * today's Firestore documents for this user. It changes no UI or state.
     */
    private fun runDiagnostics() {
        lifecycleScope.launch {
            try {
                android.util.Log.d("DashboardFragment", "🔍 === DIAGNOSTICS START ===")

                // Check user info
                val sharedPreferences = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                val userIdNumber = sharedPreferences.getString("idNumber", "") ?: ""
                val userVanShop = sharedPreferences.getString("vanShop", "") ?: ""
                val userRole = sharedPreferences.getString("role", "") ?: ""
                android.util.Log.d("DashboardFragment", "👤 User Info - ID: $userIdNumber, VanShop: $userVanShop, Role: $userRole")

                // Check local database counts
                val localToday = repository.getTodayCount().first()
                val localPending = repository.getPendingCount().first()
                val localWeek = repository.getWeeklyCount(getStartOfWeek()).first()
                val localMonth = repository.getMonthlyCount(getStartOfMonth()).first()
                android.util.Log.d("DashboardFragment", "💾 Local DB Counts - Today: $localToday, Pending: $localPending, Week: $localWeek, Month: $localMonth")

                // Check Firestore counts
                try {
                    val db = FirebaseFirestore.getInstance()
                    // Local midnight today, the lower bound for the Firestore query.
                    val today = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    val todayStart = today.timeInMillis

                    val todayDocs = db.collection("scan_activations")
                        .whereEqualTo("idNumber", userIdNumber)
                        .whereGreaterThanOrEqualTo("timestamp", todayStart)
                        .get()
                        .await()

                    android.util.Log.d("DashboardFragment", "🔥 Firestore Today Query - Found ${todayDocs.documents.size} documents for userId: $userIdNumber")
                    // Only the first three documents are logged, to keep the log short.
                    todayDocs.documents.take(3).forEachIndexed { index, doc ->
                        android.util.Log.d("DashboardFragment", "📄 Doc $index: ${doc.data}")
                    }
                } catch (e: Exception) {
                    android.util.Log.e("DashboardFragment", "❌ Firestore query failed: ${e.message}", e)
                }

                android.util.Log.d("DashboardFragment", "🔍 === DIAGNOSTICS END ===")
            } catch (e: Exception) {
                android.util.Log.e("DashboardFragment", "❌ Diagnostics failed: ${e.message}", e)
            }
        }
    }

    /**
     * Orange when anything is pending; green for zero or less.
     */
    internal fun updateSyncStatus(pendingCount: Int) {
        if (!isAdded || context == null) return
        try {
            if (pendingCount > 0) {
                pendingActivations.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark))
            } else {
                pendingActivations.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_dark))
            }
        } catch (e: Exception) { /* ignore */ }
    }

    /**
     * Checks at most once every 24 h after a successful check, or every 6 h after a failed one.
     * The fetch runs on the IO dispatcher. The response is expected to be JSON with "version" and
     * an optional "download_link". The prompt's views are updated on the main thread.
     */
    private fun checkForAppUpdate(view: View) {
        val context = requireContext()
        val apiUrl = SecureConfig.getUpdateUrl(context)

        val updateContainer = view.findViewById<View>(R.id.update_prompt_container)!!
        val promptText = view.findViewById<TextView>(R.id.update_prompt_text)!!
        val downloadButton = view.findViewById<Button>(R.id.update_download_button)!!
        val currentVersion = getCurrentAppVersion()

        val prefs = requireContext().getSharedPreferences("update_check_prefs", Context.MODE_PRIVATE)
        val lastCheckTime = prefs.getLong("last_check_time", 0L)
        val lastCheckSuccess = prefs.getBoolean("last_check_success", true)

        val now = System.currentTimeMillis()
        // 86 400 000 ms after success, 21 600 000 ms after failure.
        val cooldown = if (lastCheckSuccess) 24 * 60 * 60 * 1000L else 6 * 60 * 60 * 1000L

        // A lastCheckTime of 0 (never checked) always passes, so the first run checks.
        if (now - lastCheckTime > cooldown) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val checkTime = System.currentTimeMillis()
                    var connection: java.net.HttpURLConnection? = null
                    try {
                        val urlObj = java.net.URL(apiUrl)
                        // setFollowRedirects is static, so it applies to every HttpURLConnection
                        // in the process, not just this one.
                        java.net.HttpURLConnection.setFollowRedirects(true)
                        connection = urlObj.openConnection() as java.net.HttpURLConnection
                        // Reading responseCode opens the connection and sends the request.
                        val responseCode: Int = connection.responseCode
                        if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
                            val response = connection.inputStream.bufferedReader().use { it.readText() }
                            // A body that does not parse as JSON is not a failure; it takes the
                            // generic-prompt branch below.
                            val json = try { org.json.JSONObject(response) } catch (e: Exception) { null }
                            if (json != null) {
                                val latestVersion = json.optString("version")
                                val downloadLink = json.optString("download_link", "https://play.google.com/store/apps/details?id=com.example.virgin")
                                // An empty version counts as a failed check, so the next try comes
                                // after 6 h.
                                if (latestVersion.isNullOrEmpty()) {
                                    prefs.edit().putLong("last_check_time", checkTime).putBoolean("last_check_success", false).apply()
                                    return@withContext
                                }
                                // The prompt appears only when the server version is newer.
                                // Example: "2.1" against "2.0.5" shows it.
                                if (isVersionNewer(latestVersion, currentVersion)) {
                                    withContext(Dispatchers.Main) {
                                        updateContainer.visibility = View.VISIBLE
                                        promptText.text = "A new version of the app is available: $latestVersion"
                                        downloadButton.setOnClickListener {
                                            val browserIntent = Intent(Intent.ACTION_VIEW,
                                                downloadLink.toUri())
                                            startActivity(browserIntent)
                                        }
                                    }
                                }
                                // Recorded as a success whether or not a newer version was found.
                                prefs.edit().putLong("last_check_time", checkTime).putBoolean("last_check_success", true).apply()
                            } else {
                                // If not JSON, assume it's a Play Store redirect and show a generic update prompt
                                withContext(Dispatchers.Main) {
                                    updateContainer.visibility = View.VISIBLE
                                    promptText.text = "A new version of the app may be available. Please check the Play Store."
                                    downloadButton.setOnClickListener {
                                        val browserIntent = Intent(Intent.ACTION_VIEW,
                                            "https://play.google.com/store/apps/details?id=com.example.virgin".toUri())
                                        startActivity(browserIntent)
                                    }
                                }
                                prefs.edit().putLong("last_check_time", checkTime).putBoolean("last_check_success", true).apply()
                            }
                        } else {
                            // Any status other than 200 counts as a failure.
                            prefs.edit().putLong("last_check_time", checkTime).putBoolean("last_check_success", false).apply()
                        }
                    } catch (e: Exception) {
                        prefs.edit().putLong("last_check_time", checkTime).putBoolean("last_check_success", false).apply()
                    } finally {
                        // Runs on every path, including the early return for an empty version.
                        connection?.disconnect()
                    }
                }
            }
        }
    }

    // --- Force Refresh Dashboard ---
    private fun forceRefreshDashboard(onComplete: (() -> Unit)? = null) {
        // Offline, it repaints from the stats cache and live local flows. Online, it clears the
        // in-memory caches and reloads through loadDataWithErrorHandling.
        if (isOffline) {
            loadStatsFromCacheOrLocalDB()
        } else {
            cachedStats = null
            cachedPending = null
            cachedMonthRank = null
            lastStatsUpdate = 0L
            loadDataWithErrorHandling()
        }
        // Called as soon as the loaders have started, not when they finish.
        onComplete?.invoke()
    }

    /**
     * Counts each user's documents whose vanShop matches the given one, ignoring case, then ranks
     * the current user among them. Example: an empty vanShop matches only documents with a missing
     * or empty vanShop.
     */
    private fun calculateVanShopRankingByScanCount(
        documents: List<DocumentSnapshot>,
        currentUserId: String,
        vanShop: String
    ): Int {
        val userScanCounts = mutableMapOf<String, Int>()
        documents.forEach { document ->
            try {
                // Handle both String and Int types from Firestore
                val userId = when (val idValue = document.get("idNumber")) {
                    is String -> idValue
                    is Number -> idValue.toString()
                    is Long -> idValue.toString()
                    is Int -> idValue.toString()
                    else -> ""
                }
                val userVanShop = document.getString("vanShop") ?: ""
                // Documents with no usable idNumber are skipped and not counted.
                if (userId.isNotEmpty() && userVanShop.equals(vanShop, ignoreCase = true)) {
                    userScanCounts[userId] = (userScanCounts[userId] ?: 0) + 1
                }
            } catch (e: Exception) {
                android.util.Log.e("DashboardFragment", "Error processing document: ${e.message}")
            }
        }
        return calculateRankWithTies(userScanCounts, currentUserId)
    }

    // Users with equal scan counts share a rank
    private fun calculateRankWithTies(
        userScanCounts: Map<String, Int>,
        currentUserId: String
    ): Int {
        // Returns 0 when the user has no documents this month in their van shop.
        if (userScanCounts.isEmpty() || !userScanCounts.containsKey(currentUserId)) return 0
        val userScans = userScanCounts[currentUserId] ?: 0
        val allScans = userScanCounts.values
        // Groups users by scan count, so each list's size is the number of users with that count.
        val scanCountsMap = mutableMapOf<Int, MutableList<Int>>()
        allScans.forEach { scans ->
            scanCountsMap.getOrPut(scans) { mutableListOf() }.add(scans)
        }
        var rank = 1
        // Walks the counts from highest down, adding each higher group's size. The rank is 1 plus
        // the number of users with strictly more scans. Example: counts A=7, B=7, C=5, D=3; C gets
        // 1+2 = 3, and A and B both get 1.
        scanCountsMap.keys.sortedDescending().forEach { scans ->
            if (scans > userScans) {
                rank += scanCountsMap[scans]?.size ?: 0
            } else if (scans == userScans) {
                return rank
            }
        }
        return 0
    }

    /**
     * Same ranking as calculateVanShopRankingByScanCount, but across all documents with no
     * van-shop filter, and it reads idNumber only as a String.
     */
    private fun calculateRankingByScanCount(
        documents: List<DocumentSnapshot>,
        currentUserId: String
    ): Int {
        val userScanCounts = mutableMapOf<String, Int>()
        for (document in documents) {
            val userId = document.getString("idNumber") ?: ""
            if (userId.isNotEmpty()) {
                userScanCounts[userId] = (userScanCounts[userId] ?: 0) + 1
            }
        }
        return calculateRankWithTies(userScanCounts, currentUserId)
    }

    // Data classes
    data class FirestoreStats(val today: Int, val week: Int, val month: Int)
}
