/*
 * Shows a fixed list of team leaders as RecyclerView rows and hands the tapped leader to the
 * callback given at construction. onCreateViewHolder inflates an item_team_leader row, and
 * onBindViewHolder passes the leader at that position to the holder's bind. bind fills in the name
 * and a display-formatted phone number, then sets the row's click listener.
 */
package com.example.virgin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.TeamLeader

/**
 * The team leaders a BA can send a start key request to; a row tap picks that leader.
 */
class TeamLeaderAdapter(
    private val teamLeaders: List<TeamLeader>,
    private val onTeamLeaderClick: (TeamLeader) -> Unit
) : RecyclerView.Adapter<TeamLeaderAdapter.TeamLeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamLeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team_leader, parent, false)
        return TeamLeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: TeamLeaderViewHolder, position: Int) {
        holder.bind(teamLeaders[position])
    }

    override fun getItemCount(): Int = teamLeaders.size

    inner class TeamLeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws if the row layout lacks the id, so a missing view fails when the
         * row is created rather than later.
         */
        private val nameText: TextView = itemView.requireViewById(R.id.team_leader_name)
        private val phoneText: TextView = itemView.requireViewById(R.id.team_leader_phone)

        fun bind(teamLeader: TeamLeader) {
            nameText.text = teamLeader.name
            phoneText.text = StartKeyUtils.formatPhoneForDisplay(teamLeader.phone)
            // The listener is set again on every bind, so a recycled row reports the leader it was
            // last bound to.
            itemView.setOnClickListener { onTeamLeaderClick(teamLeader) }
        }
    }
}
