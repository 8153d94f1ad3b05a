/*
 * Reads team leader records from the users collection in Firestore through suspend calls, turning
 * failures into null or an empty list instead of exceptions. loadTeamLeaders first asks for active
 * TEAM_LEADER and DRIVER users with a granted start key. Only when that query matches nothing does
 * it fall back to every TEAM_LEADER user regardless of start key or account status. Unlike the
 * callback version in StartKeyRequestManager, these records also carry vanShop.
 */
package com.example.virgin.managers

import com.example.virgin.data.TeamLeader
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class TeamLeaderManager(private val db: FirebaseFirestore) {
    
    // Get team leader by ID
    suspend fun getTeamLeaderById(userId: String): TeamLeader? {
        return try {
            val doc = db.collection("users").document(userId).get().await()
            // The role is not checked, so any existing user document is returned as a TeamLeader.
            if (doc.exists()) {
                TeamLeader(
                    id = doc.id,
                    name = doc.getString("fullName") ?: "",
                    phone = doc.getString("phoneNumber") ?: "",
                    vanShop = doc.getString("vanShop") ?: ""
                )
            } else null
        } catch (e: Exception) {
            // Both a missing document and a failed read give null, so callers cannot tell them
            // apart.
            null
        }
    }
    
    // Load team leaders from Firestore
    suspend fun loadTeamLeaders(): List<TeamLeader> {
        return try {
            // Primary query
            val querySnapshot = db.collection("users")
                .whereIn("role", listOf("TEAM_LEADER", "DRIVER"))
                .whereEqualTo("startkey", "Granted")
                .whereEqualTo("accountStatus", "Active")
                .get()
                .await()
            
            // The fallback runs only when the query returns no documents. A query error skips the
            // fallback and lands in the outer catch instead.
            if (!querySnapshot.isEmpty) {
                querySnapshot.documents.mapNotNull { document ->
                    try {
                        // The try block is per document, so if getString throws on a field of the
                        // wrong type, only that entry is dropped and the rest of the list
                        // survives.
                        val role = document.getString("role") ?: ""
                        // Exclude MANAGERS
                        if (role == "MANAGER") return@mapNotNull null
                        
                        TeamLeader(
                            id = document.id,
                            name = document.getString("fullName") ?: "",
                            phone = document.getString("phoneNumber") ?: "",
                            vanShop = document.getString("vanShop") ?: ""
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
            } else {
                // Fallback: try without the startkey and accountStatus filters
                val fallbackQuerySnapshot = db.collection("users")
                    .whereEqualTo("role", "TEAM_LEADER")
                    .get()
                    .await()
                
                // This query drops the startkey and accountStatus filters and matches TEAM_LEADER
                // only, so drivers are never included here.
                fallbackQuerySnapshot.documents.mapNotNull { document ->
                    try {
                        TeamLeader(
                            id = document.id,
                            name = document.getString("fullName") ?: "",
                            phone = document.getString("phoneNumber") ?: "",
                            vanShop = document.getString("vanShop") ?: ""
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from either query gives the same empty list as finding no matches.
            emptyList()
        }
    }
}
