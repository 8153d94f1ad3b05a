/*
 * Wraps the fused location provider for an Activity, covering permission checks, one-shot
 * coordinate lookups and turning coordinates into a short place description. The two suspend
 * methods block their thread on Play services tasks with Tasks.await and return a
 * latitude/longitude pair or null, while requestLocation and reverseGeocode deliver results
 * through callbacks. Every lookup first requires ACCESS_FINE_LOCATION; when it is missing the
 * suspend methods return null and requestLocation reports an error string. Permission requests
 * reuse PermissionManager's location request code, so their results arrive in the same handler.
 */
package com.example.virgin.managers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Tasks

/**
 * Location Manager
 * Handles location services, permissions, and geocoding
 */
class LocationManager(private val activity: Activity) {
    
    /**
     * Created once per manager from the activity and shared by all lookups.
     */
    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
    
    /**
     * Check if location permission is granted
     */
    fun checkLocationPermission(): Boolean {
        // Only fine location is checked, so a coarse-only grant counts as not granted here.
        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Get current location using best available method
     */
    suspend fun getCurrentLocationWithFallback(): Pair<Double, Double>? {
        if (!checkLocationPermission()) {
            return null
        }
        
        // Tries a fresh high-accuracy fix, then the cached last location; if both are null the
        // method returns null.
        try {
            // Try getCurrentLocation first
            val location = Tasks.await(fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                object : CancellationToken() {
                    // This token never reports cancellation, so the request runs until the
                    // provider completes it.
                    override fun onCanceledRequested(listener: OnTokenCanceledListener) = CancellationTokenSource().token
                    override fun isCancellationRequested() = false
                }
            ))
            
            if (location != null) {
                return Pair(location.latitude, location.longitude)
            }
            
            // Fallback to last location
            val lastLocation = Tasks.await(fusedLocationClient.lastLocation)
            if (lastLocation != null) {
                return Pair(lastLocation.latitude, lastLocation.longitude)
            }
            
            return null
            
        } catch (e: Exception) {
            // If getCurrentLocation fails, try last location
            return try {
                // Reached when the fresh request throws; the cached location is tried once more,
                // and a second error also yields null.
                val location = Tasks.await(fusedLocationClient.lastLocation)
                if (location != null) {
                    Pair(location.latitude, location.longitude)
                } else {
                    null
                }
            } catch (fallbackException: Exception) {
                null
            }
        }
    }
    
    /**
     * Get location with fallbacks: high accuracy → balanced accuracy → last known
     */
    suspend fun getLocationWithFallback(): Pair<Double, Double>? {
        if (!checkLocationPermission()) {
            return null
        }
        
        // Try 1: Current location with high accuracy
        try {
            // Each tier catches its own exception, so a failure or a null result falls through to
            // the next: high accuracy, then balanced power, then last known location.
            val currentLocationHighAccuracy = Tasks.await(fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                object : CancellationToken() {
                    override fun onCanceledRequested(listener: OnTokenCanceledListener) = CancellationTokenSource().token
                    override fun isCancellationRequested() = false
                }
            ))
            
            if (currentLocationHighAccuracy != null) {
                return Pair(currentLocationHighAccuracy.latitude, currentLocationHighAccuracy.longitude)
            }
        } catch (e: Exception) {
            // High accuracy failed, try balanced accuracy
        }
        
        // Try 2: Current location with balanced accuracy
        try {
            // Balanced priority may use network sources rather than GPS, giving a coarser fix when
            // high accuracy produced nothing.
            val currentLocationBalanced = Tasks.await(fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                object : CancellationToken() {
                    override fun onCanceledRequested(listener: OnTokenCanceledListener) = CancellationTokenSource().token
                    override fun isCancellationRequested() = false
                }
            ))
            
            if (currentLocationBalanced != null) {
                return Pair(currentLocationBalanced.latitude, currentLocationBalanced.longitude)
            }
        } catch (e: Exception) {
            // Balanced accuracy failed, try last known location
        }
        
        // Try 3: Last known location
        try {
            val lastLocation = Tasks.await(fusedLocationClient.lastLocation)
            if (lastLocation != null) {
                return Pair(lastLocation.latitude, lastLocation.longitude)
            }
        } catch (e: Exception) {
            // All location methods failed
        }
        
        // Null means every tier returned null or threw.
        return null
    }
    
    /**
     * Request current location
     */
    fun requestLocation(onSuccess: (Double, Double) -> Unit, onError: (String) -> Unit) {
        // Same check as checkLocationPermission, inlined; here callers learn of the denial through
        // onError instead of a null result.
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            onError("Location permission not granted")
            return
        }
        
        // Uses only the cached last location and never a fresh request, so a device with no recent
        // fix gets the "Unable to get location" error. Results arrive asynchronously in the
        // listener callbacks.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    onSuccess(location.latitude, location.longitude)
                } else {
                    onError("Unable to get location. Please try again.")
                }
            }
            .addOnFailureListener { e: Exception ->
                onError("Location error: ${e.message}")
            }
    }
    
    /**
     * Reverse geocode coordinates to address
     */
    fun reverseGeocode(latitude: Double, longitude: Double, onResult: (String) -> Unit) {
        // Uses the default locale, so place names come back in the device's language; only one
        // result is requested.
        val geocoder = android.location.Geocoder(activity, java.util.Locale.getDefault())
        try {
            // getFromLocation runs synchronously here, so the caller waits for the geocoder to
            // answer.
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)
            if (!addresses.isNullOrEmpty()) {
                val address = addresses[0]
                
                // Build a clean location string
                val locationParts = StringBuilder()
                
                // Add city/locality
                address.locality?.let { locationParts.append(it) }
                
                // Add state/admin area
                address.adminArea?.let {
                    // A separator is added only when text already exists; for example, with
                    // locality missing, admin area "A" and country "B", the result is "A, B".
                    if (locationParts.isNotEmpty()) locationParts.append(", ")
                    locationParts.append(it)
                }
                
                // Add country
                address.countryName?.let {
                    if (locationParts.isNotEmpty()) locationParts.append(", ")
                    locationParts.append(it)
                }
                
                val addressText = locationParts.toString()
                // When all three parts are missing, the result is the same "Unknown Location" text
                // used for no result or an exception.
                val finalAddress = if (addressText.isNotEmpty()) addressText else "Unknown Location"
                
                onResult(finalAddress)
            } else {
                onResult("Unknown Location")
            }
        } catch (e: Exception) {
            onResult("Unknown Location")
        }
    }
    
    /**
     * Request location permission
     */
    fun requestLocationPermission() {
        // The same request code as PermissionManager's location request, so one result handler
        // serves both. Only fine location is requested here.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            PermissionManager.LOCATION_PERMISSION_REQUEST_CODE
        )
    }
    
}
