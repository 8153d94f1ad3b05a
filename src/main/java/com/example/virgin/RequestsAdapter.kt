/*
 * Shows start-key requests as cards in a RecyclerView and reports the team leader's decisions back
 * through callbacks. submitList swaps in a new list, and onBindViewHolder hands each request to
 * the holder's bind along with onAction and onPhotoClick. bind fills the text fields, colours the
 * status badge, loads or clears the photo, and shows the Done/Failed buttons only for pending
 * requests. The submitter's name arrives asynchronously from the Firestore "users" collection. It
 * is applied only if the row still holds the same request, which is tracked through the view's
 * tag.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.StartKeyRequest
import com.example.virgin.utils.PhotoViewer
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RequestsAdapter(
    private val onAction: (StartKeyRequest, String) -> Unit,
    private val onPhotoClick: ((photoUrl: String, customerName: String, phone: String) -> Unit)? = null
) : RecyclerView.Adapter<RequestsAdapter.RequestViewHolder>() {
    /**
     * Replaced wholesale by submitList and never diffed or mutated in place.
     */
    private var requests: List<StartKeyRequest> = emptyList()

    fun submitList(list: List<StartKeyRequest>) {
        requests = list
        // Without a diff the whole list is redrawn, so every visible row rebinds and starts a
        // fresh name lookup.
        notifyDataSetChanged()
    }

    /**
     * Views are looked up once per holder and reused each time the holder is bound to another
     * request.
     */
    class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val statusText: TextView = itemView.findViewById(R.id.status_text)!!
        private val customerName: TextView = itemView.findViewById(R.id.customer_name)!!
        private val customerPhone: TextView = itemView.findViewById(R.id.customer_phone)!!
        private val customerId: TextView = itemView.findViewById(R.id.customer_id)!!
        private val customerDob: TextView = itemView.findViewById(R.id.customer_dob)!!
        private val simSerial: TextView = itemView.findViewById(R.id.sim_serial)!!
        private val submissionDate: TextView = itemView.findViewById(R.id.submission_date)!!
        private val submittedBy: TextView = itemView.findViewById(R.id.submitted_by)!!
        private val requestPhoto: ImageView = itemView.findViewById(R.id.request_photo)!!
        private val btnDone: Button = itemView.findViewById(R.id.btn_done)!!
        private val btnFailed: Button = itemView.findViewById(R.id.btn_failed)!!

        fun bind(request: StartKeyRequest, onAction: (StartKeyRequest, String) -> Unit, onPhotoClick: ((String, String, String) -> Unit)?) {
            customerName.text = request.customerName
            customerPhone.text = StartKeyUtils.formatPhoneForDisplay(request.phoneNumber)
            customerId.text = request.customerId
            customerDob.text = request.customerDob
            simSerial.text = request.simSerial ?: "N/A"
            // The pattern gives day, short month name, year, then 12-hour time with an AM/PM
            // marker, in the device locale. Date(Long) reads submittedAt as epoch milliseconds.
            val sdf = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
            val date = Date(request.submittedAt)
            submissionDate.text = sdf.format(date)

            // --- Show submitted by BA name ---
            // A recycled row drops the earlier name, and a lookup that ends after the row is bound
            // to another request is ignored.
            submittedBy.text = ""
            // The callback compares this tag by identity (===), so an equal but distinct request
            // object would still count as a different row.
            submittedBy.tag = request
            loadBAName(request.submittedBy) { name ->
                if (submittedBy.tag === request) submittedBy.text = name
            }

            // Only the first character is uppercased, so "pending" shows as "Pending" while "DONE"
            // stays "DONE". The matching below lowercases first, so styling ignores case.
            val status = request.status.replaceFirstChar { it.uppercase() }
            statusText.text = status
            when (request.status.lowercase()) {
                "failed" -> {
                    statusText.setBackgroundResource(R.drawable.status_background_rejected)
                    statusText.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                }
                "done" -> {
                    statusText.setBackgroundResource(R.drawable.status_background_approved)
                    statusText.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                }
                "pending" -> {
                    statusText.setBackgroundResource(R.drawable.status_background_pending)
                    statusText.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                }
                else -> {
                    // Unrecognised statuses get pending styling, yet their buttons stay hidden
                    // because the check below matches "pending" exactly.
                    statusText.setBackgroundResource(R.drawable.status_background_pending)
                    statusText.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                }
            }
            // --- Photo loading ---
            val photoUrl = request.photoUrl
            if (!photoUrl.isNullOrEmpty()) {
                PhotoViewer.loadPhotoFromFirebase(itemView.context, requestPhoto, request.photoUrl)
                requestPhoto.setOnClickListener {
                    // The viewer title is built as "ID Photo - " plus the customer name. When
                    // onPhotoClick is null, a tap does nothing.
                    onPhotoClick?.invoke(request.photoUrl!!, "ID Photo - ${request.customerName}", request.phoneNumber)
                }
            } else {
                // Resetting both image and listener keeps a recycled row from showing or opening
                // the previous request's photo.
                requestPhoto.setImageResource(android.R.drawable.ic_menu_camera)
                requestPhoto.setOnClickListener(null)
            }
            if (request.status.lowercase() == "pending") {
                btnDone.visibility = View.VISIBLE
                btnFailed.visibility = View.VISIBLE
                // Visibility and enabled state are set on every bind because a reused holder may
                // carry state from another request.
                btnDone.isEnabled = true
                btnFailed.isEnabled = true
                // Each listener captures this request, so a tap reports the request currently
                // bound to the row.
                btnDone.setOnClickListener { onAction(request, "done") }
                btnFailed.setOnClickListener { onAction(request, "failed") }
            } else {
                // Hidden buttons keep any earlier listeners, but they cannot be tapped while GONE.
                btnDone.visibility = View.GONE
                btnFailed.visibility = View.GONE
            }
        }

        // Looks up the BA's display name in Firestore, falling back to the id itself
        private fun loadBAName(baId: String, onResult: (String) -> Unit) {
            // An empty id resolves at once without a Firestore read.
            if (baId.isEmpty()) {
                onResult("Unknown BA")
                return
            }
            // The read runs on the IO dispatcher. Every result is switched to Main so the callback
            // can update views.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val snapshot = FirebaseFirestore.getInstance().collection("users")
                        .document(baId).get().await()
                    if (snapshot.exists()) {
                        // Prefers "fullName", then "name", then the raw id when neither field is a
                        // string.
                        val baName = snapshot.getString("fullName") ?: snapshot.getString("name") ?: baId
                        withContext(Dispatchers.Main) {
                            onResult(baName)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            onResult(baId)
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        onResult(baId)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so layout params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_team_leader_request, parent, false)
        return RequestViewHolder(view)
    }

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        holder.bind(requests[position], onAction, onPhotoClick)
    }

    override fun getItemCount(): Int = requests.size
}
