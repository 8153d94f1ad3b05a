/*
 * Starts a camera app that writes a full-size photo into an app-specific file shared through a
 * FileProvider. It keeps that file's URI so the fragment's result handler can fetch it after
 * CAMERA_REQUEST_CODE returns. When camera permission is missing, openCamera only requests it and
 * returns, so it must be called again once access is granted.
 */
package com.example.virgin.managers

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Photo Manager
 * Handles photo capture and camera operations
 */
class PhotoManager(private val fragment: Fragment) {
    
    /**
     * Set just before the camera starts and never cleared; holds the last launched target, or null
     * if none was launched.
     */
    private var cameraPhotoUri: Uri? = null
    
    companion object {
        /**
         * Request code passed to the fragment's startActivityForResult.
         */
        const val CAMERA_REQUEST_CODE = 100
        /**
         * Used with the activity-level permission request below, so its result arrives at the
         * activity, not the fragment.
         */
        const val CAMERA_PERMISSION_REQUEST_CODE = 101
    }
    
    /**
     * Open camera for photo capture
     */
    @Throws(IOException::class)
    fun openCamera() {
        if (!checkCameraPermission()) {
            requestCameraPermission()
            return
        }
        
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles the capture intent, no file is created, nothing is launched and the
        // stored URI stays unchanged.
        if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
            val photoFile: File = createImageFile()
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app.
            val photoUri = FileProvider.getUriForFile(
                fragment.requireContext(), "${fragment.requireContext().packageName}.provider", photoFile
            )
            cameraPhotoUri = photoUri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE)
        }
    }
    
    /**
     * Create image file for camera capture
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds a unique number after the timestamp prefix, so two captures in the
        // same second still get different files.
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }
    
    /**
     * Check camera permission
     */
    private fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            fragment.requireContext(), Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Request camera permission
     */
    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            fragment.requireActivity(),
            arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_REQUEST_CODE
        )
    }
    
    /**
     * Get the URI of the captured photo
     */
    fun getCameraPhotoUri(): Uri? {
        return cameraPhotoUri
    }
    
    /**
     * Update photo preview
     */
    fun updatePhotoPreview(uri: Uri) {
    }
}
