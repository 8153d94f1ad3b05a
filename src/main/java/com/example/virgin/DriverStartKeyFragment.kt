/*
 * Shows the start key requests in Firestore that are still pending for the signed-in user, oldest
 * first, and lets the user open their details and photo. onCreateView finds the views, builds a
 * DriverRequestsAdapter whose callbacks open a details dialog or PhotoViewerActivity, and then
 * starts loading. loadDriverIdAndRequests reads the user id into driverId before
 * loadPendingRequests queries with it, so that order must hold. While the load runs only the
 * loading view is visible. Afterwards either the list or the empty view is shown.
 */
package com.example.virgin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.StartKeyRequest
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Driver Start Key Fragment
 * 
 * Workflow:
 * 1. Load pending requests from Firestore
 * 2. User taps a request → details dialog
 * 3. User clicks "View Photo" → Opens PhotoViewerActivity with the photo URL
 */
class DriverStartKeyFragment : Fragment() {
    private val db = FirebaseFirestore.getInstance()
    private lateinit var adapter: DriverRequestsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var pendingCountText: TextView
    private lateinit var loadingContainer: View
    private lateinit var emptyContainer: View
    /**
     * Stays empty if no user id is stored, and the query then matches only documents whose
     * teamLeaderId is the empty string.
     */
    private var driverId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reuses the team leader layout; the loading, empty and list views are looked up inside
        // its content container.
        val view = inflater.inflate(R.layout.fragment_team_leader_requests, container, false)
        pendingCountText = view.findViewById(R.id.pending_count)!!
        val content = view.findViewById<FrameLayout>(R.id.requests_content_container)!!
        loadingContainer = content.findViewById(R.id.loading_container)!!
        emptyContainer = content.findViewById(R.id.empty_container)!!
        recyclerView = content.findViewById(R.id.requestsRecyclerView)!!
        
        // Initialize adapter
        adapter = DriverRequestsAdapter(
            onAction = { request: StartKeyRequest, action: String ->
                // Show request details
                showRequestDetailsDialog(request)
            },
            onPhotoClick = { photoUrl: String?, title: String, phoneNumber: String ->
                // Open PhotoViewerActivity with the photo URL
                val intent = Intent(requireContext(), PhotoViewerActivity::class.java).apply {
                    putExtra("photo_url", photoUrl)
                    putExtra("photo_title", title)
                    putExtra("phone_number", phoneNumber)
                }
                startActivity(intent)
            }
        )
        
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Runs on each view creation, so the list is reloaded whenever the fragment's view is
        // rebuilt.
        loadDriverIdAndRequests()
        return view
    }

    private fun loadDriverIdAndRequests() {
        val securePrefs = SecurePreferencesManager(requireContext())
        driverId = securePrefs.getUserId() ?: ""
        
        // Show loading state
        loadingContainer.visibility = View.VISIBLE
        // Only the loading view shows until the coroutine below chooses between list and empty
        // state.
        emptyContainer.visibility = View.GONE
        recyclerView.visibility = View.GONE
        
        // Runs on Main, in the view's scope, so views can be updated directly after await
        // suspends without blocking the thread, and the work stops with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val requests = loadPendingRequests()
                // sortedBy is stable and ascending like the query's orderBy, so requests with
                // equal times keep Firestore's order.
                val orderedRequests = requests.sortedBy { it.submittedAt }
                pendingCountText.text = requests.size.toString()
                // The query orders by submittedAt, so the first unsorted element is still the
                // oldest pending request; the id is null when nothing was loaded.
                adapter.submitList(orderedRequests, if (requests.isNotEmpty()) requests[0].requestId else null)
                
                // Update UI based on results
                loadingContainer.visibility = View.GONE
                // A failed load throws from loadPendingRequests and is reported by the catch below.
                if (requests.isEmpty()) {
                    emptyContainer.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyContainer.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // On error show the empty state and, unless the screen was left, say the list
                // could not be loaded
                if (e !is CancellationException) {
                    // A null exception message appears as "null" in the string template.
                    Toast.makeText(requireContext(), "Error loading requests: ${e.message}", Toast.LENGTH_SHORT).show()
                }
                loadingContainer.visibility = View.GONE
                emptyContainer.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches the documents where teamLeaderId equals driverId and status is exactly "Pending",
     * ascending by submittedAt. Unlike the adapter's lowercase checks, this match is
     * case-sensitive, so "pending" documents are not returned. Equality filters combined with
     * orderBy on another field need a Firestore composite index. Without the index, or on a
     * network or permission error, await throws and the caller's catch handles it.
     */
    private suspend fun loadPendingRequests(): List<StartKeyRequest> {
        return try {
            // Query requests assigned to this driver
            val snapshot = db.collection("start_key_requests")
                .whereEqualTo("teamLeaderId", driverId)
                .whereEqualTo("status", "Pending")
                .orderBy("submittedAt", Query.Direction.ASCENDING)
                .get()
                .await()
            
            // mapNotNull drops any document that toObject maps to null, so the list can be shorter
            // than the snapshot.
            snapshot.documents.mapNotNull { doc ->
                doc.toObject(StartKeyRequest::class.java)
            }
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Show request details in a dialog
     * Displays customer info and gives option to view photo
     */
    private fun showRequestDetailsDialog(request: StartKeyRequest) {
        // Same pattern and default locale as the adapter, so dialog times match those on the
        // cards.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val submittedTime = dateFormat.format(Date(request.submittedAt))
        
        val statusEmoji = when (request.status.lowercase()) {
            "done" -> "✅"
            "failed" -> "❌"
            "pending" -> "⏳"
            else -> "❓"
        }
        
        // trimIndent strips the shared indentation but keeps the blank lines that separate
        // heading, customer fields and request id.
        val message = """
            📋 Request Details
            
            Customer: ${request.customerName}
            ID: ${request.customerId}
            Phone: ${request.phoneNumber}
            Submitted By: ${request.submittedBy}
            Status: ${request.status.uppercase()}
            Submitted: $submittedTime
            
            Request ID: ${request.requestId}
        """.trimIndent()
        
        // Both buttons close the dialog; "View Photo" also appears when photoUrl is null, and then
        // tapping it only closes the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle("Request Details")
            .setMessage(message)
            .setPositiveButton("View Photo") { _, _ ->
                // Open PhotoViewerActivity with the photo URL
                request.photoUrl?.let { url ->
                    val intent = Intent(requireContext(), PhotoViewerActivity::class.java).apply {
                        // Same three extra keys as the adapter's photo callback, with the title
                        // fixed to "Customer ID".
                        putExtra("photo_url", url)
                        putExtra("photo_title", "Customer ID")
                        putExtra("phone_number", request.phoneNumber)
                    }
                    startActivity(intent)
                }
            }
            .setNegativeButton("Close", null)
            .show()
    }
}
