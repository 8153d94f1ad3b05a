/*
 * Shows a manager the van shops they run, with this month's activation counts and quality
 * breakdown per shop, and lets them open a shop's team or change a member's account status.
 * onViewCreated wires the views and adapter, then loadTeamsData runs three suspend loaders in turn
 * on lifecycleScope. Each loader writes a fragment field that the next one or updateTeamsUI reads.
 * The adapter's two callbacks lead either to a detail dialog built from two more Firestore
 * queries, or to a status write on a user document. A successful status write and a swipe refresh
 * both run the same loadTeamsData path.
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
import com.example.virgin.data.TeamMember
import com.example.virgin.data.VanShopPerformance
import com.example.virgin.security.SecurePreferencesManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Calendar
import java.util.Locale

/**
 * The loaded data lives in plain fields of the fragment instance, so each load overwrites what the
 * previous one left. The lateinit view fields are assigned again every time onViewCreated runs.
 */
class ManagerTeamsFragment : Fragment() {

    /**
     * Every lateinit field here is assigned in onViewCreated. Reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: FirebaseFirestore
    private lateinit var securePrefs: SecurePreferencesManager
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var teamsRecyclerView: RecyclerView
    private lateinit var emptyTeamsMessage: LinearLayout
    private lateinit var loadingContainer: LinearLayout
    private lateinit var teamsAdapter: ManagerTeamsAdapter

    /**
     * This is the list the adapter shows. Only a successful loadVanShopPerformances replaces it.
     */
    private var vanShopPerformances: List<VanShopPerformance> = emptyList()
    /**
     * These are the van shop document ids read from the manager's user document. Their order sets
     * the order of the rows in vanShopPerformances.
     */
    private var managedVanShops: List<String> = emptyList()
    /**
     * This starts with the constructor defaults of FinancialSettings until loadFinancialSettings
     * assigns a loaded or fallback instance.
     */
    private var financialSettings: FinancialSettings = FinancialSettings()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_manager_teams, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view fields must be bound before the adapter and the refresh listener are set up.
        // showLoadingState runs before the first load so that only the loading container is
        // visible until hideLoadingState.
        db = FirebaseFirestore.getInstance()
        securePrefs = SecurePreferencesManager(requireContext())
        initializeViews(view)
        setupRecyclerView()
        setupSwipeRefresh()
        showLoadingState()

        loadTeamsData()
    }

    private fun initializeViews(view: View) {
        // requireViewById throws IllegalArgumentException when the layout lacks the id, so a
        // missing view fails here instead of later as a null.
        swipeRefreshLayout = view.requireViewById(R.id.swipeRefreshLayout)
        teamsRecyclerView = view.requireViewById(R.id.teamsRecyclerView)
        emptyTeamsMessage = view.requireViewById(R.id.emptyTeamsMessage)
        loadingContainer = view.requireViewById(R.id.loadingContainer)
    }

    private fun setupRecyclerView() {
        // The method references let each adapter row call back into this fragment with its
        // VanShopPerformance.
        teamsAdapter = ManagerTeamsAdapter(
            onViewDetails = ::showVanShopDetails,
            onStatusChange = ::updateMemberStatus
        )

        teamsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = teamsAdapter
        }
    }

    private fun setupSwipeRefresh() {
        // A pull to refresh skips showLoadingState, so the current list stays on screen during the
        // reload. The spinner is cleared either by updateTeamsUI or by the error branch of
        // loadTeamsData.
        swipeRefreshLayout.setOnRefreshListener {
            loadTeamsData()
        }
    }

    private fun showLoadingState() {
        loadingContainer.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
        emptyTeamsMessage.visibility = View.GONE
    }

    /**
     * This leaves emptyTeamsMessage alone. updateTeamsUI decides between the list and the empty
     * message, so on the error path both keep their previous visibility.
     */
    internal fun hideLoadingState() {
        loadingContainer.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    private fun loadTeamsData() {
        Log.d("ManagerTeams", "🚀 Starting teams data loading...")

        // The loads run in this order because performances are built from managedVanShops. The
        // settings and shop loaders catch their own errors and fall back to defaults; a failed
        // performance load reaches the catch below and is shown as an error.
        lifecycleScope.launch {
            try {
                // Load financial settings first
                loadFinancialSettings()

                // Load managed van shops
                loadManagedVanShops()

                // Load van shop performances
                loadVanShopPerformances()

                Log.d("ManagerTeams", "✅ All teams data loaded successfully")

                // Update UI on main thread
                runOnUiThread {
                    hideLoadingState()
                    updateTeamsUI()
                }

            } catch (e: Exception) {
                Log.e("ManagerTeams", "❌ Error loading teams data: ${e.message}")
                Log.e("ManagerTeams", "❌ Stack trace: ${e.stackTraceToString()}")
                runOnUiThread {
                    hideLoadingState()
                    // updateTeamsUI is not reached on failure, so the refresh spinner has to be
                    // stopped here.
                    swipeRefreshLayout.isRefreshing = false
                    Toast.makeText(context, "Error loading teams data", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Only the first document matched by dealerCode is read. Whichever document the query returns
     * first wins when several share a code.
     */
    internal suspend fun loadFinancialSettings() {
        try {
            val dealerCode = securePrefs.getDealerCode() ?: ""
            Log.d("ManagerTeams", "🔄 Loading financial settings for dealerCode: $dealerCode")

            val settingsSnapshot = db.collection("Financial_settings")
                .whereEqualTo("dealerCode", dealerCode)
                .limit(1)
                .get()
                .await()

            // Each numeric field falls back to its literal default when missing. getLong reads any
            // stored number, so a stored 25.9 for averageWorkingDays becomes 25. A field holding a
            // non-number makes getLong throw, and the catch below then resets every value,
            // dealerCode included.
            if (!settingsSnapshot.isEmpty) {
                val doc = settingsSnapshot.documents[0]

                // Parse targetCalculationRules map
                @Suppress("UNCHECKED_CAST")
                val targetRulesMap = (doc.get("targetCalculationRules") as? Map<String, Any>)
                    ?.mapValues { it.value.toString() } ?: emptyMap()

                // Non-string values in targetCalculationRules are turned into text, so {"weekly":
                // 60} becomes {"weekly": "60"}. A field that is not a map gives an empty map.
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
                    targetCalculationRules = targetRulesMap,
                    createdAt = doc.getLong("createdAt") ?: 0L,
                    updatedAt = doc.getLong("updatedAt") ?: 0L,
                    lastUpdatedBy = doc.getString("lastUpdatedBy") ?: ""
                )

                Log.d("ManagerTeams", "✅ Financial settings loaded successfully")
            } else {
                // Set default values if no settings found
                financialSettings = FinancialSettings(dealerCode = dealerCode)
                // This branch keeps the dealer code, unlike the catch below, which uses a plain
                // FinancialSettings().
                Log.w("ManagerTeams", "⚠️ No financial settings found for dealerCode: $dealerCode, using defaults")
            }

        } catch (e: Exception) {
            Log.e("ManagerTeams", "❌ Error loading financial settings: ${e.message}")
            financialSettings = FinancialSettings()
        }
    }

    /**
     * Failures are never thrown from here. A missing user document, a missing field or any error
     * yields an empty list, which makes loadVanShopPerformances produce no rows, so the empty
     * message is shown.
     */
    internal suspend fun loadManagedVanShops() {
        try {
            val userId = securePrefs.getUserId() ?: ""
            val userDoc = db.collection("users").document(userId).get().await()

            if (userDoc.exists()) {
                // The cast checks only that the field is a List. The element type is not verified
                // at this point.
                @Suppress("UNCHECKED_CAST")
                managedVanShops = userDoc.get("managedVanShops") as? List<String> ?: emptyList()
            } else {
                managedVanShops = emptyList()
            }

        } catch (e: Exception) {
            Log.e("ManagerTeams", "Error loading managed van shops: ${e.message}")
            managedVanShops = emptyList()
        }
    }

    /**
     * Errors here are rethrown, unlike the two loaders before it. loadTeamsData then shows them as
     * a failed load.
     */
    internal suspend fun loadVanShopPerformances() {
        try {
            if (managedVanShops.isEmpty()) {
                vanShopPerformances = emptyList()
                return
            }

            // This is local midnight today in the device's default time zone. monthStart below is
            // midnight on the first of the current month.
            val todayStart = Calendar.getInstance().apply {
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

            // Batch load ALL VanShop documents
            val vanShopDocsMap = if (managedVanShops.size <= 10) {
                // Use a single whereIn query if the list is small
                val docs = db.collection("VanShop")
                    .whereIn(FieldPath.documentId(), managedVanShops)
                    .get()
                    .await()
                docs.documents.associateBy { it.id }
            } else {
                // For larger lists, split into chunks of 10
                val allDocs = mutableMapOf<String, DocumentSnapshot>()
                managedVanShops.chunked(10).forEach { chunk ->
                    val docs = db.collection("VanShop")
                        .whereIn(FieldPath.documentId(), chunk)
                        .get()
                        .await()
                    docs.documents.forEach { doc ->
                        allDocs[doc.id] = doc
                    }
                }
                allDocs
            }

            // Batch load ALL activations for the month, ten van shops to a query as above
            val allActivationDocs = managedVanShops.chunked(10).flatMap { chunk ->
                db.collection("scan_activations")
                    .whereIn("vanShop", chunk)
                    .whereGreaterThanOrEqualTo("timestamp", monthStart)
                    .get()
                    .await()
                    .documents
            }

            // Filter out failed/duplicate activations
            val allActivations = allActivationDocs.filter { doc ->
                val syncStatus = doc.getString("syncStatus") ?: doc.getString("status") ?: "completed"
                // The match is case-sensitive and looks for a substring. "sync_failed" is dropped,
                // while "FAILED" is kept. When both status fields are absent, the record counts as
                // completed and is kept.
                !syncStatus.contains("failed", ignoreCase = false) &&
                !syncStatus.contains("duplicate", ignoreCase = false)
            }

            // Group activations by van shop for fast lookup
            val activationsByVanShop = allActivations.groupBy { doc ->
                doc.getString("vanShop") ?: ""
            }

            // Build performance list using the loaded data
            val todayEnd = todayStart + (24 * 60 * 60 * 1000)
            val performances = managedVanShops.map { vanShop ->
                val vanShopDoc = vanShopDocsMap[vanShop]
                // A shop id with no VanShop document still gets a row. That row shows zero counts
                // and "Not Assigned", even if activations for it were loaded.
                if (vanShopDoc != null && vanShopDoc.exists()) {
                    val driver = vanShopDoc.get("driver") as? Map<*, *>
                    val teamLeader = vanShopDoc.get("teamLeader") as? Map<*, *>
                    val driverName = driver?.get("name") as? String ?: "Unknown Driver"
                    val teamLeaderName = teamLeader?.get("name") as? String ?: "Unknown Team Leader"
                    val teamLeaderLocation = teamLeader?.get("location") as? String ?: ""

                    // Get activations from cache (already loaded)
                    val monthlyActivations = activationsByVanShop[vanShop] ?: emptyList()

                    // Calculate today's sales from cached data
                    val todaysSales = monthlyActivations.count { doc ->
                        val timestamp = doc.getLong("timestamp") ?: 0L
                        timestamp >= todayStart && timestamp < todayEnd
                    }

                    // Calculate quality distribution
                    var quality = 0
                    var nonQuality = 0
                    var flagged = 0

                    // The status is compared in lower case, so "Non-Quality" counts as
                    // non-quality. "pending" and any other value are not counted, so the three
                    // counts can add up to less than monthActivations. For example, 2 quality, 1
                    // non-quality and 2 pending records give 2, 1, 0 with a month total of 5.
                    monthlyActivations.forEach { doc ->
                        val status = (doc.getString("qualityStatus") ?: "pending").lowercase(Locale.ROOT)
                        when (status) {
                            "quality" -> quality++
                            "non-quality" -> nonQuality++
                            "flagged" -> flagged++
                        }
                    }

                    // Rows built from a found document always get "Active" for both the driver and
                    // the team leader. No user document is read for this.
                    VanShopPerformance(
                        vanShop = vanShop,
                        location = teamLeaderLocation,
                        driver = driverName,
                        teamLeader = teamLeaderName,
                        todayActivations = todaysSales,
                        monthActivations = monthlyActivations.size,
                        qualityCount = quality,
                        nonQualityCount = nonQuality,
                        flaggedCount = flagged,
                        driverStatus = "Active",
                        teamLeaderStatus = "Active"
                    )
                } else {
                    VanShopPerformance(
                        vanShop = vanShop,
                        location = "Location not available",
                        driver = "Driver not assigned",
                        teamLeader = "Team Leader not assigned",
                        todayActivations = 0,
                        monthActivations = 0,
                        qualityCount = 0,
                        nonQualityCount = 0,
                        flaggedCount = 0,
                        driverStatus = "Not Assigned",
                        teamLeaderStatus = "Not Assigned"
                    )
                }
            }

            vanShopPerformances = performances

        } catch (e: Exception) {
            // On failure vanShopPerformances keeps its previous value, so a refresh that fails
            // still shows the last loaded list, and loadTeamsData reports the error.
            Log.e("ManagerTeams", "Error loading van shop performances: ${e.message}")
            throw e
        }
    }

    /**
     * On an empty list the adapter is not given new data; it is just hidden.
     */
    internal fun updateTeamsUI() {
        if (vanShopPerformances.isEmpty()) {
            teamsRecyclerView.visibility = View.GONE
            emptyTeamsMessage.visibility = View.VISIBLE
        } else {
            teamsRecyclerView.visibility = View.VISIBLE
            emptyTeamsMessage.visibility = View.GONE
            teamsAdapter.updateData(vanShopPerformances)
        }

        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The dialog cannot be cancelled, so both the success and the error branches must dismiss it.
     */
    private fun showVanShopDetails(vanShop: VanShopPerformance) {
        // Show loading dialog while fetching data
        val loadingDialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Loading Van Shop Details")
            .setMessage("Fetching team members and activations...")
            .setCancelable(false)
            .show()

        lifecycleScope.launch {
            try {
                // The two queries run one after the other. A failure in either skips the detail
                // dialog and shows a toast instead.
                val vanShopUsers = loadVanShopUsers(vanShop.vanShop)
                val userActivations = loadUserActivations(vanShop.vanShop)

                loadingDialog.dismiss()
                showVanShopDetailsDialog(vanShop, vanShopUsers, userActivations)
            } catch (e: Exception) {
                loadingDialog.dismiss()
                Toast.makeText(requireContext(), "Error loading van shop details: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only users whose accountStatus is exactly "Active" are returned, so suspended members never
     * appear in the details dialog. The fullName field is exposed under the key "name".
     */
    private suspend fun loadVanShopUsers(vanShopId: String): List<Map<String, Any>> {
        val usersSnapshot = db.collection("users")
            .whereEqualTo("vanShop", vanShopId)
            .whereEqualTo("accountStatus", "Active")
            .get()
            .await()

        return usersSnapshot.documents.map { doc ->
            mapOf(
                "idNumber" to (doc.getString("idNumber") ?: ""),
                "name" to (doc.getString("fullName") ?: ""),
                "phoneNumber" to (doc.getString("phoneNumber") ?: ""),
                "email" to (doc.getString("email") ?: ""),
                "role" to (doc.getString("role") ?: ""),
                "status" to (doc.getString("accountStatus") ?: "Active")
            )
        }
    }

    private suspend fun loadUserActivations(vanShopId: String): Map<String, Int> {
        // This is the same first-of-month local midnight as the team list uses, so both views
        // cover the same period.
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        val activationsSnapshot = db.collection("scan_activations")
            .whereEqualTo("vanShop", vanShopId)
            .whereGreaterThanOrEqualTo("timestamp", monthStart)
            .get()
            .await()

        val activationsByUser = mutableMapOf<String, Int>()

        // Counts are keyed by idNumber, and records without one are skipped. Unlike the team list, no
        // failed/duplicate filter is applied here, so these totals can differ from monthlyTotal.
        activationsSnapshot.documents.forEach { activation ->
            val baId = activation.getString("idNumber") ?: return@forEach
            activationsByUser[baId] = activationsByUser.getOrDefault(baId, 0) + 1
        }

        return activationsByUser
    }

    private fun showVanShopDetailsDialog(
        vanShop: VanShopPerformance,
        users: List<Map<String, Any>>,
        activations: Map<String, Int>
    ) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_van_shop_details_enhanced, null)

        // The `!!` turns a missing view id into an immediate NullPointerException.
        val vanShopNameText = dialogView.findViewById<TextView>(R.id.vanShopNameText)!!
        val usersContainer = dialogView.findViewById<LinearLayout>(R.id.usersContainer)!!

        // Set van shop name with location
        val vanShopDisplayName = if (vanShop.location.isNotEmpty()) {
            "${vanShop.vanShop} : ${vanShop.location}"
        } else {
            vanShop.vanShop
        }
        vanShopNameText.text = vanShopDisplayName

        // Organize users by role: Team Leader, Driver, then BA
        val organizedUsers = organizeUsersByRole(users)

        // Each user row is built and appended in the order given by organizeUsersByRole.
        organizedUsers.forEach { user ->
            val userView = createUserView(user, activations)
            usersContainer.addView(userView)
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Van Shop Team Details")
            .setView(dialogView)
            .setPositiveButton("Close") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * sortedBy is stable, so users with the same role keep their query order. For example, [BA,
     * DRIVER, X, TEAM_LEADER] becomes TEAM_LEADER, DRIVER, BA, X.
     */
    private fun organizeUsersByRole(users: List<Map<String, Any>>): List<Map<String, Any>> {
        return users.sortedBy { user ->
            when (user["role"] as? String ?: "") {
                "TEAM_LEADER" -> 1  // Team Leader first
                "DRIVER" -> 2       // Driver second
                "BA" -> 3           // BA third (can be multiple)
                else -> 4
            }
        }
    }

    private fun createUserView(user: Map<String, Any>, activations: Map<String, Int>): View {
        val inflater = LayoutInflater.from(requireContext())
        // The row is inflated without a parent, so the layout_* attributes on its root are not
        // applied. addView gives it the container's default layout params instead.
        val userView = inflater.inflate(R.layout.item_van_shop_user, null)

        val userNameText = userView.findViewById<TextView>(R.id.userNameText)!!
        val userRoleText = userView.findViewById<TextView>(R.id.userRoleText)!!
        val userStatusText = userView.findViewById<TextView>(R.id.userStatusText)!!
        val userActivationsText = userView.findViewById<TextView>(R.id.userActivationsText)!!

        val name = user["name"] as? String ?: ""
        val role = user["role"] as? String ?: ""
        val status = user["status"] as? String ?: "Active"
        val idNumber = user["idNumber"] as? String ?: ""

        userNameText.text = name
        // For example, "TEAM_LEADER" becomes "team leader" and then "Team leader".
        userRoleText.text = role.replace("_", " ").lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase(Locale.ROOT) }
        userStatusText.text = status
        // Activation counts are keyed and looked up by the user's idNumber. A user with no match
        // shows 0.
        userActivationsText.text = "Month Activations: ${activations.getOrDefault(idNumber, 0)}"

        // Set status color
        val statusColor = when (status.lowercase(Locale.ROOT)) {
            "active" -> android.R.color.holo_green_dark
            "pending" -> android.R.color.holo_orange_dark
            "suspended" -> android.R.color.holo_red_dark
            else -> android.R.color.holo_blue_dark
        }
        // The text is always white. The background follows the status, and any status other than
        // the three listed shows blue.
        userStatusText.setTextColor(requireContext().getColor(android.R.color.white))
        userStatusText.setBackgroundColor(requireContext().getColor(statusColor))

        return userView
    }

    /**
     * Failures in the lookup or the write end in the catch with a generic toast, and nothing is
     * reloaded.
     */
    private fun updateMemberStatus(vanShop: VanShopPerformance, member: TeamMember, newStatus: String) {
        lifecycleScope.launch {
            try {
                // The user document id is the member's idNumber. A row's driver or team leader
                // carries none, so that user is found by van shop and role (by name among several).
                val userRef = if (member.idNumber.isNotEmpty()) db.collection("users").document(member.idNumber) else {
                    // The name match is exact and case-sensitive. With no match, the first user of
                    // that role is updated. With no user of that role at all, the exception
                    // reaches the catch.
                    val found = db.collection("users").whereEqualTo("vanShop", vanShop.vanShop)
                        .whereEqualTo("role", member.role).get().await().documents
                    (found.firstOrNull { it.getString("fullName") == member.name } ?: found.firstOrNull())?.reference
                        ?: throw IllegalStateException("No ${member.role} found for ${vanShop.vanShop}")
                }
                val updateData = mutableMapOf<String, Any>("accountStatus" to newStatus)

                // Clear device binding when suspending
                if (newStatus.equals("Suspended", ignoreCase = true)) {
                    // The stored device IMEI is blanked in the same update as the status, so both
                    // change together or not at all.
                    updateData["deviceImei"] = ""
                }

                // update fails on a document that does not exist, so an idNumber that names no
                // user reaches the catch.
                userRef.update(updateData).await()

                Toast.makeText(context, "Status updated successfully", Toast.LENGTH_SHORT).show()

                // Reload data to reflect changes
                loadTeamsData()

            } catch (e: Exception) {
                Log.e("ManagerTeams", "Error updating member status: ${e.message}")
                Toast.makeText(context, "Error updating status", Toast.LENGTH_SHORT).show()
            }
        }
    }

    internal fun runOnUiThread(action: () -> Unit) {
        // When the fragment is detached, activity is null and the action is silently dropped.
        activity?.runOnUiThread { action() }
    }
}
