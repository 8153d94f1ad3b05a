/*
 * Shows a list of BAUser records as team-management rows, each with a colored status badge and
 * buttons for a one-time IMEI update, ID card generation, suspension and PIN reset. The adapter
 * holds the current list and passes its three callbacks into each view holder on bind. The IMEI
 * button writes to Firestore directly, the ID button starts IdCardActivity, and suspension and PIN
 * reset are handed back to the caller through callbacks. Rows change only when the caller passes a
 * new list to submitList.
 */
package com.example.virgin

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore

/**
 * onStatusChange gets the user and a target status, which this code only ever sets to "Suspended".
 * onImeiEdit carries no data and runs only after the Firestore write succeeds. onResetPin gets the
 * user whose button was tapped.
 */
class TeamManagementAdapter(
    private val onStatusChange: (BAUser, String) -> Unit,
    private val onImeiEdit: () -> Unit,
    private val onResetPin: (BAUser) -> Unit
) : RecyclerView.Adapter<TeamManagementAdapter.BAViewHolder>() {

    private var bas = listOf<BAUser>()

    /**
     * Replaces the whole list and rebinds every row, since there is no diffing. An empty list
     * simply shows no rows.
     */
    fun submitList(list: List<BAUser>) {
        bas = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BAViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_team_management_ba, parent, false)
        return BAViewHolder(view)
    }

    override fun onBindViewHolder(holder: BAViewHolder, position: Int) {
        holder.bind(bas[position], onStatusChange, onImeiEdit, onResetPin)
    }

    override fun getItemCount() = bas.size

    class BAViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup throws when the inflated layout lacks that id, so a layout mismatch fails
         * when the holder is created rather than later during bind.
         */
        private val baName: TextView = itemView.findViewById(R.id.baName)!!
        private val baDeviceId: TextView = itemView.findViewById(R.id.baDeviceId)!!
        private val baStatus: TextView = itemView.findViewById(R.id.baStatus)!!
        private val updateImeiButton: Button = itemView.findViewById(R.id.updateImeiButton)!!
        private val generateIdButton: Button = itemView.findViewById(R.id.generateIdButton)!!
        private val suspendButton: Button = itemView.findViewById(R.id.suspendButton)!!
        private val resetPinButton: Button = itemView.findViewById(R.id.resetPinButton)!!

        @SuppressLint("SetTextI18n")
        fun bind(ba: BAUser, onStatusChange: (BAUser, String) -> Unit, onImeiEdit: () -> Unit, onResetPin: (BAUser) -> Unit) {
            baName.text = "${ba.name} (${ba.idNumber})"
            baDeviceId.text = "Device IMEI: ${ba.deviceId}"

            // Status is matched case-insensitively. An unknown value gets the pending background
            // but shows its own text uppercased, so "On Hold" becomes "ON HOLD".
            when (ba.status.lowercase()) {
                "active" -> {
                    baStatus.setBackgroundResource(R.drawable.status_background_approved)
                    baStatus.setTextColor(itemView.context.getColor(android.R.color.white))
                    baStatus.text = "ACTIVE"
                }
                "pending" -> {
                    baStatus.setBackgroundResource(R.drawable.status_background_pending)
                    baStatus.setTextColor(itemView.context.getColor(android.R.color.white))
                    baStatus.text = "PENDING"
                }
                "suspended" -> {
                    baStatus.setBackgroundResource(R.drawable.status_background_rejected)
                    baStatus.setTextColor(itemView.context.getColor(android.R.color.white))
                    baStatus.text = "SUSPENDED"
                }
                else -> {
                    baStatus.setBackgroundResource(R.drawable.status_background_pending)
                    baStatus.setTextColor(itemView.context.getColor(android.R.color.white))
                    baStatus.text = ba.status.uppercase()
                }
            }
            // Holders are reused, so each bind clears any row click listener. Tapping a row
            // outside its buttons does nothing.
            itemView.setOnClickListener(null)

            // The button is hidden once the IMEI has been updated. The listener also checks the
            // flag again at click time.
            updateImeiButton.visibility = if (!ba.imeiUpdated) View.VISIBLE else View.GONE

            updateImeiButton.setOnClickListener {
                if (!ba.imeiUpdated) {
                    val editText = EditText(itemView.context).apply {
                        hint = "Enter new IMEI"
                        setText(ba.deviceId.takeIf { it != "-" } ?: "") // Pre-fill with the existing IMEI, "-" means none
                    }

                    AlertDialog.Builder(itemView.context)
                        .setTitle("Update Device IMEI for ${ba.name}")
                        .setMessage("You can only update the IMEI once. Please ensure it's correct.")
                        .setView(editText)
                        .setPositiveButton("Update") { dialog, which ->
                            val newImei = editText.text.toString().trim()
                            // Blank or whitespace-only input closes the dialog without writing
                            // anything and without any feedback.
                            if (newImei.isNotEmpty()) {
                                val firestore = FirebaseFirestore.getInstance()
                                // Both fields are written in one update, so deviceImei and
                                // imeiUpdated change together. The ba object is not modified, so
                                // the row keeps showing the old IMEI until the caller submits a
                                // new list.
                                firestore.collection("users")
                                    .document(ba.docId)
                                    .update(mapOf("deviceImei" to newImei, "imeiUpdated" to true))
                                    .addOnSuccessListener {
                                        onImeiEdit.invoke()
                                    }
                                    .addOnFailureListener { e ->
                                        Toast.makeText(itemView.context, "Failed to update IMEI: ${e.message}", Toast.LENGTH_SHORT).show()
                                    }
                            }
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                }
            }

            // The ID button shows only while idGenerated is false. Nothing in this adapter sets
            // that flag, so it stays visible until the data itself changes.
            generateIdButton.visibility = if (!ba.idGenerated) View.VISIBLE else View.GONE
            generateIdButton.setOnClickListener {
                if (!ba.idGenerated) {
                    val intent = Intent(itemView.context, IdCardActivity::class.java).apply {
                        putExtra("baName", ba.name)
                        putExtra("baId", ba.idNumber)
                        putExtra("baPhone", ba.phone)
                        putExtra("baVanShop", ba.vanShop)
                        putExtra("baDealerCode", ba.dealerCode)
                    }
                    itemView.context.startActivity(intent)
                }
            }

            suspendButton.setOnClickListener {
                AlertDialog.Builder(itemView.context)
                    .setTitle("Suspend ${ba.name}?")
                    .setMessage("Suspending a BA is final and cannot be undone. Are you sure you want to suspend this BA?")
                    .setPositiveButton("Suspend") { _, _ ->
                        if (ba.status != "Suspended") {
                            onStatusChange(ba, "Suspended")
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .create()
                    .apply {
                        // getButton returns the dialog buttons only after show(), which is why the
                        // colors are set after the dialog is shown.
                        show()
                        getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(itemView.context.getColor(android.R.color.holo_red_dark))
                        getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(itemView.context.getColor(android.R.color.darker_gray))
                    }
            }
            // Hide the suspend button if the BA is already suspended
            suspendButton.visibility = if (!ba.status.equals("Suspended", ignoreCase = true)) View.VISIBLE else View.GONE

            // No confirmation is shown here; the user is passed straight to the caller.
            resetPinButton.setOnClickListener {
                onResetPin(ba)
            }
        }
    }
}
