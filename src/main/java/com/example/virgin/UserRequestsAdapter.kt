/*
 * Shows a fixed list of user requests in a RecyclerView, using one of two row layouts depending on
 * each request's status. getItemViewType sorts each row by status, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it through the pending or completed bind
 * helper. Both row kinds load the request photo when a URL exists and pass taps to onPhotoClick.
 * Pending rows waiting more than five minutes also show a button that passes the request to
 * onChangeTeamLeaderClick. Both callbacks are optional; when one is null, its taps do nothing.
 */
package com.example.virgin

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.UserRequest
import com.example.virgin.utils.PhotoViewer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The list is only read, by position; onPhotoClick gets the photo URL, a title built from the
 * customer name, and the phone number.
 */
class UserRequestsAdapter(
    private val userRequests: List<UserRequest>,
    private val onPhotoClick: ((String, String?, String?) -> Unit)? = null,
    private val onChangeTeamLeaderClick: ((UserRequest) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns these values and onCreateViewHolder accepts them, so the two must
     * stay in step.
     */
    companion object {
        private const val VIEW_TYPE_PENDING = 0
        private const val VIEW_TYPE_COMPLETED = 1
    }

    /**
     * requireViewById throws if an id is missing, so the pending layout must contain all six ids;
     * the DOB field and help button are looked up later at bind time and may be absent.
     */
    class PendingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val statusText: TextView = itemView.requireViewById(R.id.status_text)
        val customerNameText: TextView = itemView.requireViewById(R.id.customer_name)
        val customerPhoneText: TextView = itemView.requireViewById(R.id.customer_phone)
        val customerIdText: TextView = itemView.requireViewById(R.id.customer_id)
        val submissionDateText: TextView = itemView.requireViewById(R.id.submission_date)
        val requestPhoto: ImageView = itemView.requireViewById(R.id.request_photo)
    }

    /**
     * The completed layout must contain all seven of these ids, or inflation into this holder
     * throws.
     */
    class CompletedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val customerNameText: TextView = itemView.requireViewById(R.id.customer_name_text)
        val customerPhoneText: TextView = itemView.requireViewById(R.id.customer_phone_text)
        val customerIdText: TextView = itemView.requireViewById(R.id.customer_id_text)
        val submissionDateText: TextView = itemView.requireViewById(R.id.submission_date_text)
        val statusCard: LinearLayout = itemView.requireViewById(R.id.completed_status_card)
        val statusText: TextView = itemView.requireViewById(R.id.status_text)
        val requestPhoto: ImageView = itemView.requireViewById(R.id.request_photo)
    }

    /**
     * The status is lowercased before matching, so "Done" and "FAILED" go to the completed layout,
     * while "approved" or "rejected" go to the pending layout.
     */
    override fun getItemViewType(position: Int): Int {
        val request = userRequests[position]
        return when (request.status.lowercase()) {
            "completed", "failed", "done" -> VIEW_TYPE_COMPLETED
            else -> VIEW_TYPE_PENDING
        }
    }

    override fun getItemCount(): Int = userRequests.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val request = userRequests[position]

        when (holder) {
            is PendingViewHolder -> {
                bindPendingViewHolder(holder, request)

                // Show button if pending for 5 mins
                val changeButton = holder.itemView.findViewById<android.widget.Button>(R.id.change_team_leader_button)

                val isPending = request.status.equals("Pending", ignoreCase = true)
                // Both values are epoch milliseconds, and 300000 ms is five minutes. For example,
                // a request submitted 360000 ms ago passes the check and a fresh one does not.
                // Because the test runs only during binding, a visible row does not gain the
                // button until it is bound again.
                val elapsed = System.currentTimeMillis() - request.submittedAt
                if (isPending && elapsed > 300000) { // 5 minutes
                    changeButton?.apply {
                        visibility = View.VISIBLE
                        text = "Get Help Faster"
                        setOnClickListener {
                            onChangeTeamLeaderClick?.invoke(request)
                        }
                    }
                } else {
                    // Holders are recycled, so without this a row could keep a button shown for an
                    // earlier, older request.
                    changeButton?.visibility = View.GONE
                }
            }
            is CompletedViewHolder -> bindCompletedViewHolder(holder, request)
        }
    }

    /**
     * getItemViewType only yields the two known types, so the else branch is reached only by other
     * values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PENDING -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_request_tracking_with_photo, parent, false)
                PendingViewHolder(view)
            }
            VIEW_TYPE_COMPLETED -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_request_tracking_completed, parent, false)
                CompletedViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Fills a pending row, including the optional DOB line, the photo or placeholder, and a status
     * badge colored by status.
     */
    private fun bindPendingViewHolder(holder: PendingViewHolder, request: UserRequest) {
        holder.customerNameText.text = request.customerName
        holder.customerPhoneText.text = "Phone: ${StartKeyUtils.formatPhoneForDisplay(request.phoneNumber)}"
        holder.customerIdText.text = "ID: ${request.customerId}"
        holder.itemView.findViewById<TextView>(R.id.customer_dob)?.let {
            it.text = "DOB: ${request.customerDob}"
        }

        // This is a 12-hour pattern with an AM/PM marker in the device locale, so hour 14 shows as
        // 02 PM.
        val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        holder.submissionDateText.text = "Submitted: ${dateFormat.format(Date(request.submittedAt))}"

        // When the URL is empty, the placeholder and the cleared listener keep a recycled row from
        // showing or opening a previous request's photo.
        if (!request.photoUrl.isNullOrEmpty()) {
            PhotoViewer.loadPhotoFromFirebase(holder.itemView.context, holder.requestPhoto, request.photoUrl)
            holder.requestPhoto.setOnClickListener {
                onPhotoClick?.invoke(request.photoUrl!!, "ID Photo - ${request.customerName}", request.phoneNumber)
            }
        } else {
            holder.requestPhoto.setImageResource(android.R.drawable.ic_menu_camera)
            holder.requestPhoto.setOnClickListener(null)
        }

        // Only the first character is uppercased: "pending" becomes "Pending", while "PENDING"
        // stays as it is.
        val formattedStatus = request.status.replaceFirstChar { it.uppercase() }
        holder.statusText.text = formattedStatus

        // Unmatched statuses, such as "in progress", get gray text on the pending background.
        // Completed, failed and done never arrive here, because they use the other view type.
        when (request.status.lowercase()) {
            "approved" -> {
                holder.statusText.setTextColor(holder.itemView.context.getColor(R.color.green))
                holder.statusText.setBackgroundResource(R.drawable.status_background_approved)
            }
            "pending" -> {
                holder.statusText.setTextColor(holder.itemView.context.getColor(android.R.color.black))
                holder.statusText.setBackgroundResource(R.drawable.status_background_pending)
            }
            "rejected" -> {
                holder.statusText.setTextColor(holder.itemView.context.getColor(R.color.red))
                holder.statusText.setBackgroundResource(R.drawable.status_background_rejected)
            }
            else -> {
                holder.statusText.setTextColor(holder.itemView.context.getColor(R.color.gray))
                holder.statusText.setBackgroundResource(R.drawable.status_background_pending)
            }
        }
    }

    /**
     * Fills a completed row the same way as a pending one, except that it has no DOB line and no
     * help button, and its status label is rewritten rather than copied from the status.
     */
    private fun bindCompletedViewHolder(holder: CompletedViewHolder, request: UserRequest) {
        holder.customerNameText.text = request.customerName
        holder.customerPhoneText.text = "Phone: ${StartKeyUtils.formatPhoneForDisplay(request.phoneNumber)}"
        holder.customerIdText.text = "ID: ${request.customerId}"

        val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        holder.submissionDateText.text = "Submitted: ${dateFormat.format(Date(request.submittedAt))}"

        if (!request.photoUrl.isNullOrEmpty()) {
            PhotoViewer.loadPhotoFromFirebase(holder.itemView.context, holder.requestPhoto, request.photoUrl)
            holder.requestPhoto.setOnClickListener {
                onPhotoClick?.invoke(request.photoUrl!!, "ID Photo - ${request.customerName}", request.phoneNumber)
            }
        } else {
            holder.requestPhoto.setImageResource(android.R.drawable.ic_menu_camera)
            holder.requestPhoto.setOnClickListener(null)
        }

        // Every branch sets the text, color, bold typeface and background, so a recycled row keeps
        // nothing from its previous request. Any status other than completed, done or failed is
        // labelled "Completed".
        when (request.status.lowercase()) {
            "completed", "done" -> {
                holder.statusText.text = "Completed"
                holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
                holder.statusText.setTypeface(null, Typeface.BOLD)
                holder.statusText.setBackgroundResource(R.drawable.status_background_completed)
            }
            "failed" -> {
                // A non-empty reason is appended, so "Blurry photo" gives "Failed - Blurry photo";
                // a null or empty reason gives plain "Failed".
                holder.statusText.text = if (!request.failureReason.isNullOrEmpty())
                    "Failed - ${request.failureReason}" else "Failed"
                holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
                holder.statusText.setTypeface(null, Typeface.BOLD)
                holder.statusText.setBackgroundResource(R.drawable.status_background_failed)
            }
            else -> {
                holder.statusText.text = "Completed"
                holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
                holder.statusText.setTypeface(null, Typeface.BOLD)
                holder.statusText.setBackgroundResource(R.drawable.status_background_completed)
            }
        }
    }
}
