/*
 * Shows the team leader for the van/shop id kept in secure preferences. onCreateView binds the
 * message text view and the list, then starts loadTeamInfo. loadTeamInfo reads the id, fetches
 * that Firestore document, and writes either the leader's name, phone and location or a status
 * message into the same text view. Every outcome leaves the list hidden and the text view showing.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class DriverTeamFragment : Fragment() {
    private lateinit var db: FirebaseFirestore
    private lateinit var securePrefs: SecurePreferencesManager
    private lateinit var emptyMessage: TextView
    private lateinit var teamRecyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_driver_team, container, false)
        db = FirebaseFirestore.getInstance()
        securePrefs = SecurePreferencesManager(requireContext())
        emptyMessage = view.findViewById(R.id.emptyMessage)!!
        teamRecyclerView = view.findViewById(R.id.teamRecyclerView)!!
        teamRecyclerView.layoutManager = LinearLayoutManager(context)
        // Called last because the coroutine reads all four lateinit fields, and they are set only
        // above.
        loadTeamInfo()
        return view
    }

    private fun loadTeamInfo() {
        // The Main dispatcher lets every branch touch the views directly. The await below suspends
        // the coroutine rather than blocking the UI thread during the Firestore read.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A null from preferences is folded into the empty string, so one check covers
                // both a missing and an empty id.
                val vanShop = securePrefs.getVanShop() ?: ""
                if (vanShop.isEmpty()) {
                    emptyMessage.visibility = View.VISIBLE
                    teamRecyclerView.visibility = View.GONE
                    emptyMessage.text = "No van/shop assigned."
                    return@launch
                }
                // Get van/shop document holding the team leader info
                val vanShopDoc = db.collection("VanShop").document(vanShop).get().await()
                if (vanShopDoc.exists()) {
                    // The safe cast yields null both for a missing field and for one that is not a
                    // map, so both fall to the no-team branch.
                    val teamLeaderMap = vanShopDoc.get("teamLeader") as? Map<*, *>
                    if (teamLeaderMap != null) {
                        // Each field falls back to an empty string when it is absent or not a
                        // String, so a partial map still renders.
                        val tlName = teamLeaderMap["name"] as? String ?: ""
                        val tlPhone = teamLeaderMap["phoneNumber"] as? String ?: ""
                        val tlLocation = teamLeaderMap["location"] as? String ?: ""
                        // Show team leader info in the TextView, hide RecyclerView
                        emptyMessage.visibility = View.GONE
                        teamRecyclerView.visibility = View.VISIBLE
                        // For name "N", no phone and location "Depot", this gives three lines:
                        // "Team Leader: N", "Phone: " and "Location: Depot".
                        val info = "Team Leader: $tlName\nPhone: $tlPhone\nLocation: $tlLocation"
                        emptyMessage.text = info
                        emptyMessage.visibility = View.VISIBLE
                        teamRecyclerView.visibility = View.GONE
                        return@launch
                    } else {
                        // No team leader info
                        emptyMessage.visibility = View.VISIBLE
                        teamRecyclerView.visibility = View.GONE
                        emptyMessage.text = "No team information found for this van/shop."
                        return@launch
                    }
                } else {
                    emptyMessage.visibility = View.VISIBLE
                    teamRecyclerView.visibility = View.GONE
                    emptyMessage.text = "Van/Shop information not found."
                }
            } catch (e: Exception) {
                emptyMessage.visibility = View.VISIBLE
                teamRecyclerView.visibility = View.GONE
                emptyMessage.text = "Error loading team information: ${e.message}"
            }
        }
    }
}
