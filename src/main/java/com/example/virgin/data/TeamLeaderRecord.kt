package com.example.virgin.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for Team Leaders persistent storage.
 */
@Entity(tableName = "team_leaders")
data class TeamLeaderRecord(
    @PrimaryKey
    val id: String,
    val name: String,
    val phone: String,
    val pendingRequests: Int,
    val vanShop: String = "", // Van shop name
    val lastUpdated: Long = System.currentTimeMillis()
)
