/*
 * Keeps start-key requests and the team-leader list in a local Room database so the app works
 * offline, and pushes requests to the Firestore `start_key_requests` collection when a network
 * probe succeeds. A submitted request is always written locally first with `isSynced = false`. It
 * is flagged synced only after Firestore accepts it, so `syncOfflineRequests` or
 * `forceSyncPendingRequests` can upload whatever is left later. Team leaders come from a local
 * cache while it is under 15 minutes old, otherwise from a Firestore query that refills the cache.
 * Every network decision goes through `isNetworkAvailable`, which adds a real HTTP probe to the
 * system's capability flags.
 */
package com.example.virgin.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.example.virgin.data.AppDatabase
import com.example.virgin.data.StartKeyRequest
import com.example.virgin.data.StartKeyRequestRecord
import com.example.virgin.data.TeamLeader
import com.example.virgin.data.TeamLeaderRecord
import com.example.virgin.data.UserRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Needs a Context both to open the database and to reach the connectivity service. Every public
 * method is `suspend` because it reaches Room, Firestore or the network probe.
 */
class OfflineManager(private val context: Context) {
    /**
     * Internal rather than private, so other classes in the same module can reach the same
     * database instance directly.
     */
    internal val db = AppDatabase.getDatabase(context)
    private val firestore = FirebaseFirestore.getInstance()
    private val gson = Gson()

    companion object {
        private const val TAG = "OfflineManager"
        private const val CACHE_DURATION = 30 * 60 * 1000L // 30 minutes
    }

    // Save request to local database
    suspend fun saveStartKeyRequestOffline(request: StartKeyRequest): Boolean {
        // Any exception from the insert becomes `false`, which `submitStartKeyRequest` treats as
        // the only hard failure.
        return try {
            // createdAt records the local save time, not the time of a successful sync.
            val requestRecord = StartKeyRequestRecord(
                requestId = request.requestId,
                customerName = request.customerName,
                customerId = request.customerId,
                customerDob = request.customerDob,
                phoneNumber = request.phoneNumber,
                photoUrl = request.photoUrl,
                teamLeaderId = request.teamLeaderId,
                teamLeaderName = request.teamLeaderName,
                status = request.status,
                submittedAt = request.submittedAt,
                submittedBy = request.submittedBy,
                submittedByPhone = request.submittedByPhone,
                dealerCode = request.dealerCode,
                dealerName = request.dealerName,
                isSynced = false, // Mark as not synced initially
                createdAt = System.currentTimeMillis(),
                simSerial = request.simSerial,
                failureReason = request.failureReason
            )

            // The record keeps the `requestId` that Firestore later uses as its document id, so
            // local and remote copies share one key.
            db.startKeyRequestDao().insertRequest(requestRecord)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Submit start key request - ALWAYS save locally first, then try to sync
    suspend fun submitStartKeyRequest(
        customerName: String,
        customerId: String,
        customerDob: String,
        phoneNumber: String,
        selectedTeamLeader: TeamLeader,
        currentUserId: String,
        currentUserPhone: String,
        dealerCode: String,
        dealerName: String,
        photoUrl: String? = null,
        requestId: String? = null,
        simSerial: String? = null
    ): Boolean {
        // Generate requestId if not provided
        val finalRequestId = requestId ?: generateRandomString(8)

        // Inputs are trimmed and status is forced to "Pending", so the same normalized object is
        // both stored locally and sent to Firestore.
        val request = StartKeyRequest(
            requestId = finalRequestId,
            customerName = customerName.trim(),
            customerId = customerId.trim(),
            customerDob = customerDob.trim(),
            phoneNumber = phoneNumber.trim(),
            photoUrl = photoUrl,
            teamLeaderId = selectedTeamLeader.id,
            teamLeaderName = selectedTeamLeader.name,
            status = "Pending",
            submittedAt = System.currentTimeMillis(),
            submittedBy = currentUserId,
            submittedByPhone = currentUserPhone,
            dealerCode = dealerCode,
            dealerName = dealerName,
            simSerial = simSerial,
            failureReason = null
        )

        // ALWAYS save locally first
        val localSaveSuccess = saveStartKeyRequestOffline(request)
        // Nothing is sent remotely unless the local copy exists. This keeps each uploaded request
        // backed by a local row that can be marked synced.
        if (!localSaveSuccess) {
            return false
        }

        // Then try to save to Firebase if connected
        val hasInternet = isNetworkAvailable()
        // The check may cost up to two 1.5-second HTTP timeouts before the upload is even tried.
        if (hasInternet) {
            return try {
                // `set` on a fixed document id overwrites rather than duplicates. A later resync
                // of the same request rewrites the same Firestore document.
                firestore.collection("start_key_requests")
                    .document(finalRequestId)
                    .set(request)
                    .await()

                // Mark as synced
                db.startKeyRequestDao().markAsSynced(finalRequestId)
                Log.d(TAG, "Start key request synced successfully: $finalRequestId")
                // The row is flagged only after `await()` returns, so a crash before this line
                // leaves it eligible for the next sync pass.
                true
            } catch (e: Exception) {
                // Local save already successful, will sync later
                Log.e(TAG, "Failed to sync start key request: $finalRequestId", e)
                // A remote failure still returns true. The caller cannot tell a synced request
                // from one waiting locally, except through `isSynced` in the database.
                true
            }
        } else {
            Log.d(TAG, "No network available, request saved locally: $finalRequestId")
            // The row keeps `isSynced = false` and is picked up later by `getUnsyncedRequests`.
            return true // Already saved locally
        }
    }

    // Load and cache team leaders for offline use
    suspend fun loadTeamLeaders(): List<TeamLeader> {
        // Freshness is judged from the first cached row's `lastUpdated`. `cacheTeamLeaders` stamps
        // all rows in one pass, so that row stands for the whole batch.
        try {
            // Try to get from local cache first
            val cachedLeaders = db.teamLeaderDao().getAllTeamLeaders()

            // With an empty cache, `lastUpdate` is 0 and the age equals the current epoch time,
            // far over 15 minutes. An empty cache therefore always falls through to the network.
            val lastUpdate =
                if (cachedLeaders.isNotEmpty()) cachedLeaders.first().lastUpdated else 0L
            // Cached team leaders are considered fresh for 15 minutes
            val isCacheValid = System.currentTimeMillis() - lastUpdate < 15 * 60 * 1000L

            // Example: rows stamped 10 minutes ago are returned as they are. At 20 minutes old
            // they trigger a refetch if the network probe succeeds.
            if (cachedLeaders.isNotEmpty() && isCacheValid) {
                return cachedLeaders.map { record ->
                    TeamLeader(
                        id = record.id,
                        name = record.name,
                        phone = record.phone,
                        pendingRequests = record.pendingRequests,
                        vanShop = record.vanShop
                    )
                }
            }

            // Try to fetch from Firebase if connected
            if (isNetworkAvailable()) {
                // If this query throws, control jumps to the outer catch, which serves the
                // possibly stale cache instead.
                return fetchAndCacheTeamLeaders()
            } else {
                // Offline, the stale cache is returned rather than nothing, and it may be an empty
                // list.
                return cachedLeaders.map { record ->
                    TeamLeader(
                        id = record.id,
                        name = record.name,
                        phone = record.phone,
                        pendingRequests = record.pendingRequests,
                        vanShop = record.vanShop
                    )
                }
            }
        } catch (e: Exception) {
            // Reached when either the first cache read or the Firestore fetch fails. The cache is
            // simply read again.
            try {
                val fallbackLeaders = db.teamLeaderDao().getAllTeamLeaders()
                return fallbackLeaders.map { record ->
                    TeamLeader(
                        id = record.id,
                        name = record.name,
                        phone = record.phone,
                        pendingRequests = record.pendingRequests,
                        vanShop = record.vanShop
                    )
                }
            } catch (fallbackException: Exception) {
                // Only when the database itself cannot be read does the caller get an empty list.
                return emptyList()
            }
        }
    }

    /**
     * Returns at most 50 active users whose role is TEAM_LEADER or DRIVER and whose `startkey` is
     * "Granted". The result replaces the whole local cache.
     */
    private suspend fun fetchAndCacheTeamLeaders(): List<TeamLeader> {
        // Failures here are not caught locally. They propagate to `loadTeamLeaders`.
        val result = firestore.collection("users")
            .whereIn("role", listOf("TEAM_LEADER", "DRIVER"))
            .whereEqualTo("startkey", "Granted")
            .whereEqualTo("accountStatus", "Active")
            .limit(50)
            .get()
            .await()

        // Missing string fields become empty strings. `pendingRequests` is always 0 here, because
        // the query does not count requests.
        val teamLeaders = result.documents.mapNotNull { doc ->
            val role = doc.getString("role") ?: ""
            // Documents whose role is "MANAGER" are dropped through `mapNotNull` returning null.
            if (role != "MANAGER") {
                TeamLeader(
                    id = doc.id,
                    name = doc.getString("fullName") ?: "",
                    phone = doc.getString("phoneNumber") ?: "",
                    pendingRequests = 0,
                    vanShop = doc.getString("vanShop") ?: ""
                )
            } else null
        }

        // Cache to local database
        cacheTeamLeaders(teamLeaders)
        return teamLeaders
    }

    /**
     * Replaces the cached list as a whole. Delete runs before insert, so leaders no longer
     * returned by Firestore do not linger in the cache.
     */
    private suspend fun cacheTeamLeaders(teamLeaders: List<TeamLeader>) {
        // Errors are swallowed, so the caller still returns the freshly fetched list even when
        // caching fails.
        try {
            // Clear existing cache
            db.teamLeaderDao().deleteAllTeamLeaders()

            // Insert new data
            val records = teamLeaders.map { leader ->
                TeamLeaderRecord(
                    id = leader.id,
                    name = leader.name,
                    phone = leader.phone,
                    pendingRequests = leader.pendingRequests,
                    vanShop = leader.vanShop,
                    lastUpdated = System.currentTimeMillis()
                )
            }

            // Every record gets the same timestamp taken during this mapping, which the freshness
            // check in `loadTeamLeaders` relies on.
            db.teamLeaderDao().insertTeamLeaders(records)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads only the local database and never Firestore. Statuses shown are therefore whatever was
     * stored locally, and any change made remotely is not reflected here.
     */
    suspend fun loadUserRequests(userId: String): List<UserRequest> {
        return try {
            // Returns rows of this user whether synced or not. Dealer, SIM serial and failure
            // reason are not carried into `UserRequest`.
            val localRequests = db.startKeyRequestDao().getRequestsByUser(userId)

            localRequests.map { record ->
                UserRequest(
                    requestId = record.requestId,
                    customerName = record.customerName,
                    customerId = record.customerId,
                    customerDob = record.customerDob,
                    phoneNumber = record.phoneNumber,
                    photoUrl = record.photoUrl,
                    teamLeaderId = record.teamLeaderId,
                    teamLeaderName = record.teamLeaderName,
                    status = record.status,
                    submittedAt = record.submittedAt,
                    submittedBy = record.submittedBy,
                    submittedByPhone = record.submittedByPhone
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Returns true only if at least one request uploaded. It returns false when offline, when
     * nothing is pending, or when every upload failed.
     */
    suspend fun syncOfflineRequests(): Boolean {
        val isConnected = isNetworkAvailable()
        // Returning early avoids reading the database when no upload could succeed.
        if (!isConnected) {
            return false
        }

        return try {
            // The list is read once at the start. Requests saved during the loop wait for the next
            // call.
            val unsyncedRequests = db.startKeyRequestDao().getUnsyncedRequests()
            var syncedCount = 0

            // Each request has its own try, so one failure does not stop the rest. Example: 3
            // pending with 1 failing gives `syncedCount` 2 and a result of true, and the failed
            // one stays unsynced.
            for (request in unsyncedRequests) {
                try {
                    // Convert record back to model for Firebase
                    val model = StartKeyRequest(
                        requestId = request.requestId,
                        customerName = request.customerName,
                        customerId = request.customerId,
                        customerDob = request.customerDob,
                        phoneNumber = request.phoneNumber,
                        photoUrl = request.photoUrl,
                        teamLeaderId = request.teamLeaderId,
                        teamLeaderName = request.teamLeaderName,
                        status = request.status,
                        submittedAt = request.submittedAt,
                        submittedBy = request.submittedBy,
                        submittedByPhone = request.submittedByPhone,
                        dealerCode = request.dealerCode,
                        dealerName = request.dealerName,
                        simSerial = request.simSerial,
                        failureReason = request.failureReason
                    )

                    // Save to Firebase
                    firestore.collection("start_key_requests")
                        .document(request.requestId)
                        .set(model)
                        .await()

                    // Mark as synced in local database
                    db.startKeyRequestDao().markAsSynced(request.requestId)
                    // Counted only after both the Firestore write and the local flag succeed.
                    syncedCount++
                } catch (e: Exception) {
                    // Continue with next request
                }
            }

            // A false result does not mean data was lost. Unsynced rows stay in the database for a
            // later attempt.
            syncedCount > 0
        } catch (e: Exception) {
            false
        }
    }

    // Force sync pending requests
    suspend fun forceSyncPendingRequests(): Boolean {
        // Follows the same logic as `syncOfflineRequests`, but logs each outcome and the totals.
        if (!isNetworkAvailable()) {
            Log.d(TAG, "No network available for force sync")
            return false
        }

        // The outer catch covers only the query of unsynced rows. Per-request failures are logged
        // inside the loop.
        return try {
            val unsyncedRequests = db.startKeyRequestDao().getUnsyncedRequests()
            Log.d(TAG, "Found ${unsyncedRequests.size} unsynced requests")
            var syncedCount = 0

            for (request in unsyncedRequests) {
                try {
                    val model = StartKeyRequest(
                        requestId = request.requestId,
                        customerName = request.customerName,
                        customerId = request.customerId,
                        customerDob = request.customerDob,
                        phoneNumber = request.phoneNumber,
                        photoUrl = request.photoUrl,
                        teamLeaderId = request.teamLeaderId,
                        teamLeaderName = request.teamLeaderName,
                        status = request.status,
                        submittedAt = request.submittedAt,
                        submittedBy = request.submittedBy,
                        submittedByPhone = request.submittedByPhone,
                        dealerCode = request.dealerCode,
                        dealerName = request.dealerName,
                        simSerial = request.simSerial,
                        failureReason = request.failureReason
                    )

                    firestore.collection("start_key_requests")
                        .document(request.requestId)
                        .set(model)
                        .await()

                    db.startKeyRequestDao().markAsSynced(request.requestId)
                    syncedCount++
                    Log.d(TAG, "Force synced request: ${request.requestId}")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to force sync request: ${request.requestId}", e)
                }
            }

            Log.d(TAG, "Force sync completed: $syncedCount of ${unsyncedRequests.size} requests synced")
            // Example: 0 of 0 synced returns false, the same as a total failure, so callers should
            // check the log or the database to tell these apart.
            syncedCount > 0
        } catch (e: Exception) {
            Log.e(TAG, "Force sync failed", e)
            false
        }
    }

    /**
     * Draws from 36 uppercase letters and digits. `submitStartKeyRequest` asks for length 8,
     * giving 36^8 possible ids.
     */
    private fun generateRandomString(length: Int): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        // Uses `chars.random()`, Kotlin's default random source, with no check against existing
        // ids.
        return (1..length)
            .map { chars.random() }
            .joinToString("")
    }

    /**
     * Requires both an active network with INTERNET and VALIDATED capabilities and a successful
     * HTTP probe. Any missing piece yields false.
     */
    suspend fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, such as airplane mode, returns false without any HTTP attempt.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        // First check network capabilities
        val hasInternetCapability = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val hasValidationCapability = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // A network without validation, such as one behind a captive portal, is rejected here
        // before the probe runs.
        return if (hasInternetCapability && hasValidationCapability) {
            // Confirm with an actual HTTP request
            hasActiveInternetConnection()
        } else {
            false
        }
    }

    /**
     * Runs on the IO dispatcher because HttpURLConnection blocks. Any exception, including a
     * timeout, is reported as no connection.
     */
    suspend fun hasActiveInternetConnection(): Boolean {
        // The try block's last expression becomes the result of `withContext`.
        return withContext(Dispatchers.IO) {
            var urlConnection: HttpURLConnection? = null
            try {
                // Use Google's 204 no-content endpoint - designed for connectivity checks
                val url = URL("https://clients3.google.com/generate_204")
                urlConnection = url.openConnection() as HttpURLConnection

                // Configure connection
                urlConnection.setRequestProperty("User-Agent", "Android")
                urlConnection.setRequestProperty("Connection", "close")
                // Connect and read have separate 1.5-second limits, so a slow response can take
                // about 3 seconds in total.
                urlConnection.connectTimeout = 1500 // 1.5 seconds
                urlConnection.readTimeout = 1500

                urlConnection.connect()

                // 204 No Content is the expected successful response
                val responseCode = urlConnection.responseCode
                // HttpURLConnection returns -1 when the length header is absent, so such a reply
                // fails the check below.
                val contentLength = urlConnection.contentLength

                // A redirect or a 200 page with a body, as an intercepting portal might send, does
                // not count as online.
                responseCode == 204 && contentLength == 0
            } catch (e: Exception) {
                false
            } finally {
                // Runs on success and on failure alike, so the socket is released even after a
                // timeout.
                urlConnection?.disconnect()
            }
        }
    }

    // Delete local data older than one week
    suspend fun cleanupOldData() {
        // Errors are swallowed, so a failed cleanup only leaves old rows in place.
        try {
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before now is the cutoff passed to both
            // deletes.
            val oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
            db.startKeyRequestDao().deleteOldRequests(oneWeekAgo)
            // Uses a separate DAO from the start-key table, and the same cutoff is applied to it.
            db.offlineRequestDao().deleteOldSyncedRequests(oneWeekAgo)
        } catch (e: Exception) {
        }
    }
}
