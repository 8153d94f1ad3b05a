package com.example.virgin.utils

import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Utility object for handling timestamp formatting consistently across the app
 */
object TimestampUtils {

    /**
     * Every format and calendar here uses this zone, so results do not change with the device's
     * time zone.
     */
    private val KENYA_TIMEZONE = TimeZone.getTimeZone("Africa/Nairobi")

    // Standardized date formats for the app
    private val ACTIVATION_DATE_FORMAT = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).apply {
        timeZone = KENYA_TIMEZONE
    }

    /**
     * Locale.getDefault() picks the month names for MMM, so the text varies with the device
     * language.
     */
    private val DISPLAY_DATE_FORMAT = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).apply {
        timeZone = KENYA_TIMEZONE
    }

    private val SHORT_DATE_FORMAT = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault()).apply {
        timeZone = KENYA_TIMEZONE
    }

    /**
     * yyyy-MM-dd strings sort lexically in date order, which suits their use as keys.
     */
    private val DAILY_STATS_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
        timeZone = KENYA_TIMEZONE
    }

    private val TIME_ONLY_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
        timeZone = KENYA_TIMEZONE
    }

    /**
     * Formats a timestamp for display
     * @param timestamp Long timestamp in milliseconds
     * @return Formatted date string (e.g., "07 Sep 2025, 10:06")
     */
    fun formatDisplayDate(timestamp: Long): String {
        return DISPLAY_DATE_FORMAT.format(Date(timestamp))
    }

    /**
     * Formats a timestamp for short display
     * @param timestamp Long timestamp in milliseconds
     * @return Short formatted date string (e.g., "Sep 07, 10:06")
     */
    fun formatShortDate(timestamp: Long): String {
        return SHORT_DATE_FORMAT.format(Date(timestamp))
    }

    /**
     * Formats a timestamp for activation date field
     * @param timestamp Long timestamp in milliseconds
     * @return Date string in dd.MM.yyyy format
     */
    fun formatActivationDate(timestamp: Long): String {
        return ACTIVATION_DATE_FORMAT.format(Date(timestamp))
    }

    /**
     * Formats a timestamp for daily statistics keys
     * @param timestamp Long timestamp in milliseconds
     * @return Date string in yyyy-MM-dd format
     */
    fun formatDailyStats(timestamp: Long): String {
        return DAILY_STATS_FORMAT.format(Date(timestamp))
    }

    /**
     * Formats a timestamp to show only time
     * @param timestamp Long timestamp in milliseconds
     * @return Time string in HH:mm format
     */
    fun formatTimeOnly(timestamp: Long): String {
        return TIME_ONLY_FORMAT.format(Date(timestamp))
    }

    /**
     * Gets the current timestamp in milliseconds
     * @return Current system time in milliseconds
     */
    fun getCurrentTimestamp(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Gets the current Firestore timestamp
     * @return Firestore Timestamp object
     */
    fun getCurrentFirestoreTimestamp(): Timestamp {
        return Timestamp.now()
    }

    /**
     * Checks if a timestamp is from today
     * @param timestamp Long timestamp in milliseconds
     * @return Boolean indicating if the timestamp is from today
     */
    fun isToday(timestamp: Long): Boolean {
        val calendar = Calendar.getInstance(KENYA_TIMEZONE)
        val todayStart = calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // 24 * 60 * 60 * 1000 = 86,400,000 fits in an Int and widens to Long when added. The range
        // is half-open, so the next midnight belongs to tomorrow.
        val todayEnd = todayStart + (24 * 60 * 60 * 1000) // Add 24 hours
        return timestamp >= todayStart && timestamp < todayEnd
    }

    /**
     * Checks if a timestamp is from this week (Monday to Sunday)
     * @param timestamp Long timestamp in milliseconds
     * @return Boolean indicating if the timestamp is from this week
     */
    fun isThisWeek(timestamp: Long): Boolean {
        // Only the lower bound is checked, so any later timestamp, including one in the future,
        // counts as this week.
        val weekStart = getStartOfWeek()
        return timestamp >= weekStart
    }

    /**
     * Checks if a timestamp is from this month
     * @param timestamp Long timestamp in milliseconds
     * @return Boolean indicating if the timestamp is from this month
     */
    fun isThisMonth(timestamp: Long): Boolean {
        // Only the lower bound is checked, so future timestamps also count as this month.
        val monthStart = getStartOfMonth()
        return timestamp >= monthStart
    }

    /**
     * Gets the start of today (midnight) in milliseconds
     * @return Timestamp representing start of today
     */
    fun getStartOfToday(): Long {
        // This is the same midnight that isToday uses as its start.
        val calendar = Calendar.getInstance(KENYA_TIMEZONE).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Gets the start of current week (Monday) in milliseconds
     * @return Timestamp representing start of week
     */
    fun getStartOfWeek(): Long {
        // add() carries across month and year, e.g. Wednesday 1 January moves back to Monday 30
        // December of the previous year.
        val calendar = Calendar.getInstance(KENYA_TIMEZONE)

        // Get the current day of the week (Sunday = 1, Monday = 2, ..., Saturday = 7).
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        // Calculate the number of days to subtract to get back to Monday.
        val daysToSubtract = when (dayOfWeek) {
            // On Thursday (DAY_OF_WEEK 5), 3 days are subtracted. On Sunday, 6 are subtracted, so
            // Sunday ends the week that began the previous Monday.
            Calendar.SUNDAY -> 6
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            else -> 0
        }

        // Set the calendar to the start of the week (Monday).
        calendar.add(Calendar.DAY_OF_YEAR, -daysToSubtract)

        // Set the time to the very beginning of the day (midnight).
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Gets the start of current month in milliseconds
     * @return Timestamp representing start of month
     */
    fun getStartOfMonth(): Long {
        // Setting DAY_OF_MONTH to 1 keeps the current month and year, giving midnight on the 1st
        // in Nairobi time.
        val calendar = Calendar.getInstance(KENYA_TIMEZONE).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }
}
