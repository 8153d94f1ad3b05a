/*
 * Fills the request-tracking view for the current user. It reads the user's id from shared
 * preferences, loads team leaders into the fragment, then asks startKeyRequestManager for that
 * user's requests. When they arrive, the loading view is replaced by either the request list or
 * the empty state. Each view change is guarded by isAdded and context checks, because results can
 * arrive after the fragment is detached.
 */
package com.example.virgin

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CancellationException

internal suspend fun StartKeyFragment.loadRequestTracking(
    loadingContainer: View,
    emptyContainer: View,
    requestsRecyclerView: RecyclerView
) {
    try {
        // Get current user ID
        val sharedPref = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // The id saved under "idNumber" decides whose requests are loaded.
        val currentUserId = sharedPref.getString("idNumber", "") ?: ""

        // Load eligible team leaders
        eligibleTeamLeaders = offlineManager.loadTeamLeaders()

        // Load this user's requests
        startKeyRequestManager.loadUserRequests(currentUserId,
            onSuccess = { userRequests ->
                if (isAdded && context != null) {
                    loadingContainer.visibility = View.GONE

                    if (userRequests.isNotEmpty()) {
                        requestsRecyclerView.visibility = View.VISIBLE
                        // A new adapter is built on each success. Photo taps open
                        // PhotoViewerActivity, and change requests go to
                        // showChangeTeamLeaderDialog.
                        val adapter = UserRequestsAdapter(userRequests, onPhotoClick = { photoUrl, photoTitle, phoneNumber ->
                            if (isAdded && context != null) {
                                // This is checked again because the tap can come long after
                                // loading, and requireContext throws once the fragment is
                                // detached.
                                val intent =
                                    Intent(requireContext(), PhotoViewerActivity::class.java).apply {
                                        putExtra("photo_url", photoUrl)
                                        putExtra("photo_title", photoTitle)
                                        putExtra("phone_number", phoneNumber)
                                    }
                                startActivity(intent)
                            }
                        }, onChangeTeamLeaderClick = { showChangeTeamLeaderDialog(it) })
                        requestsRecyclerView.adapter = adapter
                    } else {
                        // With no requests, the list is hidden and the empty state is shown.
                        requestsRecyclerView.visibility = View.GONE
                        emptyContainer.visibility = View.VISIBLE
                    }
                }
            },
            onFailure = { e ->
                if (isAdded && context != null) {
                    // On failure both the loading view and the list are hidden, and the empty
                    // state is left as it was.
                    loadingContainer.visibility = View.GONE
                    requestsRecyclerView.visibility = View.GONE
                }
            }
        )

    } catch (e: CancellationException) {
        // Cancelled; nothing to update
    } catch (e: Exception) {
        // Cancellation is caught first so that it does not reach this branch; any other exception
        // shows the empty state.
        if (isAdded && context != null) {
            loadingContainer.visibility = View.GONE
            emptyContainer.visibility = View.VISIBLE
        }
    }
}
