/*
 * Room access to team_leaders. Callers can read every row, insert a list with rows of an existing
 * key replaced, or clear the table.
 */
package com.example.virgin.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TeamLeaderDao {

    @Query("SELECT * FROM team_leaders")
    suspend fun getAllTeamLeaders(): List<TeamLeaderRecord>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTeamLeaders(teamLeaders: List<TeamLeaderRecord>)

    @Query("DELETE FROM team_leaders")
    suspend fun deleteAllTeamLeaders()
}
