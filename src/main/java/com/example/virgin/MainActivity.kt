/*
 * Routes the user at launch and shows nothing itself: onCreate schedules cache cleanup, reads the
 * login flag and role from SecurePreferencesManager, stores the role under last_known_role in the
 * plain app_prefs file, then starts the screen for that role and finishes.
 */
package com.example.virgin

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.utils.CacheScheduler

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Schedule automatic cache cleanup
        CacheScheduler.scheduleCacheCleanup(this)
        
        // Use secure preferences for role check
        val securePrefs = SecurePreferencesManager(this)
        val isLoggedIn = securePrefs.isLoggedIn()
        // A missing role becomes "BA" and every role is upper-cased, so "driver" matches DRIVER,
        // while "BA" falls to the else branch and opens MainTabActivity.
        val role = (securePrefs.getUserRole() ?: "BA").uppercase()
        
        // Check if role changed
        val appPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val lastKnownRole = appPrefs.getString("last_known_role", "")
        if (lastKnownRole?.isNotEmpty() == true && lastKnownRole != role) {
            // Update last known role
            appPrefs.edit().putString("last_known_role", role).apply()
        } else {
            // Update last known role
            appPrefs.edit().putString("last_known_role", role).apply()
        }
        
        // Logged-out users go to LoginActivity whatever role is stored.
        val intent = if (isLoggedIn) {
            when (role) {
                "DRIVER" -> Intent(this, DriverDashboardActivity::class.java)
                "TEAM_LEADER" -> Intent(this, TeamLeaderDashboardActivity::class.java)
                "MANAGER" -> Intent(this, ManagerDashboardActivity::class.java)
                else -> Intent(this, MainTabActivity::class.java)
            }
        } else {
            Intent(this, LoginActivity::class.java)
        }
        startActivity(intent)
        // Finishing removes this routing activity from the back stack, so Back from the started
        // screen does not return here.
        finish()
    }
}
