/*
 * Drives a screen where a user scans a SIM barcode, is sent on to the activation screen with the
 * serial, and sees a list of recent activations that can be narrowed to today, this week or all
 * time. The list is built in a fixed order: locally stored records are merged with a Firestore
 * list kept in memory for ten minutes, duplicate serials are removed, the time filter is applied,
 * and a quality review status fetched in one batch is attached. onViewCreated must run first,
 * since it assigns the lateinit views, repository, offline manager and permission manager that
 * every later load, refresh and click handler reads. Camera and location permission results come
 * back to this fragment and either start scanning or show explanatory dialogs. A tapped activation
 * can open a stepwise dialog that collects customer details and submits a start key request, but
 * only after checking locally and in Firestore that none exists for that serial.
 */
package com.example.virgin

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.RecentActivation
import com.example.virgin.data.SimActivationRecord
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.managers.OfflineManager
import com.example.virgin.managers.PermissionManager
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.util.Calendar
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The fragment hands itself to RecentActivationsLoader and ActivationClickHandler, and the
 * internal members below are the ones those calls are given access to.
 */
class ScanFragment : Fragment() {
    
    /**
     * Used by the today and week queries on the "scan_activations" collection;
     * isSimSerialAlreadyRequested fetches its own instance instead.
     */
    private val db = FirebaseFirestore.getInstance()
    
    // UI components
    private lateinit var statusText: TextView
    private lateinit var scanButton: Button
    private lateinit var recentActivationsList: RecyclerView
    /**
     * Created with an empty list in setupRecyclerView; every later list change goes through its
     * updateActivations.
     */
    internal lateinit var recentActivationsAdapter: RecentActivationsAdapter
    private lateinit var loadingContainer: View
    /**
     * Its spinner is switched off in the finally block of refreshFirestoreActivations, whether the
     * fetch succeeds or fails.
     */
    internal lateinit var swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    
    // Filter buttons
    private lateinit var filterTodayButton: Button
    private lateinit var filterWeekButton: Button
    private lateinit var filterAllButton: Button
    // The filter whose button is highlighted
    private var selectedFilter = "all"
    
    // Permission handling
    private lateinit var permissionManager: PermissionManager
    
    // Cache for Firestore activations to avoid repeated queries
    internal var cachedFirestoreActivations: List<SimActivationRecord>? = null
    
    // Repository and offline management
    internal lateinit var repository: SimActivationRepository
    private lateinit var offlineManager: OfflineManager
    /**
     * Epoch milliseconds of the last successful fetch. It is set only after the repository call
     * returns, so a failed fetch leaves the cache counted as expired.
     */
    internal var lastFirestoreFetchTime = 0L
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private val cacheDurationMillis = 10 * 60 * 1000L // 10 minutes
    /**
     * The PermissionManager codes are matched first in onRequestPermissionsResult and each of
     * those branches returns, so this code reaches its own branch only when it differs from all
     * three of them.
     */
    private val cameraPermissionRequestCode = 100
    /**
     * onActivityResult accepts a scanner result only when it carries this code.
     */
    private val scanRequestCode = 101 // scan request code for onActivityResult
    
    companion object {
        private const val SCAN_REQUEST_CODE = 100
        private const val CAMERA_PERMISSION_REQUEST = 101
    }
    /**
     * Decides whether a tap on the scan button opens the scanner right away or asks for the camera
     * permission first.
     */
    private fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Because this is the fragment's requestPermissions, the answer arrives in this fragment's
     * onRequestPermissionsResult, tagged with cameraPermissionRequestCode.
     */
    private fun requestCameraPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA),
            cameraPermissionRequestCode
        )
    }
    /**
     * Disables the button before launching the scanner so a second tap cannot open it twice. The
     * delayed task re-enables the button after 1000 ms, whatever the scanner returns.
     */
    private fun startBarcodeScanning() {
        statusText.text = "Opening Scanner..."
        scanButton.isEnabled = false
        val intent = Intent(requireContext(), BarcodeScannerActivity::class.java)
        startActivityForResult(intent, scanRequestCode)
        // The runnable is posted to the button's own view, so it runs on the UI thread. It runs
        // after one second even while the scanner is still open.
        scanButton.postDelayed({
            scanButton.isEnabled = true
            statusText.text = "Ready to Scan"
        }, 1000)
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan, any other result code or another request code is ignored, and no
        // message is shown.
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK) {
            // A missing "serial_number" extra yields null, and nothing further happens.
            val serial = data?.getStringExtra("serial_number")
            if (serial != null) {
                handleScannedSerialNumber(serial)
            }
        }
    }
    /**
     * Any profile value absent from SecurePreferencesManager becomes an empty string through
     * orEmpty. The serial and four of those values are passed to SimActivationActivity.newIntent.
     */
    private fun handleScannedSerialNumber(serial: String) {
        statusText.text = "Scan Complete!"
        val context = requireContext()
        val securePrefs = SecurePreferencesManager(context)
        val userId = securePrefs.getUserId().orEmpty()
        val userName = securePrefs.getUserFullName().orEmpty()
        val userEmail = securePrefs.getUserEmail().orEmpty()
        val dealerCode = securePrefs.getDealerCode().orEmpty()
        val phoneNumber = securePrefs.getUserPhone().orEmpty()
        val vanShop = securePrefs.getVanShop().orEmpty()
        // The activation screen is started before the cache is cleared. The clear runs later in
        // lifecycleScope and does not hold up navigation.
        startActivity(
            SimActivationActivity.newIntent(
                requireContext(), serial,
                userId, userName, userEmail, dealerCode
            )
        )
        // Force immediate cache clear when new SIM is scanned
        lifecycleScope.launch {
            try {
                // This clears FirestoreCacheManager's stored data for the user; it does not reset
                // cachedFirestoreActivations held by this fragment.
                val cacheManager = FirestoreCacheManager(requireContext())
                cacheManager.clearUserCache(userId)
                Log.d("ScanFragment", "🔄 Cache cleared for user: $userId")
            } catch (e: Exception) {
                // A failure here is only logged, so the user sees nothing and navigation is
                // unaffected.
                Log.e("ScanFragment", "Error clearing cache: ${e.message}")
            }
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        // Handle permissions requested through PermissionManager
        when (requestCode) {
            PermissionManager.LOCATION_PERMISSION_REQUEST_CODE -> {
                // An empty results array, which is what an interrupted request returns, is handled
                // the same as a denial and shows the explanation dialog.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showLocationPermissionDialog()
                }
                return
            }
            PermissionManager.CAMERA_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The result can arrive after the fragment is detached, and requireContext
                    // would then throw, so the error toast is skipped in that case.
                    if (isAdded && context != null) {
                        StartKeyUtils.showError(requireContext(), "Camera permission is required to scan barcodes")
                    }
                }
                return
            }
            PermissionManager.BOTH_PERMISSIONS_REQUEST_CODE -> {
                // Results are read by position in [FINE, COARSE, CAMERA]: index 0 as location and
                // index 2 as camera.
                val locationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                // The size check keeps index 2 in range. A results array with fewer than three
                // entries counts the camera as denied.
                val cameraGranted = grantResults.size > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED
                
                // When both permissions are refused, both dialogs are shown one after the other.
                if (!locationGranted) {
                    showLocationPermissionDialog()
                }
                if (!cameraGranted) {
                    showCameraPermissionDialog()
                }
                return
            }
        }
        
        // Handle local camera permission request
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When the permission is granted, scanning starts at once and the user does not
                // need to tap again.
                startBarcodeScanning()
            } else {
                if (isAdded && context != null) {
                    StartKeyUtils.showError(requireContext(), "Camera permission is required to scan barcodes")
                }
            }
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }
    
    /**
     * setupRecyclerView must come before loadActivationHistory, because the load writes to the
     * lateinit adapter and would throw if it were still unassigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initialize UI components
        repository = SimActivationRepository(requireContext())
        offlineManager = OfflineManager(requireContext())
        // Unlike findViewById, requireViewById throws when the id is absent from the inflated
        // layout, so a layout mismatch fails here rather than later.
        statusText = view.requireViewById(R.id.status_text)
        scanButton = view.requireViewById(R.id.scan_button)
        recentActivationsList = view.requireViewById(R.id.recent_activations_list)
        loadingContainer = view.requireViewById(R.id.loading_container)
        swipeRefreshLayout = view.requireViewById(R.id.scan_swipe_refresh)
        
        // Initialize filter buttons
        filterTodayButton = view.requireViewById(R.id.filter_today_button)
        filterWeekButton = view.requireViewById(R.id.filter_week_button)
        filterAllButton = view.requireViewById(R.id.filter_all_button)
        
        // Initialize permission manager
        permissionManager = PermissionManager(requireActivity(), this)
        
        // Check and request permissions if needed
        requestPermissionsIfNeeded()
        
        // Setup RecyclerView
        setupRecyclerView()
        
        // Load recent activations asynchronously
        loadActivationHistory()
        
        // Setup listeners
        scanButton.setOnClickListener {
            if (checkCameraPermission()) {
                startBarcodeScanning()
            } else {
                requestCameraPermission()
            }
        }
        
        // Online, a pull always fetches from Firestore, skipping the expiry check, and always uses
        // the default "all" filter. Offline it shows the pending activations.
        swipeRefreshLayout.setOnRefreshListener {
            lifecycleScope.launch {
                RecentActivationsLoader(this@ScanFragment).load()
            }
        }
        // Also highlights the "All" button through updateFilterButtonStates, which matches the
        // "all" default used by the first load above.
        setupFilterButtons()
    }
    /**
     * Each listener starts the load first and then updates the highlight. The load only launches a
     * coroutine, so the button changes colour immediately.
     */
    private fun setupFilterButtons() {
        // Set default selection (All)
        updateFilterButtonStates("all")
        
        // Today button
        filterTodayButton.setOnClickListener {
            loadActivationHistory("today")
            updateFilterButtonStates("today")
        }
        
        // Week button
        filterWeekButton.setOnClickListener {
            loadActivationHistory("week")
            updateFilterButtonStates("week")
        }
        
        // All button
        filterAllButton.setOnClickListener {
            loadActivationHistory("all")
            updateFilterButtonStates("all")
        }
    }
    /**
     * The parameter shadows the field of the same name, so the field needs this. to be assigned.
     * All three buttons are reset first; a value other than the three known filters is stored but
     * leaves every button unhighlighted.
     */
    private fun updateFilterButtonStates(selectedFilter: String) {
        this.selectedFilter = selectedFilter
        // Reset all buttons to default(green) state
        filterTodayButton.setBackgroundResource(R.drawable.button_green)
        filterWeekButton.setBackgroundResource(R.drawable.button_green)
        filterAllButton.setBackgroundResource(R.drawable.button_green)
        
        // Set selected button to green_selected state
        when (selectedFilter) {
            "today" -> filterTodayButton.setBackgroundResource(R.drawable.button_green_selected)
            "week" -> filterWeekButton.setBackgroundResource(R.drawable.button_green_selected)
            "all" -> filterAllButton.setBackgroundResource(R.drawable.button_green_selected)
        }
    }
    private fun setupRecyclerView() {
        // The handler launches in lifecycleScope, so its suspend lookups are cancelled when the
        // fragment's lifecycle ends.
        val clickHandler: (RecentActivation) -> Unit = { activation ->
            lifecycleScope.launch {
                // A tap opens the dialog only when no start key request exists for the serial.
                // Otherwise an error says the request was already submitted.
                ActivationClickHandler(this@ScanFragment, activation).handle()
            }
        }
        recentActivationsAdapter = RecentActivationsAdapter(mutableListOf(), clickHandler)
        recentActivationsList.layoutManager = LinearLayoutManager(recentActivationsList.context)
        recentActivationsList.adapter = recentActivationsAdapter
    }
    /**
     * GONE rather than INVISIBLE, so the hidden container takes up no layout space.
     */
    internal fun showLoading(show: Boolean) {
        loadingContainer.visibility = if (show) View.VISIBLE else View.GONE
    }
    /**
     * Loads the current user's activation history for the given time filter
     */
    private fun loadActivationHistory(timeFilter: String = "all") {
        // Show loading state immediately
        showLoading(true)
        
        lifecycleScope.launch {
            try {
                // Stops the work when the fragment is no longer attached, because requireActivity
                // below would throw.
                if (!isAdded || context == null) return@launch
                
                // Get current user ID for filtering
                val userId = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .getString("idNumber", "") ?: ""
                
                // Load from repository (fast local data first)
                val localRecords = repository.getAllRecords().firstOrNull() ?: emptyList()
                val filteredActivations = filterCachedActivationsWithQuality(timeFilter, userId, localRecords)
                
                if (isAdded && context != null) {
                    recentActivationsAdapter.updateActivations(filteredActivations)
                    showLoading(false)
                }
                
                // Refresh Firestore activations in the background once the cache has expired
                launch {
                    val cacheExpired = cachedFirestoreActivations == null ||
                        System.currentTimeMillis() - lastFirestoreFetchTime > cacheDurationMillis
                    if (cacheExpired) {
                        // Passes the same filter and the same local snapshot, so the refreshed
                        // list is built on the same basis as the one just shown.
                        refreshFirestoreActivations(false, timeFilter, localRecords)
                    }
                }
                
            } catch (e: Exception) {
                // Hides the loading indicator even when the local read or merge throws.
                showLoading(false)
                if (isAdded && context != null) {
                    StartKeyUtils.showError(requireContext(), "Could not load activation history. Please try again.")
                }
            }
        }
    }
    
    /**
     * Fetches recent Firestore activations, caches them and updates the list
     */
    internal fun refreshFirestoreActivations(
        forceRefresh: Boolean,
        filterType: String = "all",
        localRecords: List<SimActivationRecord>
    ) {
        lifecycleScope.launch {
            try {
                val userId = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .getString("idNumber", "") ?: ""
                // The "all" filter caps the number of fetched records
                val limit = if (filterType == "all") 1000 else Int.MAX_VALUE
                cachedFirestoreActivations = repository.getRecentFirestoreActivations(userId, limit)
                // Setting the time only after the fetch returns means a thrown fetch leaves the
                // old time in place, and the next load tries again.
                lastFirestoreFetchTime = System.currentTimeMillis()
                val filteredActivations = filterCachedActivationsWithQuality(filterType, userId, localRecords)
                recentActivationsAdapter.updateActivations(filteredActivations)
            } catch (e: Exception) {
                // Keep the current list when the refresh fails
            } finally {
                // Runs after success, failure or cancellation, so neither the loading view nor the
                // pull-to-refresh spinner is left showing.
                showLoading(false)
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
    
    /**
     * Looks up the quality review status of a single activation
     */
    internal suspend fun determineQualityStatus(record: SimActivationRecord): String {
        return try {
            val cacheManager = FirestoreCacheManager(requireContext())
            val cachedQuality = cacheManager.getQualityStatus(record.serial)
            
            if (cachedQuality?.qualityProcessed == true) {
                // This return leaves the whole function from inside the try expression, skipping
                // the default below.
                return cachedQuality.reviewStatus ?: "Under Review"
            }
            
            "Under Review"
        } catch (e: Exception) {
            // Default fallback
            "Under Review"
        }
    }
    
    /**
     * Merges cached Firestore and local records and looks up their quality statuses in one batch
     */
    internal suspend fun filterCachedActivationsWithQuality(
        timeFilter: String, 
        userId: String, 
        localRecords: List<SimActivationRecord>
    ): List<RecentActivation> {
        // Merge this user's Firestore and local records, sort by date, remove duplicates
        val firestoreRecords = cachedFirestoreActivations ?: emptyList()
        val allRecords = (firestoreRecords + localRecords).filter { it.userId == userId }
            .sortedByDescending { it.activationDate }
        // distinctBy keeps the first record for each serial, so the sort must come first for the
        // newest copy to survive.
        val uniqueRecords = allRecords.distinctBy { it.serial }
        // Apply time filter
        val filteredRecords = when (timeFilter) {
            "today" -> {
                // Midnight at the start of today, in the device's default time zone.
                val today = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                uniqueRecords.filter { it.activationDate >= today && it.userId == userId }
            }
            "week" -> {
                val calendar = Calendar.getInstance()
                // Counts days back to Monday. On a Thursday daysFromMonday is 3, and subtracting 3
                // days and zeroing the time gives Monday 00:00. On a Sunday it is 6, which gives
                // the Monday six days earlier.
                val daysFromMonday = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.MONDAY -> 0
                    Calendar.TUESDAY -> 1
                    Calendar.WEDNESDAY -> 2
                    Calendar.THURSDAY -> 3
                    Calendar.FRIDAY -> 4
                    Calendar.SATURDAY -> 5
                    Calendar.SUNDAY -> 6
                    else -> 0
                }
                // Calendar.add on DAY_OF_YEAR rolls over month and year boundaries, so a week that
                // starts in December is handled.
                calendar.add(Calendar.DAY_OF_YEAR, -daysFromMonday)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                val startOfWeek = calendar.timeInMillis
                uniqueRecords.filter { it.activationDate >= startOfWeek && it.userId == userId }
            }
            else -> {
                uniqueRecords.filter { it.userId == userId }
            }
        }
        // Batch quality status lookup
        val cacheManager = FirestoreCacheManager(requireContext())
        val serials = filteredRecords.map { it.serial }
        
        // Get all statuses in one batch
        val qualityStatuses = cacheManager.getBatchQualityStatus(serials)
        
        // Map to RecentActivation with batch results
        return filteredRecords.map { record ->
            val qualityStatus = qualityStatuses[record.serial]
            // Any serial missing from the returned map gets a null qualityStatus, which falls to
            // the else branch.
            val reviewStatus = when {
                qualityStatus?.qualityProcessed == true -> {
                    qualityStatus.reviewStatus
                }
                else -> "Under Review" // Default for unreviewed activations
            }
                // Record fields are mapped to the list item: serial becomes serialNumber and
                // userName becomes baName.
                RecentActivation(
                    serialNumber = record.serial,
                    baName = record.userName,
                    location = record.location,
                    timestamp = record.activationDate,
                qualityStatus = reviewStatus ?: "Under Review"
                )
        }
    }
    /**
     * Asks Firestore for this user's "scan_activations" documents stamped at or after today's
     * local midnight, newest first.
     */
    private suspend fun getTodayActivations(userId: String): List<SimActivationRecord> {
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        
        return try {
            val snapshot = db
                    .collection("scan_activations")
                .whereEqualTo("idNumber", userId)
                .whereGreaterThanOrEqualTo("timestamp", today)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .await()
            
            // mapNotNull drops any document whose conversion throws. A missing string field
            // becomes an empty string, and a missing timestamp becomes the current time, which
            // makes that record sort as the newest.
            snapshot.documents.mapNotNull { doc ->
                try {
                    SimActivationRecord(
                        serial = doc.getString("simSerial") ?: "",
                        location = doc.getString("location") ?: "",
                        userId = doc.getString("idNumber") ?: "",
                        userName = doc.getString("baName") ?: "",
                        userEmail = doc.getString("userEmail") ?: "",
                        dealerCode = doc.getString("dealerCode") ?: "",
                        phoneNumber = doc.getString("phoneNumber") ?: "",
                        vanShop = doc.getString("vanShop") ?: "",
                        deviceId = doc.getString("deviceId") ?: "",
                        activationDate = doc.getLong("timestamp") ?: System.currentTimeMillis(),
                        marketArea = doc.getString("marketArea") ?: "",
                        dealerName = doc.getString("dealerName") ?: "",
                        isSynced = true,
                        firestoreId = doc.id,
                        latitude = doc.getDouble("latitude"),
                        longitude = doc.getDouble("longitude")
                    )
                } catch (e: Exception) {
                    null
                }
            }
        } catch (e: Exception) {
            // A failed query returns an empty list, so it looks the same as having no activations.
            emptyList()
        }
    }
    
    /**
     * The same query and mapping as the today version, but it starts at Monday 00:00 local time,
     * worked out as in the "week" filter.
     */
    private suspend fun getWeekActivations(userId: String): List<SimActivationRecord> {
        val calendar = Calendar.getInstance()
        val daysFromMonday = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            Calendar.SUNDAY -> 6
            else -> 0
        }
        calendar.add(Calendar.DAY_OF_YEAR, -daysFromMonday)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startOfWeek = calendar.timeInMillis
        return try {
            val snapshot = db
                    .collection("scan_activations")
                .whereEqualTo("idNumber", userId)
                .whereGreaterThanOrEqualTo("timestamp", startOfWeek)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .await()
            
            snapshot.documents.mapNotNull { doc ->
                try {
                    SimActivationRecord(
                        serial = doc.getString("simSerial") ?: "",
                        location = doc.getString("location") ?: "",
                        userId = doc.getString("idNumber") ?: "",
                        userName = doc.getString("baName") ?: "",
                        userEmail = doc.getString("userEmail") ?: "",
                        dealerCode = doc.getString("dealerCode") ?: "",
                        phoneNumber = doc.getString("phoneNumber") ?: "",
                        vanShop = doc.getString("vanShop") ?: "",
                        deviceId = doc.getString("deviceId") ?: "",
                        activationDate = doc.getLong("timestamp") ?: System.currentTimeMillis(),
                        marketArea = doc.getString("marketArea") ?: "",
                        dealerName = doc.getString("dealerName") ?: "",
                        isSynced = true,
                        firestoreId = doc.id,
                        latitude = doc.getDouble("latitude"),
                        longitude = doc.getDouble("longitude")
                    )
                } catch (e: Exception) {
                    null
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    override fun onResume() {
        // Every resume reloads with the filter whose button is selected.
        super.onResume()
        
        // Reload activation history asynchronously to show latest entries
        loadActivationHistory(selectedFilter)
    }
    
    /**
     * Checks whether a start key request already exists for the SIM serial
     */
    internal suspend fun isSimSerialAlreadyRequested(simSerial: String): Boolean {
        // A blank serial never counts as requested
        if (simSerial.isBlank()) {
            return false
        }
        
        // Check local database first (fast)
        val existingRequest = offlineManager.db.startKeyRequestDao().getAllRequests().find { it.simSerial == simSerial }
        if (existingRequest != null) {
            return true
        }
        
        // Then check Firestore (slower)
        return try {
            val firestore = FirebaseFirestore.getInstance()
            val snapshot = firestore.collection("start_key_requests")
                .whereEqualTo("simSerial", simSerial)
                .get()
                .await()
            // Any matching document in "start_key_requests", from any user, counts as an existing
            // request.
            !snapshot.isEmpty
        } catch (e: Exception) {
            // If the Firestore check fails, assume no existing request
            false
        }
    }
    /**
     * Show camera permission dialog
     */
    private fun showCameraPermissionDialog() {
        // Skipped when detached, because AlertDialog.Builder needs a live context.
        if (!isAdded || context == null) return
        
        AlertDialog.Builder(requireContext())
            .setTitle("Camera Permission Required")
            .setMessage("VIRGIN COMMS needs camera access to scan barcodes and take photos for SIM activations and documentation.")
            .setPositiveButton("Grant Permission") { _, _ ->
                permissionManager.requestCameraPermission()
            }
            .setNegativeButton("Continue Without Camera") { _, _ -> }
            .setCancelable(false)
            .show()
    }
    
    /**
     * Show location permission dialog
     */
    private fun showLocationPermissionDialog() {
        // Same guard as the camera dialog; a detached fragment has no context to build the dialog
        // with.
        if (!isAdded || context == null) return
        
        AlertDialog.Builder(requireContext())
            .setTitle("Location Permission Required")
            .setMessage("VIRGIN COMMS needs location access to accurately record where SIM activations occur. This helps with quality control and compliance.")
            .setPositiveButton("Grant Permission") { _, _ ->
                permissionManager.requestLocationPermission()
            }
            .setNegativeButton("Continue Without Location") { _, _ -> }
            .setCancelable(false)
            .show()
    }
    
    /**
     * Check if permissions are needed and request them if so
     */
    private fun requestPermissionsIfNeeded() {
        if (!isAdded || context == null) return
        
        // Check both permissions at once
        val bothGranted = permissionManager.checkBothPermissions()
        
        if (!bothGranted) {
            permissionManager.requestBothPermissions()
        }
    }
    
    /**
     * Show start key request dialog with proper SIM serial context
     */
    internal fun showStartKeyRequestDialogForSerial(simSerial: String) {
        // The dialog and its listeners capture this context and reuse it for error messages and
        // for the submit call.
        val context = requireContext()
        val inflater = android.view.LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_start_key_request_stepwise, null)

        // Find all views
        val stepOne = dialogView.findViewById<View>(R.id.step1_container)!!
        val stepTwo = dialogView.findViewById<View>(R.id.step2_manual_name_container)!!
        val stepThree = dialogView.findViewById<View>(R.id.step3_manual_id_container)!!
        val stepFour = dialogView.findViewById<View>(R.id.step4_manual_dob_container)!!
        val stepFive = dialogView.findViewById<View>(R.id.step5_manual_phone_container)!!
        val stepSix = dialogView.findViewById<View>(R.id.step2_photo_container)!!
        val stepText = dialogView.findViewById<TextView>(R.id.step_text)!!
        
        // Option cards
        val manualCard = dialogView.findViewById<View>(R.id.manual_option_card)!!
        val photoCard = dialogView.findViewById<View>(R.id.photo_option_card)!!
        
        // Buttons
        val manualSubmitButton = dialogView.findViewById<android.widget.Button>(R.id.manual_submit_button)!!
        val manualCustomerNameInput = dialogView.findViewById<EditText>(R.id.manual_customer_name_input)!!
        val manualCustomerIdInput = dialogView.findViewById<EditText>(R.id.manual_customer_id_input)!!
        val manualCustomerDobInput = dialogView.findViewById<EditText>(R.id.manual_customer_dob_input)!!
        val manualPhoneNumberInput = dialogView.findViewById<EditText>(R.id.manual_phone_number_input)!!
        val photoSubmitButton = dialogView.findViewById<android.widget.Button>(R.id.photo_submit_button)!!
        val photoPhoneNumberInput = dialogView.findViewById<EditText>(R.id.photo_phone_number_input)
        val cancelButton = dialogView.findViewById<android.widget.Button>(R.id.cancel_button)!!
        
        // Show SIM serial in the dialog
        val simSerialLabel = dialogView.findViewById<TextView>(R.id.dialog_sim_serial_label)
        simSerialLabel?.text = "SIM Serial: $simSerial"
        
        // Shows one step of the manual flow and hides all others
        fun showStep(step: Int) {
            stepOne.visibility = View.GONE
            stepTwo.visibility = View.GONE
            stepThree.visibility = View.GONE
            stepFour.visibility = View.GONE
            stepFive.visibility = View.GONE
            stepSix.visibility = View.GONE
            when (step) {
                1 -> { stepOne.visibility = View.VISIBLE; stepText.text = "Step 1 of 3" }
                2 -> { stepTwo.visibility = View.VISIBLE; stepText.text = "Step 2 of 5"; manualCustomerNameInput.requestFocus() }
                3 -> { stepThree.visibility = View.VISIBLE; stepText.text = "Step 3 of 5"; manualCustomerIdInput.requestFocus() }
                4 -> { stepFour.visibility = View.VISIBLE; stepText.text = "Step 4 of 5"; manualCustomerDobInput.requestFocus() }
                5 -> { stepFive.visibility = View.VISIBLE; stepText.text = "Step 5 of 5"; manualPhoneNumberInput.requestFocus() }
            }
        }
        
        // Shows the photo step and hides all manual steps
        fun showPhotoStep() {
            stepOne.visibility = View.GONE
            stepTwo.visibility = View.GONE
            stepThree.visibility = View.GONE
            stepFour.visibility = View.GONE
            stepFive.visibility = View.GONE
            stepSix.visibility = View.VISIBLE
            stepText.text = "Step 2 of 2"
            photoPhoneNumberInput?.requestFocus()
        }
        
        // Initialize dialog step visibility
        showStep(1)
        
        // Option card click listeners
        manualCard.setOnClickListener {
            showStep(2)
        }
        photoCard.setOnClickListener {
            showPhotoStep()
        }
        
        // Manual flow next buttons
        dialogView.findViewById<android.widget.Button>(R.id.manual_name_next_button)?.setOnClickListener {
            showStep(3)
        }
        dialogView.findViewById<android.widget.Button>(R.id.manual_id_next_button)?.setOnClickListener {
            showStep(4)
        }
        dialogView.findViewById<android.widget.Button>(R.id.manual_dob_next_button)?.setOnClickListener {
            showStep(5)
        }
        
        // Create dialog
        val dialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setView(dialogView)
            .create()
            
        cancelButton.setOnClickListener { dialog.dismiss() }
        
        // Manual submit
        manualSubmitButton.setOnClickListener {
            val name = manualCustomerNameInput.text.toString()
            val idNumber = manualCustomerIdInput.text.toString()
            val dob = manualCustomerDobInput.text.toString()
            val phone = manualPhoneNumberInput.text.toString()
            // isBlank also rejects fields that contain only spaces, but the values are passed on
            // without trimming.
            if (name.isBlank() || idNumber.isBlank() || dob.isBlank() || phone.isBlank()) {
                StartKeyUtils.showError(context, "Please fill all fields.")
                return@setOnClickListener
            }
            lifecycleScope.launch {
                // The duplicate check runs again on every submit tap, because the dialog may have
                // been open for a while since it was first shown.
                if (isSimSerialAlreadyRequested(simSerial)) {
                    StartKeyUtils.showError(context, "A start key request already exists for this SIM serial.")
                    return@launch
                }
                // The dialog is passed along with the customer details, the serial and the
                // fragment.
                submitSerialStartKeyRequest(context, this@ScanFragment, name, idNumber, dob, phone, simSerial, dialog)
            }
        }
        // Photo submit
        photoSubmitButton.setOnClickListener {
            // The photo path ends in this message; nothing is submitted from here.
            StartKeyUtils.showError(context, "Photo method not supported from history. Use Start Key tab.")
        }
        dialog.show()
    }
}
