/*
 * Turns an image referenced by a content Uri into a smaller JPEG or WebP file in the app's cache
 * directory. Both compress methods run one pipeline: read the image bounds, decode with a
 * power-of-two sample size, scale down to fit 1024×1024 keeping the aspect ratio, then encode to a
 * file. Any failure along the way yields null rather than an exception. All members live in the
 * companion object and share only the size and quality constants.
 */
package com.example.virgin.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class PhotoCompressionManager {
    companion object {
        private const val TAG = "PhotoCompressionManager"

        private const val MAX_WIDTH = 1024
        private const val MAX_HEIGHT = 1024
        /**
         * JPEG_QUALITY is used for JPEG output and QUALITY for WebP output, both on the 0–100
         * scale of Bitmap.compress.
         */
        private const val JPEG_QUALITY = 85
        private const val QUALITY = 80

        /**
         * Compress photo to JPEG format
         */
        suspend fun compressPhotoToJPEG(
            context: Context,
            imageUri: Uri,
            outputFileName: String
        ): File? {
            try {
                // Decoding and file writing here are blocking calls with no suspension point, so
                // they run on whatever thread the coroutine is on.
                val bitmap = loadAndResizeBitmap(context, imageUri) ?: return null

                // The extension is appended to outputFileName, and an existing file with that name
                // is overwritten.
                val outputFile = File(context.cacheDir, "$outputFileName.jpg")
                val success = compressBitmapToJPEG(bitmap, outputFile)

                if (success) {
                    val originalSize = getFileSize(context, imageUri)
                    val compressedSize = outputFile.length()
                    return outputFile
                }
                return null

            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Compress photo to WebP format
         */
        suspend fun compressPhotoToWebP(
            context: Context,
            imageUri: Uri,
            outputFileName: String
        ): File? {
            try {
                val bitmap = loadAndResizeBitmap(context, imageUri) ?: return null

                // Same pipeline as the JPEG path; only the extension and the encoder differ.
                val outputFile = File(context.cacheDir, "$outputFileName.webp")
                val success = compressBitmapToWebP(bitmap, outputFile)

                if (success) {
                    val originalSize = getFileSize(context, imageUri)
                    val compressedSize = outputFile.length()
                    return outputFile
                }
                return null

            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Load bitmap from URI and resize if necessary
         */
        private fun loadAndResizeBitmap(context: Context, imageUri: Uri): Bitmap? {
            return try {
                // First, get image dimensions without loading the full bitmap
                val inputStream = context.contentResolver.openInputStream(imageUri)
                val options = BitmapFactory.Options().apply {
                    // With inJustDecodeBounds the decoder returns no bitmap and only fills
                    // outWidth and outHeight. It consumes the stream, so a second stream is opened
                    // for the real decode.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeStream(inputStream, null, options)
                inputStream?.close()

                // Calculate sample size for memory-efficient loading
                val sampleSize = calculateSampleSize(options.outWidth, options.outHeight)

                // Load the bitmap with calculated sample size
                val loadOptions = BitmapFactory.Options().apply {
                    // If the bounds pass failed, outWidth and outHeight are -1 and the sample size
                    // comes out as 1.
                    inSampleSize = sampleSize
                    // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so
                    // transparent areas are not kept.
                    inPreferredConfig = Bitmap.Config.RGB_565 // Save memory
                }

                val finalInputStream = context.contentResolver.openInputStream(imageUri)
                val originalBitmap = BitmapFactory.decodeStream(finalInputStream, null, loadOptions)
                finalInputStream?.close()

                if (originalBitmap == null) return null

                // Further resize if still too large
                val resizedBitmap = resizeBitmap(originalBitmap)

                // Clean up original if we created a new one
                if (resizedBitmap != originalBitmap) {
                    // Only the scaled copy is returned, so the decoded source is released. When no
                    // scaling happened, both references are the same bitmap, which must not be
                    // recycled.
                    originalBitmap.recycle()
                }

                resizedBitmap

            } catch (e: Exception) {
                null
            }
        }

        /**
         * Calculate sample size for memory-efficient bitmap loading
         */
        private fun calculateSampleSize(width: Int, height: Int): Int {
            var sampleSize = 1
            // Doubles the factor while both sides stay at least 2048 after division, so the decode
            // stays above the target and resizeBitmap does the exact fit. Example: 4000×3000 gives
            // 2 (2000×1500), since 2000 is below 2048.
            while (width / sampleSize >= MAX_WIDTH * 2 && height / sampleSize >= MAX_HEIGHT * 2) {
                sampleSize *= 2
            }
            return sampleSize
        }

        /**
         * Resize bitmap if it exceeds maximum dimensions
         */
        private fun resizeBitmap(bitmap: Bitmap): Bitmap {
            val width = bitmap.width
            val height = bitmap.height

            // Check if resizing is needed
            if (width <= MAX_WIDTH && height <= MAX_HEIGHT) {
                return bitmap
            }

            // Calculate new dimensions maintaining aspect ratio
            val widthRatio = MAX_WIDTH.toFloat() / width.toFloat()
            val heightRatio = MAX_HEIGHT.toFloat() / height.toFloat()
            // The smaller ratio keeps both sides inside the bounds. Continuing the example,
            // 2000×1500 gives min(0.512, 0.683) = 0.512 and a 1024×768 result.
            val ratio = minOf(widthRatio, heightRatio)

            val newWidth = (width * ratio).toInt()
            val newHeight = (height * ratio).toInt()

            return try {
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } catch (e: Exception) {
                bitmap // Return original if scaling fails
            }
        }

        /**
         * Compress bitmap to JPEG file
         */
        private fun compressBitmapToJPEG(bitmap: Bitmap, outputFile: File): Boolean {
            return try {
                val outputStream = FileOutputStream(outputFile)
                // Returns the encoder's own success flag, and an exception from opening or writing
                // the file also yields false.
                val success = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)
                outputStream.close()
                success
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Compress bitmap to WebP file
         */
        private fun compressBitmapToWebP(bitmap: Bitmap, outputFile: File): Boolean {
            return try {
                val outputStream = FileOutputStream(outputFile)
                // Use WEBP format with lossy compression
                val success = bitmap.compress(Bitmap.CompressFormat.WEBP, QUALITY, outputStream)
                outputStream.close()
                success
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Get file size from URI
         */
        private fun getFileSize(context: Context, uri: Uri): Long {
            return try {
                // The byte count that available() reports for a fresh stream is returned as the
                // size; a null stream or an error gives 0.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    inputStream.available().toLong()
                } ?: 0L
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * Get compression statistics
         */
        fun getCompressionStats(originalSize: Long, compressedSize: Long): String {
            val originalKB = originalSize / 1024
            val compressedKB = compressedSize / 1024
            // Example: 2,048,000 and 512,000 bytes give "2000KB → 500KB (75.0% reduction)". KB
            // values are truncated by integer division, and a larger output gives a negative
            // percentage.
            val reduction = (1 - compressedSize.toDouble() / originalSize.toDouble()) * 100

            // String.format uses the default locale, so the decimal separator can be a comma.
            return "${originalKB}KB → ${compressedKB}KB (${String.format("%.1f", reduction)}% reduction)"
        }

        /**
         * Check if WebP is supported on this device
         */
        fun isWebPSupported(): Boolean {
            return try {
                // Probes by encoding a 1×1 bitmap into memory at quality 100; true only if the
                // encoder reports success and nothing throws.
                val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                val outputStream = ByteArrayOutputStream()
                val success = bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)
                bitmap.recycle()
                success
            } catch (e: Exception) {
                false
            }
        }
    }
}
