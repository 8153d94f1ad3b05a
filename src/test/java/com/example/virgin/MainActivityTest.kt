package com.example.virgin

import android.app.AlarmManager
import android.content.Context
import com.example.virgin.security.SecurePreferencesManager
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

    private fun launchedFrom(role: String?, loggedIn: Boolean): String {
        val app = RuntimeEnvironment.getApplication()
        val prefs = SecurePreferencesManager(app)
        prefs.saveLoginState(loggedIn)
        role?.let { prefs.saveUserRole(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        return shadowOf(app).nextStartedActivity.component!!.className.substringAfterLast('.')
    }

    @Test
    fun routesByLoginStateAndRoleAndSchedulesCleanup() {
        Phone.boot(seed = false)
        assertEquals("LoginActivity", launchedFrom("DRIVER", loggedIn = false))
        assertEquals("DriverDashboardActivity", launchedFrom("DRIVER", loggedIn = true))
        assertEquals("TeamLeaderDashboardActivity", launchedFrom("team_leader", loggedIn = true))
        assertEquals("ManagerDashboardActivity", launchedFrom("MANAGER", loggedIn = true))
        assertEquals("MainTabActivity", launchedFrom("BA", loggedIn = true))
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)
    }
}
