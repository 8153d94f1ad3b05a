/*
 * Keeps short-lived copies of Firestore results in SharedPreferences so that repeated dashboard
 * reads can skip the network. Each getter first tries get(), which returns an entry only while its
 * expiry is still ahead. On a miss it queries Firestore, or SerialValidationService for stock, and
 * stores the answer through put() with a lifetime chosen for that kind of data. Keys join the kind
 * with the user, team leader, van/shop or serial. getUserStats and getTeamData turn read failures
 * into null, while getUserActivations, getSimStockData and the quality lookups let exceptions
 * reach the caller.
 */
package com.example.virgin.data

import android.content.Context
import com.example.virgin.service.SerialValidationService
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.util.Calendar
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

/**
 * Caches Firestore reads in SharedPreferences "firestore_cache". Each entry is a JSON object
 * holding its expiry time ("expiresAt", ms) and its "data"; an expired entry reads as missing and
 * clearExpiredCache removes it.
 */
class FirestoreCacheManager(private val context: Context) {

    data class UserStatsCache(val today: Int, val week: Int, val month: Int)
    data class TeamDataCache(val baIds: List<String>)
    data class SimActivationsCache(val todayCount: Int)
    data class QualityStatusCache(val qualityProcessed: Boolean?, val reviewStatus: String?)

    companion object {
        private const val PREFS_NAME = "firestore_cache"
        /**
         * Lifetimes are in milliseconds; 5 * 60 * 1000 is 300,000 ms, or five minutes. SIM
         * activation counts also use USER_STATS_TTL, so ACTIVATIONS_TTL applies only to
         * getUserActivations.
         */
        private const val USER_STATS_TTL = 5 * 60 * 1000L
        private const val ACTIVATIONS_TTL = 10 * 60 * 1000L
        private const val TEAM_DATA_TTL = 30 * 60 * 1000L
        private const val QUALITY_TTL = 30 * 60 * 1000L
        private const val SIM_STOCK_TTL = 60 * 60 * 1000L
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val db = FirebaseFirestore.getInstance()

    /**
     * The payload goes under "data" as whatever JSON value it is (object, array, int or boolean),
     * so each reader must use the matching getter. apply() updates the in-memory prefs at once and
     * writes to disk in the background.
     */
    private fun put(key: String, data: Any, ttl: Long) {
        val entry = JSONObject().put("expiresAt", System.currentTimeMillis() + ttl).put("data", data)
        prefs.edit().putString(key, entry.toString()).apply()
    }

    private fun get(key: String): JSONObject? {
        val entry = try {
            // A missing key returns null before any parsing, and text that isn't valid JSON falls
            // to the catch.
            JSONObject(prefs.getString(key, null) ?: return null)
        } catch (e: Exception) {
            null
        }
        // optLong yields 0 when expiresAt is absent, so such an entry counts as expired. Expired
        // and unreadable entries are deleted on read. For example, an entry written at time t with
        // USER_STATS_TTL is valid until t + 300,000.
        if (entry == null || entry.optLong("expiresAt") < System.currentTimeMillis()) {
            clearCache(key)
            return null
        }
        return entry
    }

    fun clearCache(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun clearUserCache(userId: String) {
        val editor = prefs.edit().remove("user_stats_$userId")
        // Activation entries carry the limit in their key, so this removes them by prefix, for
        // every limit the user was cached with.
        prefs.all.keys.filter { it.startsWith("user_activations_${userId}_") }.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Removes every entry whose expiry has passed, and any that can't be read.
     */
    fun clearExpiredCache(): Int {
        val now = System.currentTimeMillis()
        val expired = prefs.all.filter { (_, value) ->
            try {
                // A value that isn't a String makes the cast throw, so it is counted as expired
                // and removed as well. The result is the number of keys removed.
                JSONObject(value as String).optLong("expiresAt") < now
            } catch (e: Exception) {
                true
            }
        }.keys
        val editor = prefs.edit()
        expired.forEach { editor.remove(it) }
        editor.apply()
        return expired.size
    }

    /**
     * Today's, this week's (from Monday) and this month's scans of the user in scan_activations.
     * Null when there is no user or Firestore can't be read.
     */
    suspend fun getUserStats(userId: String): UserStatsCache? {
        // An empty id returns null without touching the cache or Firestore.
        if (userId.isEmpty()) return null
        val key = "user_stats_$userId"
        get(key)?.getJSONObject("data")?.let {
            // Cache hit: the three counts are rebuilt from the stored JSON object.
            return UserStatsCache(it.getInt("today"), it.getInt("week"), it.getInt("month"))
        }
        return try {
            val today = startOfDay(Calendar.getInstance())
            val week = startOfDay(Calendar.getInstance().apply {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so (d + 5) % 7 is the number
                // of days since Monday. Monday (2) gives 0, Wednesday (4) gives 2 and Sunday (1)
                // gives 6.
                add(Calendar.DAY_OF_YEAR, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
            })
            // Day 1 of the current month at midnight.
            val month = startOfDay(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) })
            // The query starts at the earlier of the week start and the month start, so one read
            // covers all three windows. On Tuesday the 1st, for example, the month starts that
            // day, but the week started the Monday before, so the query reaches back to that
            // Monday.
            val timestamps = db.collection("scan_activations")
                .whereEqualTo("idNumber", userId)
                .whereGreaterThanOrEqualTo("timestamp", minOf(week, month))
                .get()
                .await()
                .documents.mapNotNull { it.getLong("timestamp") }
            // The three counts come from filtering the same timestamps locally. Documents with no
            // timestamp were already dropped by mapNotNull.
            val stats = UserStatsCache(
                today = timestamps.count { it >= today },
                week = timestamps.count { it >= week },
                month = timestamps.count { it >= month }
            )
            // Only a successful read is cached. A failure returns null and stores nothing, so the
            // next call tries Firestore again.
            put(key, JSONObject().put("today", stats.today).put("week", stats.week).put("month", stats.month), USER_STATS_TTL)
            stats
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Changes the given calendar in place and uses its default time zone, so the day boundaries
     * are local midnights.
     */
    private fun startOfDay(calendar: Calendar): Long {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * The active BAs of a team leader's dealer and van/shop.
     */
    suspend fun getTeamData(teamLeaderId: String, dealerCode: String, vanShop: String): TeamDataCache? {
        // The key holds only the team leader id. For 30 minutes, a cached list is returned for
        // that leader whatever dealerCode and vanShop are passed.
        val key = "team_data_$teamLeaderId"
        get(key)?.getJSONArray("data")?.let { ids ->
            return TeamDataCache((0 until ids.length()).map { ids.getString(it) })
        }
        return try {
            // A BA document without idNumber contributes its document id instead.
            val baIds = db.collection("users")
                .whereEqualTo("role", "BA")
                .whereEqualTo("dealerCode", dealerCode)
                .whereEqualTo("vanShop", vanShop)
                .whereEqualTo("accountStatus", "Active")
                .get()
                .await()
                .documents.map { it.getString("idNumber") ?: it.id }
            put(key, JSONArray(baIds), TEAM_DATA_TTL)
            TeamDataCache(baIds)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The user's newest scan_activations, at most limit, as field maps with "firestoreId" added.
     */
    suspend fun getUserActivations(userId: String, limit: Int, useCache: Boolean = true): List<Map<String, Any?>> {
        // The limit is part of the key, so a call with limit 20 doesn't reuse the entry from limit
        // 10.
        val key = "user_activations_${userId}_$limit"
        if (useCache) {
            get(key)?.getJSONArray("data")?.let { list ->
                return (0 until list.length()).map { i ->
                    val item = list.getJSONObject(i)
                    // JSONObject.NULL turns back into null. Numbers come back as the JSON parser
                    // reads them, so a numeric field can have a different Number subtype from the
                    // one in a fresh read.
                    item.keys().asSequence().associateWith { field -> item.get(field).takeIf { it != JSONObject.NULL } }
                }
            }
        }
        // With useCache false, the cache is skipped for reading, but the fresh result still
        // overwrites it below. Query failures propagate to the caller.
        val activations = db.collection("scan_activations")
            .whereEqualTo("idNumber", userId)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit.toLong())
            .get()
            .await()
            .documents.map { toPlainMap(it) }
        put(key, JSONArray(activations.map { JSONObject(it) }), ACTIVATIONS_TTL)
        return activations
    }

    private fun toPlainMap(doc: DocumentSnapshot): Map<String, Any?> {
        val fields = (doc.data ?: emptyMap()).mapValues { (_, value) ->
            when (value) {
                // Values that aren't plain JSON types, such as Firestore timestamps or nested
                // maps, are stored as their toString() text. Fresh and cached results therefore
                // look the same.
                null, is String, is Number, is Boolean -> value
                else -> value.toString()
            }
        }
        // Pairs on the right win in a map plus, so a stored field named firestoreId is replaced by
        // the document id.
        return fields + ("firestoreId" to doc.id)
    }

    fun getCachedSimActivations(vanShop: String): SimActivationsCache? {
        // The count was stored as a bare int under "data".
        return get("sim_activations_$vanShop")?.let { SimActivationsCache(it.getInt("data")) }
    }

    fun cacheSimActivations(vanShop: String, count: Int) {
        // Van/shop counts expire after five minutes, the same as user stats.
        put("sim_activations_$vanShop", count, USER_STATS_TTL)
    }

    /**
     * The serials among these that are in sim stock. Each answer is cached per serial; the others
     * are looked up through SerialValidationService.
     */
    suspend fun getSimStockData(serials: List<String>): Set<String> {
        val inStock = mutableSetOf<String>()
        val unknown = mutableListOf<String>()
        // A serial cached as false is neither counted in stock nor looked up again until its entry
        // expires.
        for (serial in serials) {
            val entry = get("sim_stock_$serial")
            when {
                entry == null -> unknown.add(serial)
                entry.getBoolean("data") -> inStock.add(serial)
            }
        }
        if (unknown.isNotEmpty()) {
            // Both true and false answers are cached for an hour, so a negative result isn't
            // rechecked sooner.
            SerialValidationService(context).validateSerialsInSimStock(unknown).forEach { (serial, valid) ->
                put("sim_stock_$serial", valid, SIM_STOCK_TTL)
                if (valid) inStock.add(serial)
            }
        }
        return inStock
    }

    /**
     * Returns null when no scan_activations document has this serial.
     */
    suspend fun getQualityStatus(serial: String): QualityStatusCache? = getBatchQualityStatus(listOf(serial))[serial]

    /**
     * Quality review of each serial's scan_activations document, read 10 serials a query. A serial
     * counts as processed when its document says qualityProcessed, or else has a review status.
     */
    suspend fun getBatchQualityStatus(serials: List<String>): Map<String, QualityStatusCache?> {
        val result = mutableMapOf<String, QualityStatusCache?>()
        val unknown = mutableListOf<String>()
        // distinct() ensures that a serial listed twice is looked up only once.
        for (serial in serials.distinct()) {
            val entry = get("quality_$serial")?.getJSONObject("data")
            if (entry == null) {
                unknown.add(serial)
            } else {
                // An empty stored status stands for no status and reads back as null.
                result[serial] = QualityStatusCache(entry.getBoolean("processed"), entry.optString("status").ifEmpty { null })
            }
        }
        // Unknown serials are queried in groups; for example, 23 serials make three queries of 10,
        // 10 and 3.
        for (chunk in unknown.chunked(10)) {
            val docs = db.collection("scan_activations").whereIn("simSerial", chunk).get().await().documents
            for (serial in chunk) {
                // When several documents share a serial, the first one returned is used.
                val doc = docs.firstOrNull { it.getString("simSerial") == serial }
                // reviewStatus is preferred, with qualityStatus as the fallback.
                val status = doc?.getString("reviewStatus") ?: doc?.getString("qualityStatus")
                // An explicit qualityProcessed field wins, even when it is false and a status
                // exists. Without it, processed means a status was found.
                val processed = doc?.getBoolean("qualityProcessed") ?: (status != null)
                result[serial] = if (doc == null) null else QualityStatusCache(processed, status)
                // Serials with no document get null and are not cached, so each later call queries
                // them again.
                if (doc != null) put("quality_$serial", JSONObject().put("processed", processed).put("status", status ?: ""), QUALITY_TTL)
            }
        }
        return result
    }
}
