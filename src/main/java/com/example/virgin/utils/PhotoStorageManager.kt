package com.example.virgin.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility class for managing photo storage to Firebase
 * Handles photo uploads, compression, and optimization
 */
class PhotoStorageManager {

    companion object {
        private const val TAG = "PhotoStorageManager"
        private const val PHOTOS_FOLDER = "start_key_photos"
        /**
         * The storage instance is obtained once, the first time the companion object is used, and
         * is shared by every call.
         */
        private val storage = FirebaseStorage.getInstance()
        private val storageRef = storage.reference

        /**
         * Uploads a photo to Firebase Storage
         * @param context Android context
         * @param photoUri Local URI of the photo to upload
         * @param requestId ID of the key request this photo belongs to
         * @return Download URL of the uploaded photo
         */
        suspend fun uploadPhotoToFirebase(
            context: Context,
            photoUri: Uri,
            requestId: String
        ): String {
            // Cancellation, the compression timeout included, is passed on as it is; the compressed
            // file is deleted whatever the outcome.
            var compressedPhotoFile: File? = null
            return try {
                // Check network connectivity first
                if (!isNetworkAvailable(context)) {
                    throw Exception("No internet connection available")
                }

                // Generate unique filename
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                // The timestamp has one-second resolution, so two uploads for the same requestId
                // within one second target the same storage object. The name carries no file
                // extension.
                val filename = "SK_${requestId}_${timestamp}"

                // Create reference to the photo in Firebase Storage
                val photoRef = storageRef.child("$PHOTOS_FOLDER/$filename")

                // Compress photo before upload
                compressedPhotoFile = withTimeout(30000L) { // 30 second timeout for compression
                    compressPhotoBeforeUpload(context, photoUri, filename)
                }

                // Null here means both compression and the plain cache copy failed.
                if (compressedPhotoFile == null) {
                    throw Exception("Failed to compress photo")
                }

                // Create upload task
                val uploadTask = photoRef.putFile(Uri.fromFile(compressedPhotoFile))

                // Monitor progress
                uploadTask.addOnProgressListener { taskSnapshot ->
                    val bytesTransferred = taskSnapshot.bytesTransferred
                    val totalBytes = taskSnapshot.totalByteCount
                }

                // Wait for upload to complete
                val taskSnapshot = uploadTask.await()

                // Get download URL
                val downloadUrl = taskSnapshot.storage.downloadUrl.await()

                downloadUrl.toString()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Every exception from the try block is rewrapped here, including the ones thrown
                // for no network and failed compression, so those reach callers prefixed with
                // "Upload failed: ".
                when {
                    e is java.net.SocketTimeoutException ->
                        throw Exception("Upload timeout - please check your internet connection")
                    e is java.net.UnknownHostException ->
                        throw Exception("Network error - please check your internet connection")
                    // Quota and permission errors are recognised only by case-insensitive text in
                    // the message, so any message containing these words is mapped the same way.
                    e.message?.contains("quota", ignoreCase = true) == true ->
                        throw Exception("Storage quota exceeded")
                    e.message?.contains("permission", ignoreCase = true) == true ->
                        throw Exception("Permission denied - please check your account")
                    else ->
                        throw Exception("Upload failed: ${e.message ?: "Unknown error"}")
                }
            } finally {
                // Clean up compressed file
                compressedPhotoFile?.delete()
            }
        }

        /**
         * Compresses photo before upload to reduce file size
         * Attempts to use advanced compression with format options, falls back to copy if it fails
         * @param context Android context
         * @param originalUri Original photo URI
         * @param filename Filename for the compressed photo
         * @return File containing compressed photo
         */
        private suspend fun compressPhotoBeforeUpload(
            context: Context,
            originalUri: Uri,
            filename: String
        ): File? {
            // A thrown exception or a null result from either compressor falls through to the
            // plain copy below.
            try {
                // Try advanced compression first
                val compressedFile = if (PhotoCompressionManager.isWebPSupported()) {
                    PhotoCompressionManager.compressPhotoToWebP(context, originalUri, filename)
                } else {
                    PhotoCompressionManager.compressPhotoToJPEG(context, originalUri, filename)
                }

                if (compressedFile != null) {
                    // Measure original and compressed sizes
                    val originalSize = getFileSize(context, originalUri)
                    // compressedFile.length() returns 0 if the file does not exist.
                    val compressedSize = compressedFile.length()

                    return compressedFile
                }
            } catch (e: Exception) {
                // Advanced compression failed; the copy below is used instead
            }

            // Fallback to simple copy if advanced compression fails
            return copyFileToCache(context, originalUri, filename)
        }

        /**
         * Copies file to cache for upload (fallback method)
         * @param context Android context
         * @param originalUri Original photo URI
         * @param filename Filename for the copied photo
         * @return File containing photo copy
         */
        private suspend fun copyFileToCache(
            context: Context,
            originalUri: Uri,
            filename: String
        ): File? {
            return try {
                // No stream for the URI means there is nothing to copy.
                val inputStream = context.contentResolver.openInputStream(originalUri) ?: return null
                // The copy is always named with ".jpg" whatever the source format, and the same
                // filename overwrites an earlier cache file.
                val cacheFile = File(context.cacheDir, "${filename}.jpg")

                inputStream.use { input ->
                    FileOutputStream(cacheFile).use { output ->
                        input.copyTo(output)
                    }
                }

                cacheFile
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Estimates the size of the content behind a URI, or 0 if unavailable
         */
        private fun getFileSize(context: Context, uri: Uri): Long {
            return try {
                val inputStream = context.contentResolver.openInputStream(uri)
                inputStream?.use { input ->
                    input.available().toLong()
                } ?: 0L
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * Checks if network is available for upload
         * @param context Android context
         * @return true if network is available, false otherwise
         */
        private fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A missing active network or missing capabilities both mean no upload is attempted.
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            // VALIDATED requires the system to have confirmed working internet access, so a
            // connected network that has not passed that check counts as unavailable.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

        /**
         * Deletes a photo from Firebase Storage
         * @param photoUrl Download URL of the photo to delete
         * @return true if successful, false otherwise
         */
        suspend fun deletePhotoFromFirebase(photoUrl: String?): Boolean {
            // A missing URL means there is nothing to delete, so it counts as success.
            if (photoUrl.isNullOrEmpty()) return true

            return try {
                // Any string that is not a storage URL makes this throw, which is reported as
                // false.
                val photoRef = storage.getReferenceFromUrl(photoUrl)
                photoRef.delete().await()
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Gets download URL for a photo
         * @param photoPath URL of the photo in Firebase Storage
         * @return Download URL, or null on failure
         */
        suspend fun getPhotoDownloadUrl(photoPath: String): String? {
            return try {
                val photoRef = storage.getReferenceFromUrl(photoPath)
                val downloadUrl = photoRef.downloadUrl.await()
                downloadUrl.toString()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Generates a photo filename based on request details
         * @param requestId ID of the key request
         * @return Generated filename
         */
        fun generatePhotoFileName(requestId: String): String {
            // Uses the same pattern as upload names but adds ".jpg", so the result does not equal
            // the object name created by uploadPhotoToFirebase.
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            return "SK_${requestId}_${time}.jpg"
        }

        /**
         * Checks if a photo URL is valid for Firebase Storage
         * @param photoUrl Photo URL to validate
         * @return true if valid Firebase URL, false otherwise
         */
        fun isValidFirebaseStorageUrl(photoUrl: String?): Boolean {
            // This is only a prefix check; the rest of the URL is not examined.
            return photoUrl != null &&
                    photoUrl.startsWith("https://firebasestorage.googleapis.com/")
        }

        /**
         * Deletes photos for completed key requests
         * @param requests Pairs of request ID and photo URL to process
         * @return Number of photos successfully deleted
         */
        suspend fun deletePhotosForCompletedRequests(requests: List<Pair<String, String?>>): Int {
            var deletedCount = 0

            requests.forEach { pair ->
                try {
                    // Requests with a null or empty URL return true and are included in the count.
                    if (deletePhotosForCompletedRequest(pair.first, pair.second)) {
                        deletedCount++
                    }
                } catch (e: Exception) {
                    // Continue with other photos even if one fails
                }
            }

            return deletedCount
        }

        /**
         * Deletes photos for a single completed key request
         * @param requestId ID of the completed request
         * @param photoUrl URL of the photo associated with the request
         * @return true if deletion was successful, false otherwise
         */
        suspend fun deletePhotosForCompletedRequest(requestId: String, photoUrl: String?): Boolean {
            // Null or empty is treated as already deleted.
            if (photoUrl.isNullOrEmpty()) return true

            return try {
                // Delete the photo from Firebase Storage
                deletePhotoFromFirebase(photoUrl)
            } catch (e: Exception) {
                false
            }
        }
    }
}
