package com.example.virgin.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.virgin.data.SimActivationRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * ViewModel for the Dashboard fragment.
 */
class DashboardViewModel : ViewModel() {

    /**
     * Set by initializeRepository. A refresh before that throws inside the coroutine, and the
     * catch reports it as an error.
     */
    private lateinit var repository: SimActivationRepository

    // Data stats for the dashboard
    data class DashboardStats(
        val todayActivations: Int = 0,
        val pendingActivations: Int = 0,
        val monthActivations: Int = 0,
        val monthRanking: String = "",
        val storageUsed: String = "",
        val storageTotal: String = ""
    )

    // User info data class
    data class UserInfo(
        val fullName: String = "",
        val dealerCode: String = "",
        val accountStatus: String = "",
        val lastLogin: String = ""
    )

    // Dashboard stats LiveData
    private val _dashboardStats = MutableLiveData<DashboardStats>()
    val dashboardStats: LiveData<DashboardStats> = _dashboardStats

    // User info LiveData
    private val _userInfo = MutableLiveData<UserInfo>()
    val userInfo: LiveData<UserInfo> = _userInfo

    // Loading state
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    // Error state
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    // Timestamps for cache management
    private var lastUpdated = 0L
    private var lastUserInfoUpdated = 0L

    // Data is considered stale after 5 minutes
    private val STALE_THRESHOLD = 5 * 60 * 1000L

    /**
     * Initialize the repository with the given context
     */
    fun initializeRepository(context: Context) {
        repository = SimActivationRepository(context)
    }

    /**
     * Calculate timestamp for the start of the current month
     */
    private fun getStartOfMonth(): Long {
        // Uses the device time zone. The result is midnight on the 1st of the current month, local
        // time.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Refresh the dashboard data from the repository.
     * Only loads data if the cached data is stale or force is true.
     */
    fun refreshDashboardData(
        context: Context,
        force: Boolean = false,
        offline: Boolean = false
    ) {
        // viewModelScope runs on the main thread, which allows the direct .value assignments.
        viewModelScope.launch {
            try {
                _isLoading.value = true

                // Check if we should use cached data
                if (!force && !isDataStale() && _dashboardStats.value != null) {
                    _isLoading.value = false
                    return@launch
                }

                // Set temporary loading values
                _dashboardStats.value = DashboardStats(-1, -1, -1)

                // Get real data from repository
                val todayCount = repository.getTodayCount().first()
                val pendingCount = repository.getPendingCount().first()
                val monthCount = repository.getMonthlyCount(getStartOfMonth()).first()

                // Update with real data
                _dashboardStats.value = DashboardStats(
                    todayActivations = todayCount,
                    pendingActivations = pendingCount,
                    monthActivations = monthCount
                )

                // Update timestamp
                lastUpdated = System.currentTimeMillis()
                _isLoading.value = false
            } catch (e: Exception) {
                _error.value = "Failed to load dashboard data: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    /**
     * Refresh user info from shared preferences.
     * Only refreshes if cached data is stale or force is true.
     */
    fun refreshUserInfo(
        context: Context,
        force: Boolean = false,
        offline: Boolean = false
    ) {
        viewModelScope.launch {
            try {
                // Check if we should use cached data
                if (!force && !isUserInfoStale() && _userInfo.value != null) {
                    return@launch
                }

                // Get user info from preferences
                val sharedPrefs = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE)

                val fullName = sharedPrefs.getString("fullName", "") ?: ""
                val dealerCode = sharedPrefs.getString("dealerCode", "") ?: ""
                // A missing or null accountStatus is shown as "Active", while the other fields
                // fall back to empty strings.
                val accountStatus = sharedPrefs.getString("accountStatus", "Active") ?: "Active"
                val lastLogin = sharedPrefs.getString("lastLogin", "") ?: ""

                // Update the LiveData
                _userInfo.value = UserInfo(
                    fullName = fullName,
                    dealerCode = dealerCode,
                    accountStatus = accountStatus,
                    lastLogin = lastLogin
                )

                // Update timestamp
                lastUserInfoUpdated = System.currentTimeMillis()
            } catch (e: Exception) {
                _error.value = "Failed to load user info: ${e.message}"
            }
        }
    }

    /**
     * Check if dashboard data is stale.
     */
    fun isDataStale(): Boolean {
        // The comparison is strict, so data exactly 300,000 ms old still counts as fresh.
        return System.currentTimeMillis() - lastUpdated > STALE_THRESHOLD
    }

    /**
     * Check if user info is stale.
     */
    fun isUserInfoStale(): Boolean {
        return System.currentTimeMillis() - lastUserInfoUpdated > STALE_THRESHOLD
    }

    /**
     * Clear error state.
     */
    fun clearError() {
        _error.value = null
    }
}
