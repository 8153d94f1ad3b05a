package com.example.virgin.managers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Permission Manager
 * Handles all permission requests and checks for the app
 */
class PermissionManager(private val activity: Activity, private val fragment: Fragment? = null) {
    
    /**
     * Request codes are distinct so onRequestPermissionsResult can tell which request is
     * answering.
     */
    companion object {
        const val LOCATION_PERMISSION_REQUEST_CODE = 1001
        const val CAMERA_PERMISSION_REQUEST_CODE = 1002
        const val BOTH_PERMISSIONS_REQUEST_CODE = 1003
        
        /**
         * Coarse is requested alongside fine because users may grant only approximate location.
         */
        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        
        private val CAMERA_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA
        )
        
        private val BOTH_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
        )
    }
    
    /**
     * Check if location permissions are granted
     */
    fun checkLocationPermission(): Boolean {
        // Only fine counts, so a coarse-only grant reads as not granted and
        // requestLocationPermission asks again.
        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Check if camera permission is granted
     */
    fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Check if both location and camera permissions are granted
     */
    fun checkBothPermissions(): Boolean {
        return checkLocationPermission() && checkCameraPermission()
    }
    
    /**
     * Request location permissions
     */
    fun requestLocationPermission() {
        if (!checkLocationPermission()) {
            request(LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE)
        }
    }
    
    /**
     * Request camera permission
     */
    fun requestCameraPermission() {
        if (!checkCameraPermission()) {
            request(CAMERA_PERMISSIONS, CAMERA_PERMISSION_REQUEST_CODE)
        }
    }
    
    /**
     * Request both location and camera permissions
     */
    fun requestBothPermissions() {
        // If either is missing, all three are requested; the system does not prompt again for ones
        // already granted.
        if (!checkBothPermissions()) {
            request(BOTH_PERMISSIONS, BOTH_PERMISSIONS_REQUEST_CODE)
        }
    }
    
    /**
     * With a fragment given, the results go to that fragment's onRequestPermissionsResult.
     */
    private fun request(permissions: Array<String>, requestCode: Int) {
        if (fragment != null) fragment.requestPermissions(permissions, requestCode)
        else ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Check if location permission should show rationale
     */
    fun shouldShowLocationPermissionRationale(): Boolean {
        // False both before the first request and after the user chose not to be asked again, so
        // it cannot alone tell those apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
    
    /**
     * Check if camera permission should show rationale
     */
    fun shouldShowCameraPermissionRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.CAMERA
        )
    }
}
