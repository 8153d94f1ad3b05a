package com.example.virgin.service

import android.content.Context
import android.util.Log
import com.example.virgin.managers.OfflineManager
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * With a null context there is no SharedPreferences store and no OfflineManager. Lookups then
 * always go online and nothing is persisted.
 */
class SerialValidationService(private val context: Context? = null) {

    companion object {
        private const val TAG = "SerialValidationService"
        private const val CACHE_SIZE_LIMIT = 500
        private const val MAX_MEMORY_CACHE_SIZE = 200 // Separate limit for memory cache
        private const val CACHE_CLEANUP_THRESHOLD = 0.8f
        private const val PERSISTENT_CACHE_SIZE = 1000 // Persistent cache size
    }
    
    private val firestore = FirebaseFirestore.getInstance()
    private val offlineManager = context?.let { OfflineManager(it) }
    
    // In-memory cache for validation results
    private val validationCache = ConcurrentHashMap<String, Boolean>()
    /**
     * Maps a serial to the time in ms of its last failed lookup. An entry blocks new lookups for
     * negativeCacheTTL, which is 300,000 ms.
     */
    private val negativeCache = ConcurrentHashMap<String, Long>()
    private val negativeCacheTTL = 5 * 60 * 1000L // 5 minutes in milliseconds
    
    // Persistent cache using SharedPreferences
    private val persistentCache = context?.getSharedPreferences("serial_validation_cache", Context.MODE_PRIVATE)
    
    // Access frequency tracking for intelligent caching
    private val accessFrequency = ConcurrentHashMap<String, Int>()
    
    /**
     * Intelligent cache cleanup based on access frequency and size
     */
    private fun smartCleanup() {
        // Clean validation cache if it's getting too large, keeping the most frequently accessed entries
        if (validationCache.size > MAX_MEMORY_CACHE_SIZE) {
            // Keeps the 200 keys with the highest access counts. Keys without a count sort as 0,
            // and among equal counts the order follows map iteration. For example, 230 entries
            // lose their 30 lowest-count keys.
            val entriesToRemove = validationCache.keys
                .sortedByDescending { accessFrequency[it] ?: 0 }
                .drop(MAX_MEMORY_CACHE_SIZE)
            
            entriesToRemove.forEach { 
                validationCache.remove(it)
                // Also save to persistent cache if it was frequently accessed
                if ((accessFrequency[it] ?: 0) > 5) {
                    // Writing true matches the evicted entry, because validationCache only ever
                    // receives true values in this class.
                    persistentCache?.edit()?.putBoolean(it, true)?.apply()
                }
            }
        }
        
        // Clean negative cache (keep recent entries)
        val currentTime = System.currentTimeMillis()
        // Expired entries are dropped here as well as lazily during lookups.
        val expiredKeys = negativeCache.entries.filter { 
            currentTime - it.value > negativeCacheTTL 
        }.map { it.key }
        
        expiredKeys.forEach { negativeCache.remove(it) }
        
        // Trim persistent cache to the most frequently accessed entries
        persistentCache?.let { cache ->
            val keys = cache.all.keys
            
            // Keys with no in-memory count sort as 0, so after a restart the choice of which keys
            // to drop among them is arbitrary.
            if (keys.size > PERSISTENT_CACHE_SIZE) {
                val keysToRemove = keys
                    .sortedByDescending { accessFrequency[it] ?: 0 }
                    .drop(PERSISTENT_CACHE_SIZE)
                val editor = cache.edit()
                keysToRemove.forEach { editor.remove(it) }
                editor.apply()
            }
        }
        
        // Keep only the most frequently accessed entries in the access statistics
        if (accessFrequency.size > CACHE_SIZE_LIMIT * 2) {
            // Counts are pruned only once there are more than 1000 of them, and then cut back to
            // the top 500.
            val topEntries = accessFrequency.entries
                .sortedByDescending { it.value }
                .take(CACHE_SIZE_LIMIT)
                .map { it.key }
                .toSet()
            
            // retainAll on the key view removes the dropped entries from the map itself.
            accessFrequency.keys.retainAll(topEntries)
        }
    }
    
    /**
     * Clears all caches and resets access statistics
     */
    fun clearCache() {
        validationCache.clear()
        negativeCache.clear()
        accessFrequency.clear()
        // apply() writes to disk asynchronously. The in-memory maps are already empty when this
        // returns.
        persistentCache?.edit()?.clear()?.apply()
    }
    
    /**
     * Clears cache for a specific serial
     */
    fun clearSerialCache(serial: String) {
        val trimmedSerial = serial.trim()
        validationCache.remove(trimmedSerial)
        negativeCache.remove(trimmedSerial)
        accessFrequency.remove(trimmedSerial)
        // Removing the persisted entry also removes the serial's offline record.
        persistentCache?.edit()?.remove(trimmedSerial)?.apply()
        Log.d(TAG, "Cleared cache for serial: $trimmedSerial")
    }
    
    /**
     * Gets cache statistics for debugging
     */
    fun getCacheStats(): Map<String, Any> {
        return mapOf(
            "positiveCacheSize" to validationCache.size,
            "negativeCacheSize" to negativeCache.size,
            "totalCacheSize" to validationCache.size + negativeCache.size
        )
    }
    
    /**
     * Get user-friendly message for invalid serials
     */
    suspend fun getInvalidSerialMessage(serial: String): String {
        // A missing OfflineManager gives null, which is not false, so the online message is
        // chosen.
        val isOffline = offlineManager?.isNetworkAvailable() == false
        return if (isOffline) {
            "Cannot validate serial while offline. Please connect to the internet and try again."
        } else {
            "This serial isn't registered with BLUEWAVE TELECOM. Use the SIM from your dealer."
        }
    }
    
    /**
     * Get memory usage statistics for debugging
     */
    fun getMemoryStats(): Map<String, Any> {
        val memoryCacheSize = validationCache.size + negativeCache.size
        val persistentCacheSize = persistentCache?.all?.size ?: 0
        
        return mapOf(
            "memoryUsageBytes" to (memoryCacheSize * 50 + accessFrequency.size * 30), // Approximate
            "memoryUsageKB" to ((memoryCacheSize * 50 + accessFrequency.size * 30) / 1024),
            "inMemoryCacheSize" to validationCache.size,
            "negativeCacheSize" to negativeCache.size,
            "accessFrequencySize" to accessFrequency.size,
            "persistentCacheSize" to persistentCacheSize
        )
    }
    
    /**
     * Preload frequently used serials for offline access
     */
    suspend fun preloadFrequentSerials(serials: List<String>) {
        if (serials.isEmpty()) return
        
        withContext(Dispatchers.IO) {
            try {
                // This goes through the batch path, so it also fills validationCache and
                // negativeCache. Lookup errors are already caught there and come back as false, so
                // only valid results are persisted.
                val validationResults = validateSerialsInSimStock(serials)
                val editor = persistentCache?.edit()
                validationResults.forEach { (serial, isValid) ->
                    if (isValid && editor != null) {
                        editor.putBoolean(serial.trim(), true)
                    }
                }
                editor?.apply()
                Log.d(TAG, "Preloaded ${validationResults.size} serials for offline use")
            } catch (e: Exception) {
                Log.e(TAG, "Error preloading serials", e)
            }
        }
    }
    
    /**
     * Validates a single serial number against simStockIndex, falling back to the simStock collection.
     * @param serial The serial number to validate
     * @return True if the serial was found, false otherwise
     */
    suspend fun validateSerialInSimStock(serial: String): Boolean = withContext(Dispatchers.IO) {
        if (serial.isBlank()) {
            return@withContext false
        }
        
        val trimmedSerial = serial.trim()
        
        // Track access frequency
        accessFrequency.merge(trimmedSerial, 1, Int::plus)
        
        // Check in-memory cache first
        validationCache[trimmedSerial]?.let { cachedResult ->
            return@withContext cachedResult
        }
        
        // Check persistent cache
        persistentCache?.let { cache ->
            if (cache.contains(trimmedSerial)) {
                val persistentResult = cache.getBoolean(trimmedSerial, false)
                // Promotion starts on the third call, when the count is above 2.
                if (accessFrequency[trimmedSerial] ?: 0 > 2) {
                    // Promote frequently accessed items to memory cache
                    validationCache[trimmedSerial] = persistentResult
                }
                // A persisted hit is returned before the negative cache is checked and needs no
                // network, which is what serves serials offline.
                return@withContext persistentResult
            }
        }
        
        // Check negative cache for recent failures
        negativeCache[trimmedSerial]?.let { timestamp ->
            val currentTime = System.currentTimeMillis()
            if (currentTime - timestamp < negativeCacheTTL) {
                return@withContext false
            } else {
                // Remove expired negative cache entry
                negativeCache.remove(trimmedSerial)
            }
        }
        
        // Check if offline - if so, skip the remote lookup
        val isOffline = offlineManager?.isNetworkAvailable() == false
        // An offline result is false but is not cached, so the serial is looked up again once the
        // network is back.
        val isValid = if (isOffline) {
            Log.d(TAG, "Offline mode: Using cached validation for serial: $trimmedSerial")
            false
        } else {
            try {
                val startTime = System.currentTimeMillis()
                
                // First try to validate using simStockIndex for fast lookup
                val indexDoc = firestore.collection("simStockIndex")
                    .document(trimmedSerial)
                    .get()
                    .await()
                
                val found = if (indexDoc.exists()) {
                    // Serial found in index - fast validation
                    true
                } else {
                    // Fallback: check original simStock collection
                    val simStockQuerySnapshot = firestore.collection("simStock")
                        .get()
                        .await()
                    
                    var foundInStock = false
                    for (document in simStockQuerySnapshot.documents) {
                        val serialNumbers = document.get("serialNumbers") as? List<*>
                        // This is an exact match against the trimmed serial. Array entries with
                        // surrounding spaces don't match here, while the batch path trims them.
                        if (serialNumbers?.any { it == trimmedSerial } == true) {
                            foundInStock = true
                            break
                        }
                    }
                    foundInStock
                }
                
                val endTime = System.currentTimeMillis()
                Log.d(TAG, "Serial validation took ${endTime - startTime}ms for serial: $trimmedSerial, result: $found")
                found
            } catch (e: Exception) {
                Log.e(TAG, "Error validating serial: $trimmedSerial", e)
                // An error counts as invalid. Because the call was online, it also lands in the
                // negative cache for 5 minutes.
                false
            }
        }
        
        // Cache the result with intelligence, only when the lookup was attempted online
        if (!isOffline) {
            // A valid result is persisted from the second call and kept in memory from the fourth.
            // A first valid lookup caches nothing, so the next call queries Firestore again.
            if (isValid) {
                val frequency = accessFrequency[trimmedSerial] ?: 0
                
                // Cache in persistent storage for offline access
                if (frequency > 1) {
                    persistentCache?.edit()?.putBoolean(trimmedSerial, true)?.apply()
                }
                
                // Cache valid results in memory for quick access
                if (frequency > 3) {
                    validationCache[trimmedSerial] = true
                }
            } else {
                // Cache negative results with timestamp
                negativeCache[trimmedSerial] = System.currentTimeMillis()
            }
        }
        
        // Periodic cleanup to manage memory
        smartCleanup()
        
        return@withContext isValid
    }
    
    /**
     * Force validates a serial number against the simStock collection in Firestore, bypassing the cache.
     * Falls back to the scan_activations collection when the serial is not in simStock.
     * @param serial The serial number to validate
     * @return True if the serial exists in simStock or scan_activations, false otherwise
     */
    suspend fun validateSerialInSimStockForce(serial: String): Boolean = withContext(Dispatchers.IO) {
        if (serial.isBlank()) {
            return@withContext false
        }
        
        val trimmedSerial = serial.trim()
        
        // Clear any existing cache entries for this serial
        clearSerialCache(trimmedSerial)
        
        // Check if offline - if so, the result is false
        val isOffline = offlineManager?.isNetworkAvailable() == false
        // As in validateSerialInSimStock, an offline result is not written to the negative cache,
        // so normal and batch validation look the serial up again once the network is back.
        val isValid = if (isOffline) {
            Log.d(TAG, "Offline mode: Cannot validate serial: $trimmedSerial")
            false
        } else {
            try {
                val startTime = System.currentTimeMillis()
                Log.d(TAG, "Force validating serial: $trimmedSerial")
                
                // Query all simStock documents and check each one manually
                val querySnapshot = firestore.collection("simStock")
                    .get()
                    .await()
                
                Log.d(TAG, "Found ${querySnapshot.documents.size} simStock documents")
                
                // Log document structure for debugging
                for ((index, document) in querySnapshot.documents.take(3).withIndex()) {
                    Log.d(TAG, "Document $index ID: ${document.id}")
                    Log.d(TAG, "Document $index fields: ${document.data?.keys ?: emptySet<String>()}")
                    if (document.data?.isNotEmpty() == true) {
                        Log.d(TAG, "Document $index sample data: ${document.data?.entries?.take(3)}")
                    }
                }
                
                // Check each document's serialNumbers array
                var found = false
                for (document in querySnapshot.documents) {
                    val serialNumbers = document.get("serialNumbers") as? List<*>
                    Log.d(TAG, "Document ${document.id} has ${serialNumbers?.size ?: 0} serialNumbers")
                    
                    if (serialNumbers != null) {
                        for (serialNumber in serialNumbers) {
                            val serialStr = serialNumber as? String
                            Log.d(TAG, "Checking serial: $serialStr against $trimmedSerial")
                            if (serialStr == trimmedSerial) {
                                found = true
                                Log.d(TAG, "✅ Serial found: $trimmedSerial")
                                break
                            }
                        }
                    }
                    if (found) break
                }
                
                // endTime is taken before the scan_activations query, so the logged duration
                // covers only the simStock scan.
                val endTime = System.currentTimeMillis()
                
                // If not found in simStock, try scan_activations collection as fallback
                if (!found) {
                    Log.d(TAG, "Serial not found in simStock, checking other collections...")
                    // A failure here is logged and leaves found false without discarding the
                    // simStock result.
                    try {
                        val scanActivationsSnapshot = firestore.collection("scan_activations")
                            .whereEqualTo("simSerial", trimmedSerial)
                            .limit(1)
                            .get()
                            .await()
                        
                        if (scanActivationsSnapshot.documents.isNotEmpty()) {
                            Log.d(TAG, "✅ Serial found in scan_activations collection")
                            found = true
                        } else {
                            Log.d(TAG, "Serial not found in scan_activations collection")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error checking scan_activations collection", e)
                    }
                }
                
                Log.d(TAG, "Force validation took ${endTime - startTime}ms for serial: $trimmedSerial, result: $found")
                found
            } catch (e: Exception) {
                Log.e(TAG, "Error force validating serial: $trimmedSerial", e)
                false
            }
        }
        
        // Cache the result based on validation outcome
        if (isValid) {
            // The result goes straight into memory whatever the access count, and nothing is
            // persisted.
            validationCache[trimmedSerial] = true
        } else if (!isOffline) {
            negativeCache[trimmedSerial] = System.currentTimeMillis()
        }
        
        return@withContext isValid
    }
    
    /**
     * Validates multiple serial numbers against the simStock collection in Firestore.
     * @param serials List of serial numbers to validate
     * @return Map of serial numbers to their validation results (true if valid, false otherwise)
     */
    suspend fun validateSerialsInSimStock(serials: List<String>): Map<String, Boolean> = withContext(Dispatchers.IO) {
        if (serials.isEmpty()) {
            return@withContext emptyMap()
        }
        
        // The returned map uses the caller's string as the key, whether blank, cached or looked up.
        val results = mutableMapOf<String, Boolean>()
        val uncachedSerials = mutableListOf<String>()
        
        // Check which serials are already cached
        for (serial in serials) {
            val trimmedSerial = serial.trim()
            if (trimmedSerial.isBlank()) {
                results[serial] = false
                continue
            }
            
            // Check in-memory cache first
            val cachedResult = validationCache[trimmedSerial]
            if (cachedResult != null) {
                results[serial] = cachedResult
                continue
            }
            
            // Check negative cache for recent failures
            val timestamp = negativeCache[trimmedSerial]
            if (timestamp != null) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - timestamp < negativeCacheTTL) {
                    results[serial] = false
                    continue
                }
                // Remove expired negative cache entry
                negativeCache.remove(trimmedSerial)
            }
            
            uncachedSerials.add(trimmedSerial)
        }
        
        // If all serials were cached, return them immediately
        if (uncachedSerials.isEmpty()) {
            // Cleanup also runs when every answer came from memory.
            smartCleanup()
            return@withContext results
        }
        
        try {
            val startTime = System.currentTimeMillis()
            
            val validSerials = mutableSetOf<String>()
            
            // Look up each serial in simStockIndex
            for (serial in uncachedSerials) {
                // Each uncached serial costs one document read, and the reads run one after
                // another.
                val indexDoc = firestore.collection("simStockIndex")
                    .document(serial)
                    .get()
                    .await()
                if (indexDoc.exists()) {
                    validSerials.add(serial)
                }
            }
            
            // Fallback: check the simStock collection for serials not found in the index
            val notFoundInIndex = uncachedSerials.filter { !validSerials.contains(it) }
            if (notFoundInIndex.isNotEmpty()) {
                val simStockQuerySnapshot = firestore.collection("simStock")
                    .get()
                    .await()
                
                for (document in simStockQuerySnapshot.documents) {
                    val serialNumbers = document.get("serialNumbers") as? List<*>
                    serialNumbers?.forEach { serialNumber ->
                        val serialStr = serialNumber as? String
                        if (serialStr != null) {
                            val trimmedStr = serialStr.trim()
                            // notFoundInIndex is a list, so each array entry is checked by a
                            // linear scan.
                            if (trimmedStr in notFoundInIndex) {
                                validSerials.add(trimmedStr)
                            }
                        }
                    }
                }
            }
            
            // Map results
            for (serial in uncachedSerials) {
                val isValid = validSerials.contains(serial)
                serials.filter { it.trim() == serial }.forEach { results[it] = isValid }
                
                // Cache the result
                if (isValid) {
                    validationCache[serial] = true
                } else {
                    negativeCache[serial] = System.currentTimeMillis()
                }
            }
            
            val endTime = System.currentTimeMillis()
            Log.d(TAG, "Batch validation of ${uncachedSerials.size} serials took ${endTime - startTime}ms")
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in batch validation", e)
            // If batch fails, mark all remaining as invalid
            for (serial in uncachedSerials) {
                serials.filter { it.trim() == serial }.forEach { results[it] = false }
                negativeCache[serial] = System.currentTimeMillis()
            }
        }
        
        // Smart cleanup to manage memory
        smartCleanup()
        
        return@withContext results
    }
}
