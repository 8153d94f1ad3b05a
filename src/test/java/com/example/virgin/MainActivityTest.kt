/*
 * Checks that MainActivity only routes. It finishes and launches either login or the dashboard for
 * the saved role, and it sets one alarm whose service prunes the firestore_cache preferences.
 */
package com.example.virgin

import android.app.AlarmManager
import android.content.Context
import com.example.virgin.data.FirestoreCacheManager
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.service.CacheCleanupService
import com.example.virgin.start.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Saves the login state and role, launches MainActivity (which must finish), and returns the
     * simple name of the activity it started.
     */
    private fun launchedFrom(role: String?, loggedIn: Boolean): String {
        val app = RuntimeEnvironment.getApplication()
        val prefs = SecurePreferencesManager(app)
        prefs.saveLoginState(loggedIn)
        // A null role leaves any saved role in place.
        role?.let { prefs.saveUserRole(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        return shadowOf(app).nextStartedActivity.component!!.className.substringAfterLast('.')
    }

    @Test
    fun routesByLoginStateAndRoleAndSchedulesCleanup() {
        // Boots with seed off; routing reads only the saved session.
        Phone.boot(seed = false)
        assertEquals("LoginActivity", launchedFrom("DRIVER", loggedIn = false))
        assertEquals("DriverDashboardActivity", launchedFrom("DRIVER", loggedIn = true))
        // The lowercase team_leader role still routes to the team leader dashboard.
        assertEquals("TeamLeaderDashboardActivity", launchedFrom("team_leader", loggedIn = true))
        assertEquals("ManagerDashboardActivity", launchedFrom("MANAGER", loggedIn = true))
        assertEquals("MainTabActivity", launchedFrom("BA", loggedIn = true))
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Five launches leave exactly one scheduled alarm.
        val alarm = shadowOf(alarms).scheduledAlarms.single()

        // the alarm's service drops the expired cache entries, keeps the live one, and stops
        val cache = RuntimeEnvironment.getApplication().getSharedPreferences("firestore_cache", Context.MODE_PRIVATE)
        FirestoreCacheManager(RuntimeEnvironment.getApplication()).cacheSimActivations("KCR 153U", 4)
        // Adds an entry that expired at 1 ms and one that is not JSON, beside the live entry just
        // cached.
        cache.edit().putString("sim_activations_OLD", "{\"expiresAt\":1,\"data\":2}").putString("bad", "x").commit()
        val service = Robolectric.buildService(CacheCleanupService::class.java, shadowOf(alarm.operation).savedIntent)
            .create().startCommand(0, 1).get()
        // it stops itself only once the cleanup is done
        repeat(100) { if (!shadowOf(service).isStoppedBySelf) Thread.sleep(20) }
        // Only the live activation cache entry is left.
        assertEquals(setOf("sim_activations_KCR 153U"), cache.all.keys)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
