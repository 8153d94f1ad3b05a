/*
 * Shows a fixed list of start-key requests as completed-request rows, each with customer details,
 * the submission time, the name of the submitting BA and a coloured status label.
 * onCreateViewHolder inflates a row, and onBindViewHolder hands the request to the holder's bind.
 * bind fills the text at once and asks loadBAName for the BA name, which reads the Firestore
 * "users" collection off the main thread and returns the name on it. The request stored in the
 * date view's tag ties each async result to the row it was meant for.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.StartKeyRequest
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class TeamLeaderHistoryAdapter(
    private val requests: List<StartKeyRequest>
) : RecyclerView.Adapter<TeamLeaderHistoryAdapter.HistoryViewHolder>() {

    override fun getItemCount(): Int = requests.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_request_tracking_completed, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(requests[position])
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every id must exist in the inflated layout, or creating the holder throws.
         */
        private val customerName: TextView = itemView.findViewById(R.id.customer_name_text)!!
        private val customerPhone: TextView = itemView.findViewById(R.id.customer_phone_text)!!
        private val customerId: TextView = itemView.findViewById(R.id.customer_id_text)!!
        private val submissionDate: TextView = itemView.findViewById(R.id.submission_date_text)!!
        private val statusText: TextView = itemView.findViewById(R.id.status_text)!!

        fun bind(request: StartKeyRequest) {
            // ✅ Customer Info
            customerName.text = request.customerName
            customerPhone.text = "Phone: ${StartKeyUtils.formatPhoneForDisplay(request.phoneNumber)}"
            customerId.text = "ID: ${request.customerId}"

            // ✅ Date + BA name
            val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
            // Date(long) reads submittedAt as epoch milliseconds.
            val date = Date(request.submittedAt)

            // A recycled row drops the earlier line, and a lookup that ends after the row is bound
            // to another request is ignored.
            submissionDate.text = ""
            submissionDate.tag = request
            // The callback runs on the main thread, or right away when the BA id is empty, so the
            // date line shows only once a name is known.
            loadBAName(request.submittedBy) { baName ->
                if (submissionDate.tag === request) submissionDate.text = "Submitted: ${dateFormat.format(date)} • By: $baName"
            }

// ✅ Status Mapping & Styling
            val displayStatus = when (request.status.lowercase(Locale.ROOT)) {
                "done" -> "Approved"
                "failed" -> "Rejected"
                else -> request.status.replaceFirstChar {
                    // Statuses other than done and failed only get an upper-case first letter, so
                    // "pending" shows as "Pending".
                    it.uppercase(Locale.ROOT)
                }
            }

            statusText.text = displayStatus

            // This uses the same case-insensitive match as the label. Any unmatched status gets
            // the pending background with black text.
            when (request.status.lowercase(Locale.ROOT)) {
                "done" -> {
                    statusText.setBackgroundResource(R.drawable.status_background_approved)
                    statusText.setTextColor(itemView.context.getColor(android.R.color.white))
                }
                "failed" -> {
                    statusText.setBackgroundResource(R.drawable.status_background_rejected)
                    statusText.setTextColor(itemView.context.getColor(android.R.color.white))
                }
                else -> {
                    statusText.setBackgroundResource(R.drawable.status_background_pending)
                    statusText.setTextColor(itemView.context.getColor(android.R.color.black))
                }
            }



        }

        // ---------------------
        // Load BA name from Firestore
        // ---------------------
        private fun loadBAName(baId: String, onResult: (String) -> Unit) {
            // An empty id would be an invalid document path, so the lookup is skipped.
            if (baId.isEmpty()) {
                onResult("Unknown BA")
                return
            }

            // Each call starts its own coroutine on the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val doc = FirebaseFirestore.getInstance().collection("users").document(baId).get().await()
                    val baName = if (doc.exists()) {
                        // The name is fullName, then name, then the raw id. A missing document
                        // also shows the id.
                        doc.getString("fullName") ?: doc.getString("name") ?: baId
                    } else baId
                    // onResult writes to views, so it must run on Main.
                    withContext(Dispatchers.Main) { onResult(baName) }
                } catch (_: Exception) {
                    // Any failure still shows the raw id, so the date line is never left blank.
                    withContext(Dispatchers.Main) { onResult(baId) }
                }
            }
        }
    }
}
