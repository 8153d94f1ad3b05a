/*
 * Works out the current month's commission from three loads run in order inside one coroutine: the
 * financial settings, then the scan data, then the review statuses for the scanned serials. The
 * internal fields are the state the scan loading shares with this class; lastScanRecords,
 * simStockSet and belowMinimumSet are read only after loadScanData has completed. classifyLine
 * turns each record into a status from those sets and reviewStatuses. showCommission then totals
 * pay, penalties and the below-target deduction, and fills the three collapsible line lists and
 * the summary texts. A refresh button, swipe-to-refresh and the first view creation all start the
 * same load.
 */
package com.example.virgin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.virgin.data.FinancialSettings
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.data.RecentActivation
import com.example.virgin.data.SimActivationRecord
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The BA's commission for the current month: every scan of the month is classified as Quality,
 * Non-Quality, Flagged or Under Review and paid by the settings in financial_settings/current.
 * Loading is split over LoadScanData.kt and BatchFetchSimStockAndBelowMinimumCached.kt.
 */
class CommissionFragment : Fragment() {

    internal val db = FirebaseFirestore.getInstance()
    internal var currentUserId: String = ""
    internal var currentUserPhone: String? = null
    /**
     * Classification and every per-line figure use this list, but the target check uses the size
     * of the list that loadScanData returns.
     */
    internal var lastScanRecords: List<SimActivationRecord> = emptyList()
    /**
     * A serial absent from this set is Flagged unless it is below the minimum. If the set is
     * empty, every line that is not below the minimum is Flagged.
     */
    internal var simStockSet: Set<String> = emptySet()
    /**
     * Membership here outranks every other rule in classifyLine.
     */
    internal var belowMinimumSet: Set<String> = emptySet()

    private var settings = FinancialSettings()
    /**
     * Serial to review status, null when the line's quality has not been processed; rebuilt on
     * each load.
     */
    private var reviewStatuses: Map<String, String?> = emptyMap()

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loadingContainer: View
    private lateinit var noInternetCard: View
    private lateinit var internetStatusText: TextView
    /**
     * Keyed by the same strings showCommission uses. Flagged lines have no list of their own and
     * go into the Non-Quality one.
     */
    private val lineLists = mutableMapOf<String, RecentActivationsAdapter>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_commission_enhanced, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val securePrefs = SecurePreferencesManager(requireContext())
        // Falls back to idNumber in app_prefs, then to an empty string.
        currentUserId = securePrefs.getUserId()
            ?: requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("idNumber", "") ?: ""
        currentUserPhone = securePrefs.getUserPhone()

        swipeRefresh = view.requireViewById(R.id.commission_swipe_refresh)
        loadingContainer = view.requireViewById(R.id.commission_loading_container)
        noInternetCard = view.requireViewById(R.id.commission_no_internet_card)
        internetStatusText = view.requireViewById(R.id.commission_internet_status_text)

        setupLineList(view, "Quality", R.id.quality_lines_header, R.id.quality_lines_recycler, R.id.quality_lines_arrow)
        setupLineList(view, "Non-Quality", R.id.non_quality_lines_header, R.id.non_quality_lines_recycler, R.id.non_quality_lines_arrow)
        setupLineList(view, "Under Review", R.id.under_review_lines_header, R.id.under_review_lines_recycler, R.id.under_review_lines_arrow)

        view.findViewById<View>(R.id.commission_refresh_button)!!.setOnClickListener { loadCommissionData() }
        swipeRefresh.setOnRefreshListener { loadCommissionData() }
        loadCommissionData()
    }

    /**
     * A header tap shows or hides its list; the arrow turns to match.
     */
    private fun setupLineList(view: View, key: String, headerId: Int, recyclerId: Int, arrowId: Int) {
        val recycler = view.findViewById<RecyclerView>(recyclerId)!!
        val arrow = view.findViewById<ImageView>(arrowId)
        // Rows in these lists do nothing when tapped.
        val adapter = RecentActivationsAdapter(mutableListOf()) { }
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        // Every list starts collapsed.
        recycler.visibility = View.GONE
        lineLists[key] = adapter
        view.findViewById<View>(headerId)!!.setOnClickListener {
            val show = recycler.visibility != View.VISIBLE
            recycler.visibility = if (show) View.VISIBLE else View.GONE
            arrow?.rotation = if (show) 180f else 0f
        }
    }

    private fun loadCommissionData() {
        // Checked before any Firestore call. Offline, the card is shown, the spinner stops and the
        // previous figures stay on screen.
        if (!StartKeyUtils.isNetworkAvailable(requireContext())) {
            noInternetCard.visibility = View.VISIBLE
            internetStatusText.text = "No internet connection. Commission needs a connection to load."
            swipeRefresh.isRefreshing = false
            return
        }
        noInternetCard.visibility = View.GONE
        loadingContainer.visibility = View.VISIBLE
        // Tied to the view's lifecycle, so the load is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Suspends until cont is resumed; SettingsResultCallback(cont) is the callback
                // passed to loadFinancialSettings.
                val settingsMap = suspendCancellableCoroutine<Any?> { cont ->
                    loadFinancialSettings(SettingsResultCallback(cont))
                }
                @Suppress("UNCHECKED_CAST")
                settings = parseFinancialSettings(settingsMap as Map<String, Any>)
                val cacheManager = FirestoreCacheManager(requireContext())
                @Suppress("UNCHECKED_CAST")
                val scans = suspendCancellableCoroutine<Any?> { cont ->
                    launch { loadScanData(cacheManager, ScansResultCallback(cont)) }
                } as List<Map<String, Any>>
                // Uses lastScanRecords as just filled by the scan load.
                val serials = lastScanRecords.map { it.serial }
                reviewStatuses = cacheManager.getBatchQualityStatus(serials).mapValues { (_, status) ->
                    if (status?.qualityProcessed == true) status.reviewStatus else null
                }
                showCommission(scans.size)
            } catch (e: Exception) {
                noInternetCard.visibility = View.VISIBLE
                internetStatusText.text = "Could not load commission: ${e.message}"
            } finally {
                loadingContainer.visibility = View.GONE
                swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Reads financial_settings/current. A missing document or a failed read gives an empty map,
     * so every setting keeps its default.
     */
    private fun loadFinancialSettings(callback: (Map<String, Any>) -> Unit) {
        db.collection("financial_settings").document("current").get()
            .addOnSuccessListener { doc: DocumentSnapshot -> callback(doc.data ?: emptyMap()) }
            .addOnFailureListener { callback(emptyMap()) }
    }

    /**
     * Firestore numbers arrive as Long or Double, so each field is read as a Number.
     */
    private fun parseFinancialSettings(map: Map<String, Any>): FinancialSettings {
        val defaults = FinancialSettings()
        // Fractions are cut off: a stored 150.7 becomes 150. A missing or non-numeric value keeps
        // the default.
        fun int(key: String, default: Int) = (map[key] as? Number)?.toInt() ?: default
        fun double(key: String, default: Double) = (map[key] as? Number)?.toDouble() ?: default
        return defaults.copy(
            dealerCode = map["dealerCode"] as? String ?: defaults.dealerCode,
            baMonthlyTarget = int("baMonthlyTarget", defaults.baMonthlyTarget),
            qualityLinePay = int("qualityLinePay", defaults.qualityLinePay),
            nonQualityPenalty = int("nonQualityPenalty", defaults.nonQualityPenalty),
            flaggedLinePenalty = int("flaggedLinePenalty", defaults.flaggedLinePenalty),
            belowTargetDeduction = double("belowTargetDeduction", defaults.belowTargetDeduction),
            targetPercentage = double("targetPercentage", defaults.targetPercentage)
        )
    }

    /**
     * A line topped up below the minimum is Non-Quality, a serial missing from the SIM stock is
     * Flagged, a reviewed line takes its review status, and any other line is Under Review.
     */
    internal suspend fun classifyLine(simSerial: String): String {
        // "NON_QUALITY", "Non-Quality" and "non quality" all become "non quality"; a null status
        // stays null.
        val reviewed = reviewStatuses[simSerial]?.lowercase()?.replace('_', ' ')?.replace('-', ' ')
        // Order decides ties: a below-minimum serial that is also missing from stock is
        // Non-Quality, not Flagged. Both stock rules win over any review status.
        return when {
            simSerial in belowMinimumSet -> "Non-Quality"
            simSerial !in simStockSet -> "Flagged"
            reviewed == "quality" -> "Quality"
            reviewed == "non quality" -> "Non-Quality"
            reviewed == "flagged" -> "Flagged"
            else -> "Under Review"
        }
    }

    /**
     * Net = quality lines × pay − non-quality and flagged penalties, less belowTargetDeduction of
     * the pay when the month's lines are under targetPercentage of baMonthlyTarget.
     */
    private suspend fun showCommission(totalLines: Int) {
        val view = view ?: return
        // Local midnight of today, the lower bound for the Today figure.
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val lines = lastScanRecords.map { record ->
            RecentActivation(record.serial, record.userName, record.location, record.timestamp, classifyLine(record.serial))
        }
        // Net pay of the given lines: pay for Quality, minus the matching penalty for Non-Quality
        // and Flagged, and 0 for Under Review.
        fun pay(of: List<RecentActivation>) = of.sumOf {
            when (it.qualityStatus) {
                "Quality" -> settings.qualityLinePay
                "Non-Quality" -> -settings.nonQualityPenalty
                "Flagged" -> -settings.flaggedLinePenalty
                else -> 0
            }
        }
        val quality = lines.filter { it.qualityStatus == "Quality" }
        // Flagged lines are listed and counted with Non-Quality, and also counted on their own in
        // flaggedCount.
        val nonQuality = lines.filter { it.qualityStatus == "Non-Quality" || it.qualityStatus == "Flagged" }
        val underReview = lines.filter { it.qualityStatus == "Under Review" }
        val flaggedCount = lines.count { it.qualityStatus == "Flagged" }
        val gross = quality.size * settings.qualityLinePay
        // Example: 10 Quality lines at 100 give gross 1000; 2 Non-Quality at 50 and 1 Flagged at
        // 80 give pay(lines) 820, so penalties is 180.
        val penalties = gross - pay(lines)
        // Example: a target of 200 and a percentage of 0.8 make the month below target under 160
        // lines. The count is totalLines, not the classified lines.
        val belowTarget = totalLines < settings.targetPercentage * settings.baMonthlyTarget
        // A fraction of gross, cut off to whole shillings: gross 1000 with 0.1 deducts 100.
        val deduction = if (belowTarget) (gross * settings.belowTargetDeduction).toInt() else 0
        // Can go negative when penalties and the deduction exceed gross.
        val net = gross - penalties - deduction

        lineLists["Quality"]?.updateActivations(quality)
        lineLists["Non-Quality"]?.updateActivations(nonQuality)
        lineLists["Under Review"]?.updateActivations(underReview)
        fun text(id: Int, value: String) { view.findViewById<TextView>(id)?.text = value }
        text(R.id.quality_lines_count, quality.size.toString())
        text(R.id.non_quality_lines_count, nonQuality.size.toString())
        text(R.id.under_review_lines_count, underReview.size.toString())
        text(R.id.quality_lines_text, "${quality.size} × KSh ${settings.qualityLinePay} = KSh $gross")
        text(R.id.non_quality_lines_text, "Penalties: KSh $penalties")
        text(R.id.under_review_lines_text, "Paid once reviewed")
        text(R.id.flagged_lines_text, "Flagged lines: $flaggedCount")
        text(R.id.gross_earnings_text, "KSh $gross")
        text(R.id.penalties_text, "KSh $penalties" + if (deduction > 0) " + KSh $deduction below target" else "")
        text(R.id.net_earnings_text, "KSh $net")
        text(R.id.total_commission_text, "KSh $net")
        text(R.id.monthly_commission_text, "This month: KSh $net")
        // Today applies the same per-line pay to lines from local midnight on, with no
        // below-target deduction.
        text(R.id.today_commission_text, "Today: KSh ${pay(lines.filter { it.timestamp >= todayStart })}")
        // Rounded down: 7 Quality of 9 lines shows 77%. An empty month shows 0% instead of
        // dividing by zero.
        text(R.id.quality_percentage_text, if (lines.isEmpty()) "0%" else "${quality.size * 100 / lines.size}%")
        text(R.id.target_text, "$totalLines / ${settings.baMonthlyTarget} lines")
        view.findViewById<ProgressBar>(R.id.target_progress_bar)?.progress =
            if (settings.baMonthlyTarget > 0) minOf(100, totalLines * 100 / settings.baMonthlyTarget) else 0
    }
}
