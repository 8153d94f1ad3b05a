/*
 * Shows one van-shop card per VanShopPerformance for a manager, with the driver and team leader,
 * their status buttons, activation counts and a details button. The adapter changes no data
 * itself: a status tap builds a TeamMember from the row and opens a single-choice dialog, and
 * picking an option hands row, member and label to the caller's onStatusChange; the details button
 * passes the row to onViewDetails. updateData swaps the whole list and redraws every row, so the
 * caller must push fresh data for a new status to appear.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.TeamMember
import com.example.virgin.data.VanShopPerformance
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * onStatusChange receives the row, the person and the chosen label ("Active", "Pending" or
 * "Suspended"); onViewDetails receives the row.
 */
class ManagerTeamsAdapter(
    private val onStatusChange: (VanShopPerformance, TeamMember, String) -> Unit,
    private val onViewDetails: (VanShopPerformance) -> Unit
) : RecyclerView.Adapter<ManagerTeamsAdapter.VanShopViewHolder>() {

    private var vanShopPerformances = listOf<VanShopPerformance>()

    fun updateData(performances: List<VanShopPerformance>) {
        vanShopPerformances = performances
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VanShopViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manager_van_shop, parent, false)
        return VanShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: VanShopViewHolder, position: Int) {
        holder.bind(vanShopPerformances[position])
    }

    override fun getItemCount(): Int = vanShopPerformances.size

    inner class VanShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder; requireViewById throws if the
         * item_manager_van_shop layout lacks the id.
         */
        private val vanShopNameText: TextView = itemView.requireViewById(R.id.vanShopNameText)
        private val driverNameText: TextView = itemView.requireViewById(R.id.driverNameText)
        private val driverStatusButton: MaterialButton = itemView.requireViewById(R.id.driverStatusButton)
        private val teamLeaderNameText: TextView = itemView.requireViewById(R.id.teamLeaderNameText)
        private val teamLeaderStatusButton: MaterialButton = itemView.requireViewById(R.id.teamLeaderStatusButton)
        private val todayActivationsText: TextView = itemView.requireViewById(R.id.todayActivationsText)
        private val monthActivationsText: TextView = itemView.requireViewById(R.id.monthActivationsText)
        private val viewDetailsButton: MaterialButton = itemView.requireViewById(R.id.viewDetailsButton)

        fun bind(performance: VanShopPerformance) {
            // Van Shop Header
            vanShopNameText.text = if (performance.location.isNotEmpty()) "${performance.vanShop} : ${performance.location}" else performance.vanShop

            // Driver Info
            driverNameText.text = "Driver: ${performance.driver}"
            updateStatusButton(driverStatusButton, performance.driverStatus)
            // Listeners are set again on every bind so a recycled holder acts on the row it now
            // shows, not an earlier one.
            driverStatusButton.setOnClickListener {
                // Only name, role and status come from the person; the ID, email and phone are
                // empty and both activation counts are the van shop's totals.
                val teamMember = TeamMember(
                    idNumber = "",
                    name = performance.driver,
                    role = "DRIVER",
                    status = performance.driverStatus,
                    todayActivations = performance.todayActivations,
                    monthActivations = performance.monthActivations,
                    email = "",
                    phoneNumber = ""
                )
                showStatusDialog(performance, teamMember)
            }

            // Team Leader Info
            teamLeaderNameText.text = "Team Leader: ${performance.teamLeader}"
            updateStatusButton(teamLeaderStatusButton, performance.teamLeaderStatus)
            teamLeaderStatusButton.setOnClickListener {
                // Same as the driver case but with the team leader's name and status and role
                // TEAM_LEADER.
                val teamMember = TeamMember(
                    idNumber = "",
                    name = performance.teamLeader,
                    role = "TEAM_LEADER",
                    status = performance.teamLeaderStatus,
                    todayActivations = performance.todayActivations,
                    monthActivations = performance.monthActivations,
                    email = "",
                    phoneNumber = ""
                )
                showStatusDialog(performance, teamMember)
            }

            // Activation Counts
            todayActivationsText.text = "Today: ${performance.todayActivations}"
            monthActivationsText.text = "Month: ${performance.monthActivations}"

            // View Details Button
            viewDetailsButton.setOnClickListener {
                onViewDetails(performance)
            }
        }

        /**
         * Matches status case-insensitively, so "ACTIVE" and "active" both show green "Active";
         * any other value sets neither text nor colour, keeping what the button had.
         */
        private fun updateStatusButton(button: MaterialButton, status: String) {
            when (status.lowercase()) {
                "active" -> {
                    button.text = "Active"
                    button.setBackgroundColor(itemView.context.getColor(android.R.color.holo_green_light))
                }
                "pending" -> {
                    button.text = "Pending"
                    button.setBackgroundColor(itemView.context.getColor(android.R.color.holo_orange_light))
                }
                "suspended" -> {
                    button.text = "Suspended"
                    button.setBackgroundColor(itemView.context.getColor(android.R.color.holo_red_light))
                }
            }
        }

        private fun showStatusDialog(performance: VanShopPerformance, teamMember: TeamMember) {
            val statusOptions = arrayOf("Active", "Pending", "Suspended")
            // Only the first letter is upper-cased to match the options: "active" becomes "Active"
            // and is preselected at index 0, while "ACTIVE" stays as is, indexOf returns -1 and no
            // option starts checked.
            val currentStatus = teamMember.status.replaceFirstChar { it.uppercase() }

            // The title is built from the role: "DRIVER" gives "Change Driver Status" and
            // "TEAM_LEADER" gives "Change Team_leader Status".
            MaterialAlertDialogBuilder(itemView.context)
                .setTitle("Change ${teamMember.role.lowercase().replaceFirstChar { it.uppercase() }} Status")
                .setSingleChoiceItems(statusOptions, statusOptions.indexOf(currentStatus)) { dialog, which ->
                    val newStatus = statusOptions[which]
                    // A tap applies at once, with no confirm button: the listener passes the label
                    // at the tapped index, even if it equals the current status, then closes the
                    // dialog.
                    onStatusChange(performance, teamMember, newStatus)
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }
}
