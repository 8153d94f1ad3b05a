/*
 * Binds a mutable list of RecentActivation records into RecyclerView rows and reports row taps
 * through the onActivationClick callback. The adapter holds the list it was given, not a copy, and
 * updateActivations replaces that list's contents in place before a full refresh, so callers
 * holding the same reference see the change. Each ActivationViewHolder looks up its five text
 * views once, and bind fills them for each position, formatting the timestamp and choosing a
 * status style.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.RecentActivation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Assigning a new list to activations directly skips any notify call, so the rows stay stale until
 * the next refresh.
 */
class RecentActivationsAdapter(
    var activations: MutableList<RecentActivation>,
    private val onActivationClick: (RecentActivation) -> Unit
) : RecyclerView.Adapter<RecentActivationsAdapter.ActivationViewHolder>() {

    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_activation, parent, false)
        return ActivationViewHolder(view)
    }

    
    override fun onBindViewHolder(holder: ActivationViewHolder, position: Int) {
        // The position indexes activations directly, so the list and the notify calls must stay in
        // step or this throws.
        holder.bind(activations[position])
    }

    override fun getItemCount(): Int = activations.size
    
    fun updateActivations(newActivations: List<RecentActivation>) {
        activations.clear()
        activations.addAll(newActivations)
        // notifyDataSetChanged rebinds every visible row, whatever changed.
        notifyDataSetChanged()
    }

    inner class ActivationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        /**
         * requireViewById throws when the holder is created if the item layout lacks one of these
         * ids.
         */
        private val serialNumberText: TextView = itemView.requireViewById(R.id.serialNumberText)
        private val baNameText: TextView = itemView.requireViewById(R.id.baNameText)
        private val locationText: TextView = itemView.requireViewById(R.id.locationText)
        private val timestampText: TextView = itemView.requireViewById(R.id.timestampText)
        private val qualityStatusText: TextView = itemView.requireViewById(R.id.qualityStatusText)

        

        /**
         * The click listener is set again on every bind because holders are recycled, so a tap
         * reports the activation currently shown.
         */
        fun bind(activation: RecentActivation) {
            serialNumberText.text = activation.serialNumber
            baNameText.text = activation.baName
            locationText.text = activation.location
            qualityStatusText.text = activation.qualityStatus
            
            // Format timestamp
            val dateFormat = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault())
            // The timestamp is read as epoch milliseconds and shown as abbreviated month,
            // two-digit day and 24-hour time, with no year.
            val formattedTime = dateFormat.format(Date(activation.timestamp))
            timestampText.text = formattedTime

            // Set status background and text color based on quality status
            when (activation.qualityStatus.lowercase()) {
                "quality" -> {
                    // Matching uses lowercase(), so "Quality" and "QUALITY" both get this style.
                    qualityStatusText.setBackgroundResource(R.drawable.status_background_approved)
                    qualityStatusText.setTextColor(itemView.context.getColor(android.R.color.white))
                }
                "non-quality" -> {
                    qualityStatusText.setBackgroundResource(R.drawable.status_background_non_quality)
                    qualityStatusText.setTextColor(itemView.context.getColor(android.R.color.holo_red_dark))
                }
                "flagged" -> {
                    qualityStatusText.setBackgroundResource(R.drawable.status_background_flagged)
                    qualityStatusText.setTextColor(itemView.context.getColor(android.R.color.holo_orange_dark))
                }
                "under review" -> {
                    qualityStatusText.setBackgroundResource(R.drawable.status_background_pending)
                    qualityStatusText.setTextColor(itemView.context.getColor(android.R.color.black))
                }
                else -> {
                    // Unlisted statuses get the same style as "under review". Every branch sets
                    // both the background and the color, because a recycled row would otherwise
                    // keep the previous row's style.
                    qualityStatusText.setBackgroundResource(R.drawable.status_background_pending)
                    qualityStatusText.setTextColor(itemView.context.getColor(android.R.color.black))
                }
            }

            // Set click listener
            itemView.setOnClickListener { onActivationClick(activation) }
        }
    }
}
