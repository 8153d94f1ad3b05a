/*
 * Shows a team leader this month's SIM activations for their team's BAs as a list, with Load More
 * paging and a search by one BA ID. onCreateView reads the leader's user ID, dealer code and van
 * shop and sets up the list and controls. loadMonthlyActivations then takes the BA IDs from the
 * team cache, and loadFirstPage queries Firestore ten IDs at a time. Load More fetches the active
 * BAs from the users collection and pulls only rows older than the oldest one already loaded.
 * allActivations holds every loaded row and filteredActivations holds what the adapter shows; a
 * search replaces only the latter, so clearing it restores the full list.
 */
package com.example.virgin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.utils.VanShopUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Calendar

/**
 * Team Leader Monthly Activations with:
 * - Batch query over the team's BA IDs (up to 10 per query)
 * - Load more functionality
 * - Search by BA ID
 */
class TeamLeaderMonthlyActivationsFragment : Fragment() {

    /**
     * All of these views are bound in onCreateView; touching them before that throws because they
     * are lateinit.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var loadingView: View
    private lateinit var searchEditText: EditText
    private lateinit var searchButton: Button
    private lateinit var clearButton: Button
    private lateinit var loadMoreButton: Button
    private lateinit var searchContainer: LinearLayout
    private lateinit var adapter: MonthlyActivationsAdapter

    private val db = FirebaseFirestore.getInstance()
    /**
     * These three identifiers are filled in onCreateView and stay empty strings when secure
     * storage has no value, so the queries then match on empty values.
     */
    private var teamLeaderId: String = ""
    private var teamLeaderDealerCode: String = ""
    private var teamLeaderVanShop: String = ""

    // Pagination
    private val pageSize = 50L
    /**
     * Only ever set to false, when a Load More page adds nothing new; after that the button stays
     * hidden and loadMoreActivations returns at once.
     */
    private var hasMoreData = true
    /**
     * Shared by the first load and Load More, so neither can start while the other runs;
     * searchByBAId does not check or set it.
     */
    private var isLoading = false
    private var currentPage = 0

    // Store all loaded activations
    private val allActivations = mutableListOf<MonthlyActivation>()
    /**
     * This is the list the adapter shows: either a copy of allActivations or the current search
     * results.
     */
    private val filteredActivations = mutableListOf<MonthlyActivation>()

    // Current search ID
    private var currentSearchId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each view below is unwrapped with !!, so a layout lacking one of these IDs fails here
        // rather than later.
        val view = inflater.inflate(R.layout.fragment_team_leader_monthly_activations, container, false)

        recyclerView = view.findViewById(R.id.monthlyActivationsRecyclerView)!!
        emptyMessage = view.findViewById(R.id.emptyMonthlyActivationsMessage)!!
        loadingView = view.findViewById(R.id.loadingView)!!
        searchEditText = view.findViewById(R.id.searchEditText)!!
        searchButton = view.findViewById(R.id.searchButton)!!
        clearButton = view.findViewById(R.id.clearButton)!!
        loadMoreButton = view.findViewById(R.id.loadMoreButton)!!
        searchContainer = view.findViewById(R.id.searchContainer)!!

        val secureManager = SecurePreferencesManager(requireContext())
        teamLeaderId = secureManager.getUserId() ?: ""
        teamLeaderDealerCode = secureManager.getDealerCode() ?: ""
        // The van shop is normalized before use, so the team-cache lookup and the users query in
        // loadMoreActivations both match on the normalized form.
        teamLeaderVanShop = VanShopUtils.normalizeVanShop(secureManager.getVanShop() ?: "")

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = MonthlyActivationsAdapter()
        recyclerView.adapter = adapter

        setupSearch()
        // Search listeners are attached before the first load starts, so the controls already work
        // while it runs.
        loadMonthlyActivations()

        return view
    }

    /**
     * Load monthly activations: gets the team's BA IDs from the cache manager,
     * then loads the first page from Firestore
     */
    private fun loadMonthlyActivations() {
        // A second call made during a running load is dropped rather than queued.
        if (isLoading) return
        isLoading = true
        showLoading(true)

        // The coroutine runs on the main thread, so each await resumes there and the view updates
        // that follow are allowed.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Get BA IDs from team cache
                val cacheManager = FirestoreCacheManager(requireContext())
                val teamData = cacheManager.getTeamData(
                    teamLeaderId,
                    teamLeaderDealerCode,
                    teamLeaderVanShop
                )

                if (teamData != null && teamData.baIds.isNotEmpty()) {
                    val baIds = teamData.baIds

                    // Calculate month start timestamp
                    val monthStart = Calendar.getInstance().apply {
                        set(Calendar.DAY_OF_MONTH, 1)
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis

                    // monthStart is midnight on the 1st of the current month in the device's time
                    // zone, in epoch milliseconds; on any day in March it is March 1 at
                    // 00:00:00.000 local time.
                    loadFirstPage(baIds, monthStart)
                } else {
                    showEmpty("No active BAs found for your team.")
                }

            } catch (e: Exception) {
                // Any failure, including a failed query inside loadFirstPage, ends as an
                // empty-state message that includes the exception text.
                showEmpty("Error loading activations: ${e.message}")
            } finally {
                // The finally block runs after showContent or showEmpty, and showLoading(false)
                // only hides the spinner, so the chosen state stays visible.
                isLoading = false
                showLoading(false)
            }
        }
    }

    /**
     * Load first page of activations (one batch query per ten BAs)
     */
    private suspend fun loadFirstPage(baIds: List<String>, monthStart: Long) {
        val activations = mutableListOf<MonthlyActivation>()

        // Every BA ID is queried, ten to a query
        for (chunk in baIds.chunked(10)) {

            // The limit scales with the chunk size: a full chunk of 10 IDs allows 500 documents
            // and a last chunk of 3 allows 150, newest first across the whole chunk.
            val snapshot = db.collection("scan_activations")
                .whereIn("idNumber", chunk)
                .whereGreaterThanOrEqualTo("timestamp", monthStart)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(pageSize * chunk.size)
                .get()
                .await()

            // Grouping keeps the query's newest-first order within each BA's list.
            val docsByBA = snapshot.documents.groupBy { it.getString("idNumber") ?: "" }

            for (baId in chunk) {
                // Because each list is newest first, take keeps each BA's newest 50 rows; a BA can
                // get fewer when other BAs' newer rows fill the chunk's overall limit.
                val baDocs = docsByBA[baId] ?: emptyList()
                // Limit per BA
                val limitedDocs = baDocs.take(pageSize.toInt())

                for (doc in limitedDocs) {
                    try {
                        // Missing fields become empty strings or 0, and a missing review status
                        // shows as Under Review; if building a row throws, only that document is
                        // skipped.
                        val activation = MonthlyActivation(
                            serial = doc.getString("simSerial") ?: "",
                            baName = doc.getString("baName") ?: "",
                            baId = doc.getString("idNumber") ?: "",
                            location = doc.getString("location") ?: "",
                            timestamp = doc.getLong("timestamp") ?: 0L,
                            reviewStatus = doc.getString("reviewStatus") ?: "Under Review",
                            activationDate = doc.getString("activationDate") ?: ""
                        )
                        activations.add(activation)
                    } catch (e: Exception) {
                        // Skip invalid doc
                    }
                }
            }
        }

        // Sort descending
        if (activations.size > 1) {
            // Each chunk was ordered on its own, so rows merged from several chunks need one sort
            // across all of them.
            activations.sortByDescending { it.timestamp }
        }

        // The first page replaces, rather than appends to, anything loaded before.
        allActivations.clear()
        allActivations.addAll(activations)

        filteredActivations.clear()
        filteredActivations.addAll(activations)

        if (activations.isEmpty()) {
            showEmpty("No activations found for this month.")
        } else {
            showContent(filteredActivations)
            // Load More is only offered once the first page found something; showEmpty hides it.
            loadMoreButton.visibility = View.VISIBLE
        }
    }

    /**
     * Load more activations: queries the active BAs of the team for activations older than the
     * oldest one loaded, and appends those whose serial is not loaded yet
     */
    private fun loadMoreActivations() {
        // The same guards as the click listener, so a direct call is also ignored during a load or
        // after paging ended.
        if (isLoading || !hasMoreData) return
        isLoading = true
        loadMoreButton.text = "Loading..."

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Determine user's assigned BAs dynamically
                val usersSnapshot = db.collection("users")
                    .whereEqualTo("role", "BA")
                    .whereEqualTo("dealerCode", teamLeaderDealerCode)
                    .whereEqualTo("vanShop", teamLeaderVanShop)
                    .whereEqualTo("accountStatus", "Active")
                    .get()
                    .await()

                // Load More takes its BA IDs from the users collection rather than the team cache,
                // so its BA set can differ from the first page's.
                val assignedBaIds = usersSnapshot.documents.mapNotNull { it.getString("idNumber") }

                val monthStart = Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis

                val newActivations = mutableListOf<MonthlyActivation>()

                // allActivations is sorted newest first, so the page goes on after its last one.
                val before = allActivations.lastOrNull()?.timestamp ?: Long.MAX_VALUE

                // Every BA ID is queried, ten to a query. With no BA no query runs, nothing new is
                // found and Load More is hidden below.
                val docs = assignedBaIds.chunked(10).flatMap { chunk ->
                    db.collection("scan_activations")
                        .whereIn("idNumber", chunk)
                        .whereGreaterThanOrEqualTo("timestamp", monthStart)
                        .whereLessThan("timestamp", before)
                        .orderBy("timestamp", Query.Direction.DESCENDING)
                        .limit(pageSize * chunk.size)
                        .get()
                        .await()
                        .documents
                }

                // Unlike the first page there is no per-BA cap here, so one BA can contribute up
                // to the full 500 docs of a query.
                val docsByBA = docs.groupBy { it.getString("idNumber") ?: "" }
                // Only IDs from the users query are read, and each document is converted the same
                // way as on the first page.
                for (baId in assignedBaIds) {
                    val baDocs = docsByBA[baId] ?: emptyList()
                    baDocs.forEach { doc ->
                        try {
                            newActivations.add(MonthlyActivation(
                                serial = doc.getString("simSerial") ?: "",
                                baName = doc.getString("baName") ?: "",
                                baId = doc.getString("idNumber") ?: "",
                                location = doc.getString("location") ?: "",
                                timestamp = doc.getLong("timestamp") ?: 0L,
                                reviewStatus = doc.getString("reviewStatus") ?: "Under Review",
                                activationDate = doc.getString("activationDate") ?: ""
                            ))
                        } catch (_: Exception) {}
                    }
                }

                // Filter out activations that are already loaded
                val existingSerials = allActivations.map { it.serial }.toSet()
                // Only serials not seen before count as new. An empty serial also dedups against
                // any earlier empty serial.
                val uniqueNewActivations = newActivations.filter { it.serial !in existingSerials }

                // A page that adds nothing new ends paging for the lifetime of the fragment.
                if (uniqueNewActivations.isEmpty()) {
                    hasMoreData = false
                    loadMoreButton.visibility = View.GONE
                } else {
                    allActivations.addAll(uniqueNewActivations)
                    if (allActivations.size > 1) {
                        // The new rows are all older than the previous oldest, but re-sorting
                        // keeps the newest-first order that the next page's before cutoff depends
                        // on.
                        allActivations.sortByDescending { it.timestamp }
                    }

                    // While a search is active the displayed results are left alone; the new rows
                    // appear once the search is cleared.
                    if (currentSearchId.isEmpty()) {
                        filteredActivations.clear()
                        filteredActivations.addAll(allActivations)
                        showContent(filteredActivations)
                    }
                }
            } catch (e: Exception) {
                // Ignored; the button is reset below
            } finally {
                // The button label is reset whether the page succeeded, added nothing or threw.
                isLoading = false
                loadMoreButton.text = "Load More"
            }
        }
    }

    /**
     * Search by BA ID using the cache manager's user activations
     */
    private fun searchByBAId(baId: String) {
        // The ID is stored before the lookup, so a Load More finishing meanwhile does not
        // overwrite the search results.
        currentSearchId = baId
        showLoading(true)

        CoroutineScope(Dispatchers.Main).launch {
            try {
                val cacheManager = FirestoreCacheManager(requireContext())
                // Search reads at most 1000 cached activations for this ID and is not limited to
                // the current month.
                val cachedActivations = cacheManager.getUserActivations(baId, 1000)

                // Convert cached data to MonthlyActivation objects
                val activations = cachedActivations.mapNotNull { item ->
                    try {
                        // Each field is cast with as?, so a value of another type falls back like
                        // a missing one; a timestamp that is not a Long becomes 0.
                        MonthlyActivation(
                            serial = item["simSerial"] as? String ?: "",
                            baName = item["baName"] as? String ?: "",
                            baId = item["idNumber"] as? String ?: "",
                            location = item["location"] as? String ?: "",
                            timestamp = item["timestamp"] as? Long ?: 0L,
                            reviewStatus = item["reviewStatus"] as? String ?: "Under Review",
                            activationDate = item["activationDate"] as? String ?: ""
                        )
                    } catch (e: Exception) {
                        // Returning null makes mapNotNull drop only this item.
                        null
                    }
                }

                if (activations.isEmpty()) {
                    showEmpty("No activations found for BA ID: $baId")
                } else {
                    // Search results replace only filteredActivations; allActivations is
                    // untouched, so clearing the search restores the monthly list without a new
                    // query.
                    filteredActivations.clear()
                    filteredActivations.addAll(activations)
                    showContent(filteredActivations)
                }

            } catch (e: Exception) {
                // showEmpty also hides Load More, and showContent never shows it again.
                showEmpty("Error searching: ${e.message}")
            } finally {
                showLoading(false)
            }
        }
    }

    private fun setupSearch() {
        searchButton.setOnClickListener {
            // Surrounding spaces are trimmed, and a blank entry starts no search.
            val searchId = searchEditText.text.toString().trim()
            if (searchId.isNotEmpty()) {
                searchByBAId(searchId)
            }
        }

        clearButton.setOnClickListener {
            // Clearing fires the text watcher below while currentSearchId is still set, so
            // showAllActivations runs twice; when that reloads, the isLoading guard drops the
            // second call.
            searchEditText.text.clear()
            currentSearchId = ""
            showAllActivations()
        }

        loadMoreButton.setOnClickListener {
            // Checked again in loadMoreActivations, so a click during any load or after paging
            // ended does nothing.
            if (!isLoading && hasMoreData) {
                loadMoreActivations()
            }
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString().trim()
                // Erasing the text by hand ends a search the same way as the clear button; typing
                // alone never starts one.
                if (text.isEmpty() && currentSearchId.isNotEmpty()) {
                    currentSearchId = ""
                    showAllActivations()
                }
            }
        })
    }

    /**
     * Restores the full monthly list from memory, or reloads it from the cache and Firestore when
     * nothing has been loaded yet.
     */
    private fun showAllActivations() {
        if (allActivations.isNotEmpty()) {
            filteredActivations.clear()
            filteredActivations.addAll(allActivations)
            showContent(filteredActivations)
        } else {
            loadMonthlyActivations()
        }
    }

    /**
     * Load More visibility is not changed here; callers set it where needed.
     */
    private fun showContent(activations: List<MonthlyActivation>) {
        loadingView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        emptyMessage.visibility = View.GONE
        searchContainer.visibility = View.VISIBLE
        adapter.submitList(activations)
    }

    /**
     * Load More is hidden whenever a message is shown, including after a failed or empty search.
     */
    private fun showEmpty(message: String) {
        loadingView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        emptyMessage.visibility = View.VISIBLE
        searchContainer.visibility = View.VISIBLE
        loadMoreButton.visibility = View.GONE
        emptyMessage.text = message
    }

    /**
     * Hiding leaves the list or message that showContent or showEmpty chose as it is.
     */
    private fun showLoading(show: Boolean) {
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            recyclerView.visibility = View.GONE
            emptyMessage.visibility = View.GONE
        }
        // Search controls are hidden while loading and shown again once loading ends.
        searchContainer.visibility = if (show) View.GONE else View.VISIBLE
    }
}
