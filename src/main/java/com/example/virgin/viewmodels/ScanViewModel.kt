/*
 * Exposes SIM activation records and serial-scan outcomes to the UI through LiveData, backed by a
 * repository that initializeRepository must create before any load or scan call.
 * loadActivationHistory stores the chosen filter in currentFilter, then collects the repository's
 * record flow in viewModelScope, narrowing each emitted list before posting it. processScanResult
 * checks a scanned serial's format, then looks for an existing record, and always publishes a
 * ScanResult. The clear methods reset the scan and error values to null.
 */
package com.example.virgin.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.virgin.data.SimActivationRecord
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.utils.TimestampUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ScanViewModel : ViewModel() {

    /**
     * Reading this before initializeRepository throws UninitializedPropertyAccessException, which
     * the coroutines' catch blocks turn into an error or failed ScanResult.
     */
    private lateinit var repository: SimActivationRepository

    private val _scanResult = MutableLiveData<ScanResult?>()
    val scanResult: LiveData<ScanResult?> = _scanResult

    private val _activationHistory = MutableLiveData<List<SimActivationRecord>>()
    val activationHistory: LiveData<List<SimActivationRecord>> = _activationHistory

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Written only by loadActivationHistory, before loading starts, so it holds the requested
     * filter even if that load fails.
     */
    var currentFilter = FilterType.ALL
        private set

    fun initializeRepository(context: Context) {
        repository = SimActivationRepository(context)
    }

    enum class FilterType {
        TODAY,
        WEEK,
        ALL
    }

    fun loadActivationHistory(filter: FilterType = FilterType.ALL) {
        currentFilter = filter
        viewModelScope.launch {
            try {
                _isLoading.value = true
                when (filter) {
                    FilterType.TODAY -> loadTodayActivations()
                    FilterType.WEEK -> loadWeekActivations()
                    FilterType.ALL -> loadAllActivations()
                }
                // Reached only after the chosen load function returns, which happens once its flow
                // collection finishes.
                _isLoading.value = false
            } catch (e: Exception) {
                // Any exception from the repository or collection ends here, and isLoading is
                // reset on this path too.
                _error.value = "Failed to load activation history: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    private suspend fun loadTodayActivations() {
        val startOfDay = TimestampUtils.getStartOfToday()
        // collectLatest drops work on an older list when a newer one arrives, so only the newest
        // emission's matching records get posted.
        repository.getAllRecords().collectLatest { records ->
            val todayRecords = records.filter { TimestampUtils.isToday(it.timestamp) }
            _activationHistory.value = todayRecords
        }
    }

    private suspend fun loadWeekActivations() {
        val startOfWeek = TimestampUtils.getStartOfWeek()
        repository.getAllRecords().collectLatest { records ->
            val weekRecords = records.filter { it.timestamp >= startOfWeek }
            _activationHistory.value = weekRecords
        }
    }

    private suspend fun loadAllActivations() {
        repository.getAllRecords().collectLatest { records ->
            _activationHistory.value = records
        }
    }

    fun getFormattedDate(timestamp: Long): String {
        return TimestampUtils.formatDisplayDate(timestamp)
    }

    private fun getStartOfWeek(): Long {
        return TimestampUtils.getStartOfWeek()
    }

    fun processScanResult(serialNumber: String) {
        viewModelScope.launch {
            try {
                // Validate serial number format (20 digits)
                if (!serialNumber.matches(Regex("\\d{20}"))) {
                    _scanResult.value = ScanResult(false, "Invalid serial number format. Expected 20 digits.")
                    return@launch
                }

                // Check if serial number already exists
                val existingRecord = repository.getRecordBySerial(serialNumber)
                // A serial that already has a record counts as a duplicate and is rejected.
                if (existingRecord != null) {
                    _scanResult.value = ScanResult(false, "Serial number already activated")
                    return@launch
                }

                // Only this success case carries the serial number.
                _scanResult.value = ScanResult(true, "Serial number validated successfully", serialNumber)
            } catch (e: Exception) {
                _scanResult.value = ScanResult(false, "Error processing scan: ${e.message}")
            }
        }
    }

    fun clearScanResult() {
        // Setting null lets observers treat the previous result as consumed.
        _scanResult.value = null
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * serialNumber stays null on every failure.
     */
    data class ScanResult(
        val success: Boolean,
        val message: String,
        val serialNumber: String? = null
    )
}
