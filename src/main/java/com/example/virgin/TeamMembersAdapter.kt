/*
 * Shows a ranked list of team members in a RecyclerView. Each row has rank styling, contact
 * details, activation counts, quality score and commission, plus a collapsible list of today's
 * activations. The adapter holds the caller's mutable list, refills it in place through
 * updateTeamMembers, and binds one item per position. Each view holder looks up its views once;
 * because holders are reused for other members, bind restyles the row from scratch, rebuilds the
 * activation rows and resets the section to collapsed. Taps on the header or arrow toggle a
 * per-holder expansion flag that drives a fade in or out, and the reset button passes the bound
 * member's baId to onResetPin.
 */
package com.example.virgin

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.BAPerformance
import com.example.virgin.data.TodayActivation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the list reference it is given rather than a copy, so updateTeamMembers changes the
 * caller's list too; onResetPin receives a member's baId.
 */
class TeamMembersAdapter(
    private var teamMembers: MutableList<BAPerformance>,
    private val onResetPin: (String) -> Unit
) : RecyclerView.Adapter<TeamMembersAdapter.TeamMemberViewHolder>() {

    /**
     * Inner class so bind can reach onResetPin from the enclosing adapter. Every lookup below uses
     * !!, so inflating a layout that lacks any of these ids fails as soon as the holder is
     * created.
     */
    inner class TeamMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rankIcon: ImageView = itemView.findViewById(R.id.rankIcon)!!
        private val rankNumber: TextView = itemView.findViewById(R.id.rankNumber)!!
        private val memberName: TextView = itemView.findViewById(R.id.memberName)!!
        private val memberPhone: TextView = itemView.findViewById(R.id.memberPhone)!!
        private val activationsCount: TextView = itemView.findViewById(R.id.activationsCount)!!
        private val todayActivations: TextView = itemView.findViewById(R.id.todayActivations)!!
        private val qualityScore: TextView = itemView.findViewById(R.id.qualityScore)!!
        private val commission: TextView = itemView.findViewById(R.id.commission)!!
        private val performanceIndicator: View = itemView.findViewById(R.id.performanceIndicator)!!
        private val resetPinButton: Button = itemView.findViewById(R.id.resetPinButton)!!
        
        // Expandable section views
        private val expandableHeader: LinearLayout = itemView.findViewById(R.id.expandableHeader)!!
        private val expandButton: ImageView = itemView.findViewById(R.id.expandButton)!!
        private val dailyDetailsContainer: LinearLayout = itemView.findViewById(R.id.dailyDetailsContainer)!!
        private val todayCount: TextView = itemView.findViewById(R.id.todayCount)!!
        private val serialsContainer: LinearLayout = itemView.findViewById(R.id.serialsContainer)!!
        private val noActivationsMessage: TextView = itemView.findViewById(R.id.noActivationsMessage)!!
        
        /**
         * Belongs to the holder, not to a member. setupExpandableSection sets it back to false on
         * every bind, so a row reused while scrolling always starts collapsed.
         */
        private var isExpanded = false

        /**
         * Every visual property is set on each call, including colors in every branch, so nothing
         * from the member previously shown in this recycled holder carries over.
         */
        fun bind(member: BAPerformance) {
            // Set rank number
            rankNumber.text = "#${member.rank}"

            // Set rank icon based on position
            when (member.rank) {
                // Ranks 1 to 3 get a star tinted orange, gray or light orange, with the side
                // indicator in the same color. Any other rank, including 0 or a negative one,
                // falls to the placeholder icon in green.
                1 -> {
                    rankIcon.setImageResource(R.drawable.ic_star)
                    rankIcon.setColorFilter(itemView.context.getColor(android.R.color.holo_orange_dark))
                    performanceIndicator.setBackgroundColor(itemView.context.getColor(android.R.color.holo_orange_dark))
                }
                2 -> {
                    rankIcon.setImageResource(R.drawable.ic_star)
                    rankIcon.setColorFilter(itemView.context.getColor(android.R.color.darker_gray))
                    performanceIndicator.setBackgroundColor(itemView.context.getColor(android.R.color.darker_gray))
                }
                3 -> {
                    rankIcon.setImageResource(R.drawable.ic_star)
                    rankIcon.setColorFilter(itemView.context.getColor(android.R.color.holo_orange_light))
                    performanceIndicator.setBackgroundColor(itemView.context.getColor(android.R.color.holo_orange_light))
                }
                else -> {
                    rankIcon.setImageResource(R.drawable.ic_user_placeholder)
                    rankIcon.setColorFilter(itemView.context.getColor(R.color.green))
                    performanceIndicator.setBackgroundColor(itemView.context.getColor(R.color.green))
                }
            }

            // Set data
            memberName.text = member.baName
            // Format phone number to 0700000000 format
            memberPhone.text = formatPhoneNumber(member.baPhone)
            // Counts are shown without formatting; today's count appears again in todayCount with
            // a plural suffix, so 1 gives "1 activation" and 0 gives "0 activations".
            activationsCount.text = member.totalActivations.toString()
            todayActivations.text = member.todayActivations.toString()
            qualityScore.text = "${member.qualityScore}%"
            // %.0f rounds to a whole number with no digit grouping, using the default locale, so
            // 1249.6 becomes "KSh 1250".
            commission.text = "KSh ${String.format("%.0f", member.totalCommission)}"
            
            // Set up expandable section
            todayCount.text = "${member.todayActivations} activation${if (member.todayActivations != 1) "s" else ""}"

            // Color code quality score
            val qualityColor = when {
                // Thresholds are checked from the top, so 85 is green, 60 to 79 is orange, and
                // anything below 60, including 0, is red.
                member.qualityScore >= 80 -> itemView.context.getColor(R.color.green)
                member.qualityScore >= 60 -> itemView.context.getColor(android.R.color.holo_orange_dark)
                else -> itemView.context.getColor(android.R.color.holo_red_dark)
            }
            qualityScore.setTextColor(qualityColor)

            // Color code today's activities
            val todayColor = when {
                // 10 or more is green, 5 to 9 is orange, 1 to 4 is red, and 0 or a negative count
                // is gray.
                member.todayActivations >= 10 -> itemView.context.getColor(R.color.green)
                member.todayActivations >= 5 -> itemView.context.getColor(android.R.color.holo_orange_dark)
                member.todayActivations > 0 -> itemView.context.getColor(android.R.color.holo_red_dark)
                else -> itemView.context.getColor(android.R.color.darker_gray)
            }
            todayActivations.setTextColor(todayColor)

            // Runs before the click listeners are set and also closes the section, so the toggle
            // always starts from the collapsed state.
            setupExpandableSection(member)

            // Set up expand/collapse functionality
            expandableHeader.setOnClickListener {
                // Header and arrow share one toggle, so a tap on either flips the same flag.
                toggleExpansion()
            }
            
            expandButton.setOnClickListener {
                toggleExpansion()
            }

            // Set up reset PIN button click
            resetPinButton.setOnClickListener {
                // The lambda captures this bind's member, so after the holder is reused the button
                // reports the newly bound member's baId.
                onResetPin(member.baId)
            }
        }
        
        /**
         * Builds the activation rows eagerly, even while the section is closed, and shows either
         * the rows or the empty message, never both.
         */
        private fun setupExpandableSection(member: BAPerformance) {
            // Cleared first because the container still holds rows from the last member bound to
            // this holder; without this, rows would pile up on each rebind.
            serialsContainer.removeAllViews()
            
            if (member.todayActivationDetails.isNotEmpty()) {
                noActivationsMessage.visibility = View.GONE
                serialsContainer.visibility = View.VISIBLE
                
                member.todayActivationDetails.forEach { activation ->
                    val activationView = createActivationView(activation)
                    serialsContainer.addView(activationView)
                }
            } else {
                noActivationsMessage.visibility = View.VISIBLE
                serialsContainer.visibility = View.GONE
            }
            
            // Reset expansion state
            isExpanded = false
            // Hidden and the arrow reset directly, without animation, to match isExpanded being
            // false.
            dailyDetailsContainer.visibility = View.GONE
            expandButton.rotation = 0f
        }
        
        /**
         * Inflates one activation row and fills it, using fallback text for blank fields; the
         * caller adds the returned view to serialsContainer.
         */
        private fun createActivationView(activation: TodayActivation): View {
            val context = itemView.context
            val inflater = LayoutInflater.from(context)
            // Passing serialsContainer with attachToRoot false gives the row that container's
            // layout params without adding it; the add happens in setupExpandableSection.
            val activationView = inflater.inflate(R.layout.item_today_activation, serialsContainer, false)
            
            val serialText = activationView.findViewById<TextView>(R.id.serialText)!!
            val locationText = activationView.findViewById<TextView>(R.id.locationText)!!
            val customerText = activationView.findViewById<TextView>(R.id.customerText)!!
            val qualityStatusText = activationView.findViewById<TextView>(R.id.qualityStatusText)!!
            val timestampText = activationView.findViewById<TextView>(R.id.timestampText)!!
            
            // Debug log; the customer's name and phone stay out of the device log
            Log.d("TeamMembersAdapter", "Activation data: serial=${activation.serial}, location=${activation.location}")
            
            // Set serial number - ensure it's not empty
            serialText.text = activation.serial.ifEmpty { "Serial not available" }
            
            // Set location - ensure it's not empty
            locationText.text = activation.location.ifEmpty { "Location not specified" }
            
            // Set customer info - ensure at least one is available
            val customerInfo = when {
                // Name and phone are joined only when both are non-empty, so name "N" and phone
                // "P" give "N (P)". When one is empty the other is shown alone, and when both are
                // empty the placeholder is shown.
                activation.customerName.isNotEmpty() && activation.customerPhone.isNotEmpty() -> 
                    "${activation.customerName} (${activation.customerPhone})"
                activation.customerName.isNotEmpty() -> activation.customerName
                activation.customerPhone.isNotEmpty() -> activation.customerPhone
                else -> "Customer info not available"
            }
            customerText.text = customerInfo
            
            // Set quality status with color coding
            qualityStatusText.text = activation.qualityStatus
            
            // Set background and text color based on status
            when (activation.qualityStatus.lowercase()) {
                "quality" -> {
                    // The match uses the lowercased status, so "Quality" and "QUALITY" both take
                    // the approved background, while the displayed text keeps its original case.
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_approved)
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
                "pending" -> {
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_pending)
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
                "flagged" -> {
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_flagged)
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
                "non quality" -> {
                    // Both spellings, "non quality" and "non-quality", map to the same rejected
                    // background.
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_rejected)
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
                "non-quality" -> {
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_rejected)
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
                "under review" -> {
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_pending)
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
                else -> {
                    // Default background for unknown status
                    qualityStatusText.background = context.getDrawable(R.drawable.status_background_pending)
                    // An unknown status, including an empty one, reuses the pending background;
                    // every branch sets the same inverse text color.
                    qualityStatusText.setTextColor(context.getColor(R.color.text_inverse))
                }
            }
            
            // Set timestamp
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            // timestamp is read as epoch milliseconds and shown as 24-hour time in the device's
            // time zone, for example "14:05"; the date part is dropped.
            val timeString = timeFormat.format(Date(activation.timestamp))
            timestampText.text = timeString
            
            return activationView
        }
        
        /**
         * Flips the flag before acting, so the new value chooses whether to expand or collapse.
         */
        private fun toggleExpansion() {
            isExpanded = !isExpanded
            
            if (isExpanded) {
                // Expand the section
                expandDetails()
            } else {
                // Collapse the section
                collapseDetails()
            }
        }
        
        private fun expandDetails() {
            dailyDetailsContainer.visibility = View.VISIBLE
            expandButton.rotation = 180f // Rotate arrow to point up
            
            // Animate the expansion
            dailyDetailsContainer.alpha = 0f
            // Alpha is set to 0 just before this, so the 300 ms fade always starts from
            // transparent, even if a collapse fade was partway through.
            dailyDetailsContainer.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
        
        private fun collapseDetails() {
            // The arrow snaps back at once while the container fades out.
            expandButton.rotation = 0f // Rotate arrow back to down
            
            // Animate the collapse
            dailyDetailsContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    // Set to GONE only once the fade has finished, so the container keeps its
                    // space and stays visible while alpha drops.
                    dailyDetailsContainer.visibility = View.GONE
                }
                .start()
        }
        
        /**
         * Only a leading "+254" is rewritten: substring(4) drops those four characters and "0" is
         * put in front, so "+254700000000" becomes "0700000000". Any other form, such as
         * "254700000000", is returned unchanged.
         */
        private fun formatPhoneNumber(phone: String): String {
            return if (phone.startsWith("+254")) {
                "0" + phone.substring(4)
            } else {
                phone
            }
        }
    }

    /**
     * Replaces the held list's contents in place and redraws every row. newTeamMembers must be a
     * different list object from the one held, because clear() runs before addAll().
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateTeamMembers(newTeamMembers: List<BAPerformance>) {
        teamMembers.clear()
        teamMembers.addAll(newTeamMembers)
        // A full refresh with no per-item change info, so every visible holder is rebound and its
        // activation section collapses.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamMemberViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team_member, parent, false)
        return TeamMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: TeamMemberViewHolder, position: Int) {
        // position indexes directly into the held list, whose size getItemCount reports.
        holder.bind(teamMembers[position])
    }

    override fun getItemCount(): Int {
        return teamMembers.size
    }
}
