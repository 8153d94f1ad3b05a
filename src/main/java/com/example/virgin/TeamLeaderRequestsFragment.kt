/*
 * Shows a team leader the "Pending" documents assigned to them in the Firestore
 * "start_key_requests" collection, lets them mark each one Done or Failed, and opens a dialog
 * listing the requests they have already processed. onCreateView binds the views and the list
 * adapter, then loadTeamLeaderIdAndRequests reads the stored user id into teamLeaderId and fills
 * the list. Both loaders filter on that id, so it must be set before either query runs; it is set
 * synchronously inside onCreateView, before the history button can be pressed. Adapter callbacks
 * lead through the confirmation or failure-reason dialogs to updateRequestStatus, which writes the
 * new status and then reloads the pending list.
 */
package com.example.virgin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.StartKeyRequest
import com.example.virgin.data.UserRequest
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TeamLeaderRequestsFragment : Fragment() {
    private val db = FirebaseFirestore.getInstance()
    private lateinit var pendingCountText: TextView
    private lateinit var requestHistoryButton: Button
    private lateinit var loadingContainer: View
    private lateinit var emptyContainer: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RequestsAdapter
    /**
     * Filled from SecurePreferencesManager on each load; it falls back to an empty string when no
     * user id is stored, and both Firestore queries then filter on that value.
     */
    private var teamLeaderId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_team_leader_requests, container, false)
        // The !! calls make a layout missing any of these ids fail here at once with an exception,
        // instead of later when the view is first used.
        pendingCountText = view.findViewById(R.id.pending_count)!!
        requestHistoryButton = view.findViewById(R.id.request_history_button)!!

        val requestsContentContainer = view.findViewById<FrameLayout>(R.id.requests_content_container)!!
        // These three views share one container and are switched by visibility, so at most one of
        // loading, empty and list is meant to show at a time.
        loadingContainer = requestsContentContainer.findViewById(R.id.loading_container)!!
        emptyContainer = requestsContentContainer.findViewById(R.id.empty_container)!!
        recyclerView = requestsContentContainer.findViewById(R.id.requestsRecyclerView)!!

        // Each row callback either opens the full-size photo with its title and phone number as
        // extras, or hands the request and an action string to showStatusChangeDialog.
        adapter = RequestsAdapter(
            onPhotoClick = { photoUrl, title, phoneNumber ->
                val intent = Intent(requireContext(), PhotoViewerActivity::class.java)
                intent.putExtra("photo_url", photoUrl)
                intent.putExtra("photo_title", title)
                intent.putExtra("phone_number", phoneNumber)
                startActivity(intent)
            },
            onAction = { request, action ->
                showStatusChangeDialog(request, action)
            }
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        requestHistoryButton.setOnClickListener {
            showHistoryDialog()
        }

        // Starts the first load only after the adapter and layout manager are attached, because
        // the coroutine calls adapter.submitList.
        loadTeamLeaderIdAndRequests()
        return view
    }

    private suspend fun loadPendingRequests(): List<StartKeyRequest> {
        return try {
            // Requests oldest first; the caller sorts by submittedAt again, so the order shown
            // does not depend on this orderBy.
            val snapshot = db.collection("start_key_requests")
                .whereEqualTo("teamLeaderId", teamLeaderId)
                .whereEqualTo("status", "Pending")
                .orderBy("submittedAt", Query.Direction.ASCENDING)
                .get()
                .await()

            snapshot.documents.mapNotNull { doc ->
                doc.toObject(StartKeyRequest::class.java)
            }
        } catch (e: Exception) {
            // Any failure, including a failed query, becomes an empty list, so the caller shows
            // the empty state and its own catch branch is not reached for query errors.
            emptyList()
        }
    }

    /**
     * Reads every request for this team leader, then filters and sorts them in memory. A failed
     * query is passed on, so the history dialog can tell it apart from an empty history.
     */
    private suspend fun loadProcessedRequests(): List<StartKeyRequest> {
        return try {
            // Get all requests assigned to this team leader and filter in memory
            val snapshot = db.collection("start_key_requests")
                .whereEqualTo("teamLeaderId", teamLeaderId)
                .get()
                .await()

            // Any status other than pending in any letter case counts as processed, so "Pending"
            // and "PENDING" are both dropped; with 120 processed documents only the 50 with the
            // newest submittedAt are kept.
            snapshot.documents
                .mapNotNull { doc -> doc.toObject(StartKeyRequest::class.java) }
                .filter { it.status.lowercase() != "pending" } // Keep only processed requests
                .sortedByDescending { it.submittedAt } // Sort by date, newest first
                .take(50) // Limit to 50 most recent
        } catch (e: Exception) {
            throw e
        }
    }

    private fun loadTeamLeaderIdAndRequests() {
        // Re-read on every call, so a reload after a status change also picks up the currently
        // stored user id.
        val securePreferencesManager = SecurePreferencesManager(requireContext())
        teamLeaderId = securePreferencesManager.getUserId() ?: ""

        // Show loading state
        loadingContainer.visibility = View.VISIBLE
        emptyContainer.visibility = View.GONE
        recyclerView.visibility = View.GONE

        // Runs on the main dispatcher, so views can be updated directly after each await. It is
        // cancelled with the view; onCreateView loads again.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val pendingRequests = loadPendingRequests()

                // Sort pending requests by oldest first
                val sortedPending = pendingRequests.sortedBy { it.submittedAt }

                // The count uses the unsorted list, which has the same size as sortedPending.
                pendingCountText.text = pendingRequests.size.toString()
                adapter.submitList(sortedPending)

                // Update UI based on data
                loadingContainer.visibility = View.GONE

                // An empty result and a failed query look the same here, because
                // loadPendingRequests turns failures into an empty list.
                if (pendingRequests.isEmpty()) {
                    emptyContainer.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyContainer.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Handle error
                loadingContainer.visibility = View.GONE
                emptyContainer.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        }
    }

    private fun showFailureReasonDialog(request: StartKeyRequest) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_failure_reason, null)

        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.failure_reason_radio_group)!!

        AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setPositiveButton("Mark as Failed") { _, _ ->
                val selectedReason = when (radioGroup.checkedRadioButtonId) {
                    R.id.reason_not_active -> "Not Active"
                    R.id.reason_already_exist -> "Already Exist"
                    R.id.reason_maximum_number -> "Maximum Number"
                    R.id.reason_names_mismatch -> "Names Mismatch"
                    else -> null
                }

                if (selectedReason != null) {
                    updateRequestStatus(request, "Failed", selectedReason)
                } else {
                    AlertDialog.Builder(requireContext())
                        .setTitle("Error")
                        .setMessage("Please select a failure reason")
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    private fun showHistoryDialog() {
        // Ensure fragment is still attached
        if (!isAdded || context == null) return
        
        // Not cancelable, so the back key and outside touches do not close it; only the close
        // button and close icon below dismiss it.
        val dialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .create()
        
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_request_tracking, null)
        
        val requestsRecyclerView = dialogView.findViewById<RecyclerView>(R.id.requests_recycler_view)!!
        val emptyContainer = dialogView.findViewById<View>(R.id.empty_container)!!
        val loadingContainer = dialogView.findViewById<View>(R.id.loading_container)!!
        val closeButton = dialogView.findViewById<Button>(R.id.close_button)
        val closeIcon = dialogView.findViewById<ImageView>(R.id.close_dialog_button)
        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_title)

        // Update title for team leader
        dialogTitle?.text = "My Request History"

        closeButton?.setOnClickListener {
            dialog.dismiss()
        }

        closeIcon?.setOnClickListener {
            dialog.dismiss()
        }

        // Load history
        requestsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        dialog.setView(dialogView)
        dialog.show()

        loadingContainer.visibility = View.VISIBLE
        requestsRecyclerView.visibility = View.GONE
        emptyContainer.visibility = View.GONE

        // Runs in the fragment's own lifecycleScope rather than the view's, so it can outlive the
        // view; hence the isAdded and context checks after the await.
        lifecycleScope.launch {
            try {
                val requests = loadProcessedRequests()
                
                // Check if fragment is still attached before updating UI
                if (!isAdded || context == null) return@launch
                
                loadingContainer.visibility = View.GONE

                if (requests.isNotEmpty()) {
                    requestsRecyclerView.visibility = View.VISIBLE
                    emptyContainer.visibility = View.GONE

                    // Display the processed requests with their status
                    val userRequests = requests.map { startKeyRequest ->
                        UserRequest(
                            requestId = startKeyRequest.requestId,
                            customerName = startKeyRequest.customerName,
                            customerId = startKeyRequest.customerId,
                            customerDob = startKeyRequest.customerDob,
                            phoneNumber = startKeyRequest.phoneNumber,
                            photoUrl = startKeyRequest.photoUrl,
                            teamLeaderId = startKeyRequest.teamLeaderId,
                            teamLeaderName = startKeyRequest.teamLeaderName,
                            status = startKeyRequest.status,
                            submittedAt = startKeyRequest.submittedAt,
                            submittedBy = startKeyRequest.submittedBy,
                            simSerial = startKeyRequest.simSerial,
                            failureReason = startKeyRequest.failureReason
                        )
                    }

                    val userRequestsAdapter = UserRequestsAdapter(userRequests, { imageUrl, customerName, phoneNumber ->
                        if (isAdded && context != null) {
                            val intent = Intent(requireContext(), PhotoViewerActivity::class.java)
                            intent.putExtra("photo_url", imageUrl)
                            intent.putExtra("photo_title", customerName)
                            intent.putExtra("phone_number", phoneNumber)
                            startActivity(intent)
                        }
                    })
                    requestsRecyclerView.adapter = userRequestsAdapter
                } else {
                    requestsRecyclerView.visibility = View.GONE
                    emptyContainer.visibility = View.VISIBLE
                    emptyContainer.findViewById<TextView>(R.id.empty_message)?.text = "You haven't processed any requests yet"
                }
            } catch (e: Exception) {
                // Check if fragment is still attached before updating UI
                if (!isAdded || context == null) return@launch
                
                loadingContainer.visibility = View.GONE
                requestsRecyclerView.visibility = View.GONE
                emptyContainer.visibility = View.VISIBLE
                emptyContainer.findViewById<TextView>(R.id.empty_message)?.text = "Failed to load request history"
            }
        }
    }

    private fun showStatusChangeDialog(request: StartKeyRequest, action: String) {
        // Traced: "done" gives "Done" and the confirmation dialog; "failed" goes to the reason
        // dialog and newStatus is not used; any other string gives "Failed" through the
        // confirmation dialog with no failure reason.
        val newStatus = when (action) {
            "done" -> "Done"
            else -> "Failed"
        }

        if (action == "failed") {
            showFailureReasonDialog(request)
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle("Change Status")
                .setMessage("Are you sure you want to mark this request as $newStatus?")
                .setPositiveButton("Yes") { _, _ ->
                    updateRequestStatus(request, newStatus)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    /**
     * Writes the new status to the request's document, then reloads the pending list and refreshes
     * the dashboard badge; the reload and badge steps run only after the write succeeds.
     */
    private fun updateRequestStatus(request: StartKeyRequest, status: String, failureReason: String? = null) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // statusUpdatedAt is epoch milliseconds from the device clock.
                val updates = mutableMapOf<String, Any?>(
                    "status" to status,
                    "statusUpdatedAt" to System.currentTimeMillis()
                )

                // failureReason is written only for a Failed status with a non-null reason; for
                // example "Failed" with "Not Active" writes three fields, while "Done" writes only
                // status and statusUpdatedAt.
                if (status == "Failed") {
                    failureReason?.let { updates["failureReason"] = it }
                }

                // The document is found by requestId. A failed write is reported, and the list
                // keeps showing the request as pending.
                db.collection("start_key_requests")
                    .document(request.requestId)
                    .update(updates)
                    .await()

                // Reload the current data after status change
                loadTeamLeaderIdAndRequests()

                // Update the badge count in the dashboard
                (requireActivity() as? TeamLeaderDashboardActivity)?.updateRequestsBadge()
            } catch (e: CancellationException) {
                // Rethrown so that the coroutine being cancelled along with the view is not
                // reported to the user as a failed update.
                throw e
            } catch (e: Exception) {
                // The message includes the exception text, and no reload runs, so the request
                // stays in the list.
                Toast.makeText(requireContext(), "Failed to update request: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun formatDate(timestamp: Long): String {
        return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(timestamp))
    }

}
