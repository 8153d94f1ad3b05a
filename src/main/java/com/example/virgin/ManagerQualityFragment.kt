/*
 * Shows a manager a month-to-date count of scanned lines across the van shops they manage, graded
 * as quality, non-quality or flagged, with a summary for all shops and a list with one row per
 * shop. onViewCreated binds the views and then starts loadQualityData, which runs three steps in
 * order inside lifecycleScope: it loads the dealer's settings from Financial_settings, reads the
 * shop IDs from the user's document, then fetches each shop document and this month's
 * scan_activations and tallies them. The tallies are stored in mutable fields, and updateQualityUI
 * reads those fields, so it only runs after the loads finish. Swipe-to-refresh runs the same load
 * again and overwrites the fields.
 */
package com.example.virgin

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.FinancialSettings
import com.example.virgin.data.QualityMetrics
import com.example.virgin.security.SecurePreferencesManager
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Calendar

class ManagerQualityFragment : Fragment() {

    /**
     * Both are assigned in onViewCreated before the first load. Every load method reads them, so
     * they must be set before loadQualityData runs.
     */
    private lateinit var db: FirebaseFirestore
    private lateinit var securePrefs: SecurePreferencesManager

    // UI Components
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Only one of the loading container or the swipe layout is shown at a time. Within the swipe
     * layout, updateQualityUI shows either this list or the empty message.
     */
    private lateinit var qualityRecyclerView: RecyclerView
    /**
     * Shown when no shop produced metrics, including when the manager has no shops.
     */
    private lateinit var emptyQualityMessage: LinearLayout
    private lateinit var loadingContainer: LinearLayout

    // Summary Cards
    private lateinit var totalLinesText: TextView
    /**
     * The summary views are filled only from overallQualityMetrics and never from the per-shop
     * list.
     */
    private lateinit var qualityCountText: TextView
    private lateinit var nonQualityCountText: TextView
    private lateinit var flaggedCountText: TextView
    private lateinit var qualityPercentageText: TextView
    private lateinit var qualityProgressBar: LinearProgressIndicator

    // Adapter
    private lateinit var qualityAdapter: ManagerQualityAdapter

    // Data
    private var managedVanShops = listOf<String>()
    /**
     * The loaders write these fields and updateQualityUI reads them. Until the first load
     * completes they hold empty or default values.
     */
    private var vanShopQualityMetrics = listOf<QualityMetrics>()
    private var overallQualityMetrics = QualityMetrics()
    /**
     * Set on every load. If the query fails, it falls back to an all-default instance.
     */
    private var financialSettings = FinancialSettings()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_manager_quality, container, false)
    }

    /**
     * The order matters: the clients must exist before loading, and the views must be bound before
     * the adapter, the refresh listener and the loading state can use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        db = FirebaseFirestore.getInstance()
        securePrefs = SecurePreferencesManager(requireContext())

        initializeViews(view)
        setupRecyclerView()
        setupSwipeRefresh()
        // Only the first load hides the content this way. A pull-to-refresh leaves the current
        // figures on screen while it reloads.
        showLoadingState()
        loadQualityData()
    }

    private fun initializeViews(view: View) {
        swipeRefreshLayout = view.requireViewById(R.id.swipeRefreshLayout)
        qualityRecyclerView = view.requireViewById(R.id.qualityRecyclerView)
        emptyQualityMessage = view.requireViewById(R.id.emptyQualityMessage)
        loadingContainer = view.requireViewById(R.id.loadingContainer)

        // Summary Cards
        totalLinesText = view.requireViewById(R.id.totalLinesText)
        qualityCountText = view.requireViewById(R.id.qualityCountText)
        nonQualityCountText = view.requireViewById(R.id.nonQualityCountText)
        flaggedCountText = view.requireViewById(R.id.flaggedCountText)
        qualityPercentageText = view.requireViewById(R.id.qualityPercentageText)
        qualityProgressBar = view.requireViewById(R.id.qualityProgressBar)
    }

    private fun setupRecyclerView() {
        qualityAdapter = ManagerQualityAdapter()
        qualityRecyclerView.layoutManager = LinearLayoutManager(qualityRecyclerView.context)
        qualityRecyclerView.adapter = qualityAdapter
    }

    private fun setupSwipeRefresh() {
        // The spinner is turned off at the end of updateQualityUI, or in loadQualityData's catch
        // if the load fails.
        swipeRefreshLayout.setOnRefreshListener {
            loadQualityData()
        }
    }

    private fun showLoadingState() {
        loadingContainer.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
        // The empty message stays hidden until updateQualityUI decides between it and the list.
        emptyQualityMessage.visibility = View.GONE
    }

    /**
     * This leaves the empty message alone, because updateQualityUI sets it right afterwards.
     */
    private fun hideLoadingState() {
        loadingContainer.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    private fun loadQualityData() {
        Log.d("ManagerQuality", "🚀 Starting quality data loading...")

        // The three loads run in sequence, because the metrics step needs the shop list from the
        // previous step. The settings and shop loads catch their own errors; a failed metrics
        // load reaches the outer catch, which shows the error.
        lifecycleScope.launch {
            try {
                // 1. Load financial settings
                loadFinancialSettings()

                // 2. Load managed van shops for this manager
                loadManagedVanShops()

                // 3. Load quality metrics for managed van shops
                loadQualityMetrics()

                Log.d("ManagerQuality", "✅ All quality data loaded successfully")

                // lifecycleScope runs on the main thread, so this runs right away. If the fragment
                // has lost its activity, the UI update is dropped.
                runOnUiThread {
                    hideLoadingState()
                    updateQualityUI()
                }

            } catch (e: Exception) {
                Log.e("ManagerQuality", "❌ Error loading quality data: ${e.message}")
                Log.e("ManagerQuality", "❌ Stack trace: ${e.stackTraceToString()}")

                runOnUiThread {
                    hideLoadingState()
                    swipeRefreshLayout.isRefreshing = false
                    Toast.makeText(context, "Error loading quality data", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Any failure here is logged and ends in default settings, so the load goes on to the shop
     * step regardless.
     */
    private suspend fun loadFinancialSettings() {
        try {
            // With no stored dealer code, the query matches dealerCode equal to an empty string.
            val dealerCode = securePrefs.getDealerCode() ?: ""
            val settingsQuery = db.collection("Financial_settings")
                .whereEqualTo("dealerCode", dealerCode)
                .limit(1)
                .get()
                .await()

            if (!settingsQuery.isEmpty) {
                val doc = settingsQuery.documents[0]

                // Parse target calculation rules safely
                @Suppress("UNCHECKED_CAST")
                val rulesMap = doc.get("targetCalculationRules") as? Map<String, Any>
                // Each rule value is turned into text, so a stored number 5 becomes "5". A missing
                // or non-map field gives an empty map.
                val targetCalculationRules = rulesMap?.mapValues { it.value.toString() } ?: emptyMap()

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
                    targetCalculationRules = targetCalculationRules,
                    createdAt = doc.getLong("createdAt") ?: 0L,
                    updatedAt = doc.getLong("updatedAt") ?: 0L,
                    lastUpdatedBy = doc.getString("lastUpdatedBy") ?: ""
                )
            } else {
                // No settings document for this dealer: the dealer code is kept and every other
                // field uses the FinancialSettings constructor defaults.
                financialSettings = FinancialSettings(dealerCode = dealerCode)
            }
        } catch (e: Exception) {
            Log.e("ManagerQuality", "Error loading financial settings: ${e.message}")
            financialSettings = FinancialSettings()
        }
    }

    /**
     * If the user document is missing or the read fails, managedVanShops is not reset. On a
     * refresh, the list from the previous load stays in use.
     */
    private suspend fun loadManagedVanShops() {
        try {
            val userId = securePrefs.getUserId() ?: ""
            val userDoc = db.collection("users").document(userId).get().await()

            if (userDoc.exists()) {
                @Suppress("UNCHECKED_CAST")
                val shops = userDoc.get("managedVanShops") as? List<String>
                // A field that is absent or is not a list gives an empty list. The cast does not
                // check that the elements are strings.
                managedVanShops = shops ?: emptyList()
            }
        } catch (e: Exception) {
            Log.e("ManagerQuality", "Error loading managed van shops: ${e.message}")
        }
    }

    private suspend fun loadQualityMetrics() {
        try {
            // With no shops, both results are reset, so the summary shows zeros and the screen
            // shows the empty message.
            if (managedVanShops.isEmpty()) {
                vanShopQualityMetrics = emptyList()
                overallQualityMetrics = QualityMetrics()
                return
            }

            // Uses the device's default time zone, so "start of month" is local midnight on day 1
            // for the phone's zone.
            val calendar = Calendar.getInstance()

            // Get start of current month
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            // Get van shops details
            val vanShopDocs = mutableListOf<com.google.firebase.firestore.DocumentSnapshot>()
            // One read per shop, each awaited in turn. vanShopDocs therefore has the same order as
            // managedVanShops, which the index loop below relies on.
            for (vanShop in managedVanShops) {
                val doc = db.collection("VanShop").document(vanShop).get().await()
                vanShopDocs.add(doc)
            }

            // The month start is local midnight on day 1, in epoch milliseconds. The scan query
            // compares it against a numeric "timestamp" field. Firestore limits how many values
            // whereIn accepts, so the shops go ten to a query. A query that fails lands in the
            // catch below, which empties the metrics and passes the error on.
            val monthStartTimestamp = calendar.timeInMillis

            // Get all scan activations for managed van shops this month
            val scanDocs = managedVanShops.chunked(10).flatMap { chunk ->
                db.collection("scan_activations")
                    .whereIn("vanShop", chunk)
                    .whereGreaterThanOrEqualTo("timestamp", monthStartTimestamp)
                    .get()
                    .await()
                    .documents
            }

            // Group scans by van shop
            val scansByVanShop = mutableMapOf<String, MutableList<com.google.firebase.firestore.DocumentSnapshot>>()
            // Scans are keyed by their own vanShop field. One without the field goes under an
            // empty key, and the loop below only looks up managed shop IDs.
            for (scanDoc in scanDocs) {
                val vanShop = scanDoc.getString("vanShop") ?: ""
                scansByVanShop.getOrPut(vanShop) { mutableListOf() }.add(scanDoc)
            }

            // Calculate metrics for each van shop
            val vanShopMetricsList = mutableListOf<QualityMetrics>()
            var totalLines = 0
            var totalQuality = 0
            var totalNonQuality = 0
            var totalFlagged = 0

            // A shop whose document does not exist is skipped entirely. Its scans count neither in
            // the list nor in the overall totals.
            for (i in managedVanShops.indices) {
                val vanShop = managedVanShops[i]
                val vanShopDoc = vanShopDocs[i]

                if (vanShopDoc.exists()) {
                    @Suppress("UNCHECKED_CAST")
                    val teamLeaderInfo = vanShopDoc.get("teamLeader") as? Map<String, Any>

                    // The location comes from the nested teamLeader map. If the map or its
                    // location is missing, it falls back to an empty string.
                    val location = teamLeaderInfo?.get("location") as? String ?: ""

                    val vanShopScans = scansByVanShop[vanShop] ?: emptyList()
                    val totalLinesForVanShop = vanShopScans.size

                    var qualityLines = 0
                    var nonQualityLines = 0
                    var flaggedLines = 0

                    // Count by quality status
                    for (scan in vanShopScans) {
                        // A missing status becomes "pending", which matches no branch. Such scans
                        // still count in totalLines but in none of the three categories. For
                        // example, 10 scans with 3 quality, 2 non-quality, 1 flagged and 4 pending
                        // give 6 processed out of 10.
                        when ((scan.getString("qualityStatus") ?: "pending").lowercase()) {
                            "quality" -> qualityLines++
                            "non-quality" -> nonQualityLines++
                            "flagged" -> flaggedLines++
                        }
                    }

                    // The overall totals are sums over the shops that were kept. For example,
                    // shops with 4 and 6 lines give totalLines 10.
                    totalLines += totalLinesForVanShop
                    totalQuality += qualityLines
                    totalNonQuality += nonQualityLines
                    totalFlagged += flaggedLines

                    vanShopMetricsList.add(
                        QualityMetrics(
                            vanShop = vanShop,
                            location = location,
                            totalLines = totalLinesForVanShop,
                            qualityCount = qualityLines,
                            nonQualityCount = nonQualityLines,
                            flaggedCount = flaggedLines
                        )
                    )
                }
            }

            // Both fields are replaced together, so the UI never mixes old rows with new totals.
            vanShopQualityMetrics = vanShopMetricsList
            // The overall entry has no location and the label "Overall". It feeds only the summary
            // cards.
            overallQualityMetrics = QualityMetrics(
                vanShop = "Overall",
                totalLines = totalLines,
                qualityCount = totalQuality,
                nonQualityCount = totalNonQuality,
                flaggedCount = totalFlagged
            )

        } catch (e: Exception) {
            Log.e("ManagerQuality", "Error loading quality metrics: ${e.message}")
            vanShopQualityMetrics = emptyList()
            overallQualityMetrics = QualityMetrics()
            // loadQualityData shows the error instead of empty figures.
            throw e
        }
    }

    /**
     * Runs only after a successful load. It reads the fields set by loadQualityMetrics and ends
     * the refresh spinner.
     */
    private fun updateQualityUI() {
        // Update summary cards
        totalLinesText.text = overallQualityMetrics.totalLines.toString()
        qualityCountText.text = overallQualityMetrics.qualityCount.toString()
        nonQualityCountText.text = overallQualityMetrics.nonQualityCount.toString()
        flaggedCountText.text = overallQualityMetrics.flaggedCount.toString()

        // Calculate and update quality percentage
        val qualityPercentage = if (overallQualityMetrics.totalLines > 0) {
            (overallQualityMetrics.qualityCount * 100) / overallQualityMetrics.totalLines
        } else 0

        qualityPercentageText.text = "$qualityPercentage%"
        qualityProgressBar.progress = qualityPercentage

        // Check data completeness and show warning if needed
        val totalProcessed = overallQualityMetrics.qualityCount +
                overallQualityMetrics.nonQualityCount +
                overallQualityMetrics.flaggedCount

        // Pending scans lower this ratio. For example, 4 graded lines out of 9 gives 400 / 9 = 44,
        // which is below 50, so the notice appears.
        val processedPercentage = if (overallQualityMetrics.totalLines > 0) {
            (totalProcessed * 100) / overallQualityMetrics.totalLines
        } else 0

        // Show processing notice if data seems incomplete
        if (processedPercentage < 50 && overallQualityMetrics.totalLines > 0) {
            // The notice is shown again after each successful load, as long as the ratio stays
            // under 50.
            Snackbar.make(
                view!!,
                "Quality data may not be available yet. Processing is typically done on Sundays.",
                Snackbar.LENGTH_LONG
            ).apply {
                setAction("Dismiss") {
                    dismiss()
                }
                setActionTextColor(resources.getColor(R.color.white, null))
                setBackgroundTint(resources.getColor(R.color.orange, null))
                show()
            }
        }

        // Update RecyclerView
        if (vanShopQualityMetrics.isEmpty()) {
            // If the list is empty, the adapter is not updated, so any rows from an earlier load
            // stay in it while it is hidden.
            qualityRecyclerView.visibility = View.GONE
            emptyQualityMessage.visibility = View.VISIBLE
        } else {
            qualityRecyclerView.visibility = View.VISIBLE
            emptyQualityMessage.visibility = View.GONE
            qualityAdapter.updateData(vanShopQualityMetrics)
        }

        // This ends a pull-to-refresh on the success path. The failure path resets it in
        // loadQualityData.
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The action runs through the host activity. If the fragment is detached, activity is null and
     * the action is silently skipped.
     */
    private fun runOnUiThread(action: () -> Unit) {
        activity?.runOnUiThread(action)
    }
}
