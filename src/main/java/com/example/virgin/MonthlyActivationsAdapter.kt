/*
 * Displays monthly activations in a RecyclerView, one item_monthly_activation row each. submitList
 * swaps the whole backing list and redraws every row. onBindViewHolder hands the item at a
 * position to its ViewHolder, which writes labelled text, a formatted local date and a
 * status-coloured label.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MonthlyActivationsAdapter :
    RecyclerView.Adapter<MonthlyActivationsAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until submitList is called.
     */
    private var activations: List<MonthlyActivation> = emptyList()

    fun submitList(newActivations: List<MonthlyActivation>) {
        // Keeps the caller's list object itself; the full refresh below rebinds every visible row
        // because no per-item diff is computed.
        activations = newActivations
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_monthly_activation, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val activation = activations[position]
        holder.bind(activation)
    }

    override fun getItemCount(): Int = activations.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation fail at once if the inflated layout lacks one of these ids.
         */
        private val serialText: TextView = itemView.findViewById(R.id.serialText)!!
        private val baNameText: TextView = itemView.findViewById(R.id.baNameText)!!
        private val locationText: TextView = itemView.findViewById(R.id.locationText)!!
        private val dateText: TextView = itemView.findViewById(R.id.dateText)!!
        private val statusText: TextView = itemView.findViewById(R.id.statusText)!!

        fun bind(activation: MonthlyActivation) {
            serialText.text = "Serial: ${activation.serial}"
            baNameText.text = "BA: ${activation.baName}"
            locationText.text = "Location: ${activation.location}"
            
            val calendar = Calendar.getInstance().apply {
                timeInMillis = activation.timestamp
            }
            // A new formatter is built on every bind; it renders day/month/year and 24-hour time
            // in the device's default zone and locale.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            dateText.text = "Date: ${dateFormat.format(calendar.time)}"
            // Status matching lowercases first, so "Flagged" turns red. Any other value, including
            // empty, falls to grey. Every branch sets a colour, so a recycled row never keeps the
            // previous item's colour.
            statusText.text = "Status: ${activation.reviewStatus}"

            // Set status color
            when (activation.reviewStatus.lowercase()) {
                "quality" -> statusText.setTextColor(itemView.context.getColor(android.R.color.holo_green_dark))
                "non quality" -> statusText.setTextColor(itemView.context.getColor(android.R.color.holo_orange_dark))
                "flagged" -> statusText.setTextColor(itemView.context.getColor(android.R.color.holo_red_dark))
                else -> statusText.setTextColor(itemView.context.getColor(android.R.color.darker_gray))
            }
        }
    }
}
