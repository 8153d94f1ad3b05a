/*
 * Shows one card per QualityMetrics entry in a RecyclerView. The list field is the only state:
 * updateData replaces it and notifies the adapter, and onBindViewHolder hands the entry at each
 * position to its QualityViewHolder, which writes the name, quality percentage, coloured progress
 * bar and the four counts into views from item_manager_quality. Like other adapter updates,
 * updateData should be called on the main thread.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.QualityMetrics
import com.google.android.material.progressindicator.LinearProgressIndicator

class ManagerQualityAdapter : RecyclerView.Adapter<ManagerQualityAdapter.QualityViewHolder>() {

    private var qualityMetrics = listOf<QualityMetrics>()

    fun updateData(metrics: List<QualityMetrics>) {
        qualityMetrics = metrics
        // Rebinds every visible row without item animations, since the whole list may have
        // changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manager_quality, parent, false)
        return QualityViewHolder(view)
    }

    override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
        holder.bind(qualityMetrics[position])
    }

    override fun getItemCount(): Int = qualityMetrics.size

    inner class QualityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws if the layout lacks an id, so a renamed view fails when the
         * holder is created rather than later.
         */
        private val vanShopNameText: TextView = itemView.requireViewById(R.id.vanShopNameText)
        private val qualityPercentageText: TextView = itemView.requireViewById(R.id.qualityPercentageText)
        private val qualityProgressBar: LinearProgressIndicator = itemView.requireViewById(R.id.qualityProgressBar)
        private val totalLinesText: TextView = itemView.requireViewById(R.id.totalLinesText)
        private val qualityCountText: TextView = itemView.requireViewById(R.id.qualityCountText)
        private val nonQualityCountText: TextView = itemView.requireViewById(R.id.nonQualityCountText)
        private val flaggedCountText: TextView = itemView.requireViewById(R.id.flaggedCountText)

        fun bind(metrics: QualityMetrics) {
            vanShopNameText.text = if (metrics.location.isNotEmpty()) "${metrics.vanShop} : ${metrics.location}" else metrics.vanShop
            // Integer percentage, multiplied before dividing so it is not truncated to 0: 45
            // quality lines of 60 give 4500 / 60 = 75, 2 of 3 give 66; zero total lines give 0
            // instead of dividing by zero.
            val qualityPercentage = if (metrics.totalLines > 0) metrics.qualityCount * 100 / metrics.totalLines else 0
            qualityPercentageText.text = "${qualityPercentage}%"
            qualityProgressBar.progress = qualityPercentage
            
            // Set progress bar color based on percentage
            val progressColor = when {
                // 80 and above is green, 60 to 79 orange and anything lower red, so the 75 from
                // the example above shows orange.
                qualityPercentage >= 80 -> itemView.context.getColor(android.R.color.holo_green_dark)
                qualityPercentage >= 60 -> itemView.context.getColor(android.R.color.holo_orange_dark)
                else -> itemView.context.getColor(android.R.color.holo_red_dark)
            }
            qualityProgressBar.setIndicatorColor(progressColor)
            
            totalLinesText.text = "${metrics.totalLines}"
            qualityCountText.text = "${metrics.qualityCount}"
            nonQualityCountText.text = "${metrics.nonQualityCount}"
            flaggedCountText.text = "${metrics.flaggedCount}"
        }
    }
}
