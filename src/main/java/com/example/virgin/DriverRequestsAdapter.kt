/*
 * Binds start key requests to read-only cards that reuse the team leader request layout. The host
 * passes the list and an id to submitList, which replaces both and redraws every row. Each row is
 * filled by RequestViewHolder.bind using the two callbacks given at construction. Tapping a card
 * reports the request with the action "view". Tapping the photo icon reports the photo URL, a
 * fixed title and the phone number.
 */
package com.example.virgin

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.StartKeyRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Adapter for a driver's start key requests.
 * 
 * Displays request cards with a photo button that reports the photo URL to the caller.
 * Action buttons (Done/Failed) are hidden since drivers only view requests.
 */
class DriverRequestsAdapter(
    private val onAction: (StartKeyRequest, String) -> Unit,
    private val onPhotoClick: (String?, String, String) -> Unit  // (photoUrl, photoTitle, phoneNumber)
) : RecyclerView.Adapter<DriverRequestsAdapter.RequestViewHolder>() {

    private var requests: List<StartKeyRequest> = emptyList()
    private var actionableRequestId: String? = null

    /**
     * Keeps a reference to the given list rather than a copy, and notifyDataSetChanged rebinds
     * every visible row with no per-item diffing.
     */
    fun submitList(list: List<StartKeyRequest>, actionableRequestId: String?) {
        requests = list
        this.actionableRequestId = actionableRequestId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        // With attachToRoot false, RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team_leader_request, parent, false)
        return RequestViewHolder(view)
    }

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        holder.bind(requests[position], onAction, onPhotoClick, actionableRequestId)
    }

    override fun getItemCount(): Int = requests.size

    class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup is forced non-null, so a layout missing any of these ids makes holder
         * creation throw instead of failing later in bind.
         */
        private val customerNameText: TextView = itemView.findViewById(R.id.customer_name)!!
        private val customerIdText: TextView = itemView.findViewById(R.id.customer_id)!!
        private val phoneNumberText: TextView = itemView.findViewById(R.id.customer_phone)!!
        private val statusText: TextView = itemView.findViewById(R.id.status_text)!!
        private val submittedAtText: TextView = itemView.findViewById(R.id.submission_date)!!
        private val photoButton: ImageView = itemView.findViewById(R.id.request_photo)!!
        private val doneButton: android.widget.Button = itemView.findViewById(R.id.btn_done)!!
        private val failedButton: android.widget.Button = itemView.findViewById(R.id.btn_failed)!!

        fun bind(
            request: StartKeyRequest,
            onAction: (StartKeyRequest, String) -> Unit,
            onPhotoClick: (String?, String, String) -> Unit,  // (photoUrl, photoTitle, phoneNumber)
            actionableRequestId: String?
        ) {
            customerNameText.text = request.customerName
            customerIdText.text = request.customerId
            phoneNumberText.text = request.phoneNumber
            
            // Show failure reason for failed status
            statusText.text = if (request.status.lowercase() == "failed" && request.failureReason?.isNotEmpty() == true) {
                "FAILED - ${request.failureReason}"
            } else {
                // A status of "Failed" with reason "No answer" shows "FAILED - No answer"; a
                // failed status with a null or empty reason falls here and shows "FAILED".
                request.status.uppercase()
            }
            
            // Format submission time
            val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            // Uses the device's default locale and time zone, so the clock time shown depends on
            // the device.
            submittedAtText.text = dateFormat.format(Date(request.submittedAt))
            
            // Set status color
            val statusColor = when (request.status.lowercase()) {
                "pending" -> "#FF9800"
                "done" -> "#4CAF50"
                "failed" -> "#F44336"
                else -> "#757575"
            }
            // Matching is case-insensitive, so "Done" and "DONE" both turn green; any unlisted
            // status is grey.
            statusText.setTextColor(Color.parseColor(statusColor))
            
            // Photo button is only shown when the request has a photo URL
            if (request.photoUrl != null) {
                // Both branches set visibility because holders are recycled; without the GONE
                // branch, a row with no photo could keep the icon from an earlier request.
                photoButton.visibility = View.VISIBLE
                photoButton.setOnClickListener {
                    onPhotoClick(request.photoUrl, "Customer ID", request.phoneNumber)
                }
            } else {
                photoButton.visibility = View.GONE
            }
            
            // Hide action buttons for driver view (they only view, not act)
            doneButton.visibility = View.GONE
            // Set on every bind so recycled rows never show these buttons, even though the shared
            // layout has them.
            failedButton.visibility = View.GONE
            
            // Replaced on each bind so the listener always refers to the request now in this row.
            itemView.setOnClickListener {
                onAction(request, "view")
            }
        }
    }
}
