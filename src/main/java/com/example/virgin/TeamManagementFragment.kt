/*
 * Lists the team leader's BA users from the Firestore "users" collection and lets the leader
 * change their status or reset their PIN. Each load reads the leader's dealer code and van shop
 * from secure preferences into two fields, which both the query and the registration intent use.
 * The adapter's row callbacks open confirmation dialogs, and the confirmed action updates the user
 * document by its id. A status change or IMEI edit reloads the whole list. A PIN reset only shows
 * a toast. The view starts in a loading state, and each load ends by showing either the list or
 * the empty message.
 */
package com.example.virgin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.virgin.utils.VanShopUtils
import com.google.firebase.firestore.FirebaseFirestore

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class TeamManagementFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var adapter: TeamManagementAdapter
    private lateinit var registerBAButton: Button
    private lateinit var loadingContainer: View
    private val db = FirebaseFirestore.getInstance()
    /**
     * Overwritten at the start of every load, so the register button sends the values from the
     * most recent load.
     */
    private var teamLeaderDealerCode: String = ""
    private var teamLeaderVanShop: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_team_management, container, false)
        recyclerView = view.findViewById(R.id.teamManagementRecyclerView)!!
        emptyMessage = view.findViewById(R.id.emptyTeamManagementMessage)!!
        registerBAButton = view.findViewById(R.id.btnRegisterBA)!!
        loadingContainer = view.findViewById(R.id.loadingContainer)!!

        // The IMEI callback does no writing here; it only reloads, so the list picks up whatever
        // the adapter changed.
        adapter = TeamManagementAdapter(
            onStatusChange = { ba, newStatus ->
                showStatusChangeDialog(ba, newStatus)
            },
            onResetPin = { ba ->
                showResetPinDialog(ba)
            },
            onImeiEdit = {
                loadTeamLeaderInfoAndBAs()
            }
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // The extras prefill the registration screen with the leader's dealer code and van shop,
        // so a BA registered there carries the same values this fragment filters on.
        registerBAButton.setOnClickListener {
            val intent = Intent(requireContext(), RegistrationStepperActivity::class.java)
            // Prefill team leader's dealer and van shop for BA registration
            intent.putExtra("dealerCode", teamLeaderDealerCode)
            intent.putExtra("vanShop", teamLeaderVanShop)
            startActivity(intent)
        }

        // Show loading state initially
        showLoadingState()
        
        // Load data asynchronously
        loadTeamLeaderInfoAndBAs()

        return view
    }

    private fun showResetPinDialog(ba: BAUser) {
        AlertDialog.Builder(requireContext())
            .setTitle("Reset PIN for ${ba.name}?")
            .setMessage("This will clear their PIN. They must set a new PIN on next login.")
            .setPositiveButton("Reset") { _, _ ->
                resetPin(ba)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Sets pinHash to an empty string and stamps updatedAt with epoch milliseconds; the list is
     * not reloaded because no displayed field changes.
     */
    private fun resetPin(ba: BAUser) {
        // Runs in the view lifecycle scope, so the write's continuation is cancelled when the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                db.collection("users").document(ba.docId)
                    .update(
                        mapOf(
                            "pinHash" to "",
                            "updatedAt" to System.currentTimeMillis()
                        )
                    ).await()
                android.widget.Toast.makeText(
                    requireContext(),
                    "PIN reset successfully",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of falling into the
                // generic catch and showing a failure toast.
                throw e
            } catch (e: Exception) {
                android.widget.Toast.makeText(
                    requireContext(),
                    "Failed to reset PIN: ${e.message}",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun showStatusChangeDialog(ba: BAUser, newStatus: String) {
        AlertDialog.Builder(requireContext())
            .setTitle("Change Status")
            .setMessage("Are you sure you want to change ${ba.name}'s status to $newStatus?")
            .setPositiveButton("Yes") { _, _ ->
                updateBAStatus(ba, newStatus)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Builds one update map so that the status and any IMEI clearing are written in a single
     * update call.
     */
    private fun updateBAStatus(ba: BAUser, newStatus: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Update BA status
                val updates = mutableMapOf<String, Any>("accountStatus" to newStatus)
                
                // Clear IMEI if status becomes Suspended
                if (newStatus.equals("Suspended", ignoreCase = true)) {
                    updates["deviceImei"] = ""
                }
                
                db.collection("users").document(ba.docId)
                    .update(updates).await()

                // Refresh data after successful update
                loadTeamLeaderInfoAndBAs()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                android.widget.Toast.makeText(
                    requireContext(),
                    "Failed to update status: ${e.message}",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Hides both content views so that neither a stale list nor the empty message shows while the
     * query runs.
     */
    private fun showLoadingState() {
        // Show loading spinner or message
        loadingContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyMessage.visibility = View.GONE
    }

    /**
     * Hides only the spinner; the caller chooses whether the list or the empty message becomes
     * visible.
     */
    private fun hideLoadingState() {
        loadingContainer.visibility = View.GONE
    }

    /**
     * Preferences are reread on every call, so a changed dealer code or van shop takes effect on
     * the next reload.
     */
    private fun loadTeamLeaderInfoAndBAs() {
        val context = requireContext()
        val securePrefs = com.example.virgin.security.SecurePreferencesManager(context)
        teamLeaderDealerCode = securePrefs.getDealerCode() ?: ""
        // The van shop is normalized before it is stored, and the query compares this stored value
        // for exact equality.
        teamLeaderVanShop = VanShopUtils.normalizeVanShop(securePrefs.getVanShop() ?: "")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val bas = loadBAs()
                adapter.submitList(bas)
                hideLoadingState()
                // An empty result and a failed query look the same here, because loadBAs turns any
                // query error into an empty list.
                if (bas.isEmpty()) {
                    emptyMessage.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyMessage.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                hideLoadingState()
                emptyMessage.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * All three filters are exact equality matches, so a BA whose stored vanShop differs in form
     * from the normalized value is not returned.
     */
    private suspend fun loadBAs(): List<BAUser> {
        return try {
            val result = db.collection("users")
                .whereEqualTo("role", "BA")
                .whereEqualTo("dealerCode", teamLeaderDealerCode)
                .whereEqualTo("vanShop", teamLeaderVanShop)
                .get()
                .await()
            result.documents.mapNotNull { doc ->
                val name = doc.getString("fullName") ?: return@mapNotNull null
                val idNumber = doc.getString("idNumber") ?: return@mapNotNull null
                val imei = doc.getString("deviceImei") ?: "-"
                val status = doc.getString("accountStatus") ?: "Active"
                val imeiUpdated = doc.getBoolean("imeiUpdated") ?: false
                val idGenerated = doc.getBoolean("idGenerated") ?: false
                val phoneNumber = doc.getString("phoneNumber") ?: ""
                val vanShop = doc.getString("vanShop") ?: ""
                val dealerCode = doc.getString("dealerCode") ?: ""
                BAUser(
                    doc.id,
                    name,
                    idNumber,
                    imei,
                    status,
                    imeiUpdated,
                    idGenerated,
                    phoneNumber,
                    vanShop,
                    dealerCode
                )
            }
        } catch (e: Exception) { emptyList() }
    }

    interface OnImeiEditListener {
        fun onImeiEdited()
    }
}
