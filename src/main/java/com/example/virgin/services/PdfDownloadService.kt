/*
 * Fetches an order's PDF from a Firestore "OrderPDFs" document that matches both order number and
 * van shop, decodes its Base64 "pdfData" field and writes the bytes to a "Downloads" folder under
 * the app's external files directory. Both public methods run the same query and differ only in
 * their result handler. The first handler shows a toast and tries to open the file in a viewer.
 * The second copies a cache file into place and registers it with DownloadManager. Callers learn
 * the outcome only through the onSuccess and onError string callbacks, which run later from
 * Firestore's listeners.
 */
package com.example.virgin.services

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.core.content.FileProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PdfDownloadService(private val context: Context) {
    
    /**
     * One Firestore handle, used by both queries.
     */
    private val db = FirebaseFirestore.getInstance()
    
    /**
     * Returns at once; the outcome arrives later through onSuccess or onError, once
     * handleOrderPdfQuery or handleDownloadFailure runs.
     */
    fun downloadOrderPdf(
        orderNumber: String,
        vanShop: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // This query matches on both orderNumber and vanShop, as order numbers may repeat across
        // van shops. If several documents still match, the first one returned is used.
        db.collection("OrderPDFs")
            .whereEqualTo("orderNumber", orderNumber)
            .whereEqualTo("vanShop", vanShop)
            .get()
            .addOnSuccessListener { snapshot ->
                handleOrderPdfQuery(snapshot, orderNumber, onSuccess, onError)
            }
            .addOnFailureListener { e ->
                handleDownloadFailure(e, onError)
            }
    }
    
    /**
     * Runs the same query as downloadOrderPdf, but the result goes to DownloadManager and the file
     * is not opened automatically.
     */
    fun downloadOrderPdfWithSystemDownloadManager(
        orderNumber: String,
        vanShop: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        db.collection("OrderPDFs")
            .whereEqualTo("orderNumber", orderNumber)
            .whereEqualTo("vanShop", vanShop)
            .get()
            .addOnSuccessListener { snapshot ->
                handleSystemDownloadQuery(snapshot, orderNumber, onSuccess, onError)
            }
            .addOnFailureListener { e ->
                handleSystemDownloadFailure(e, onError)
            }
    }
    
    private fun handleOrderPdfQuery(
        snapshot: QuerySnapshot,
        orderNumber: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // An empty result means no document has this orderNumber and vanShop pair, so nothing is
        // written.
        if (snapshot.isEmpty) {
            onError("PDF not found for order: $orderNumber")
            return
        }
        
        val document = snapshot.documents[0]
        val pdfData = document.getString("pdfData")
        // The name is resolved before the data check, but it is only used once pdfData turns out
        // to be non-empty.
        val fileName = resolveFileName(document.getString("originalFileName"), orderNumber)
        
        // A missing field and an empty string both land here, so no zero-byte file is ever
        // created.
        if (pdfData.isNullOrEmpty()) {
            onError("PDF data is empty for order: $orderNumber")
            return
        }
        
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the second
            // catch turns into "Invalid PDF data format".
            val bytes = Base64.decode(pdfData, Base64.DEFAULT)
            
            // Create Downloads directory if it doesn't exist
            val downloadsDir = File(context.getExternalFilesDir(null), "Downloads")
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }
            
            // FileOutputStream truncates any existing file of the same name, so a repeat download
            // of an order replaces the earlier copy.
            val file = File(downloadsDir, fileName)
            FileOutputStream(file).use { fos ->
                fos.write(bytes)
            }
            
            // Show download notification
            showDownloadNotification(file.absolutePath, fileName)
            
            // Auto-open the PDF
            openPdfFile(file)
            
            // Success is reported even when no viewer opens the file, because openPdfFile handles
            // its own failures with a toast instead of onError.
            handleDownloadSuccess(onSuccess, fileName)
            
        } catch (e: IOException) {
            onError("Failed to save PDF: ${e.message}")
        } catch (e: IllegalArgumentException) {
            onError("Invalid PDF data format")
        }
    }
    
    private fun handleDownloadSuccess(onSuccess: (String) -> Unit, fileName: String) {
        onSuccess("PDF downloaded and opened: $fileName")
    }
    
    private fun handleDownloadFailure(e: Exception, onError: (String) -> Unit) {
        onError("Failed to download PDF: ${e.message}")
    }
    
    /**
     * Mirrors handleOrderPdfQuery up to decoding. After that, the bytes go through a cache file
     * and the finished file is announced through DownloadManager.
     */
    private fun handleSystemDownloadQuery(
        snapshot: QuerySnapshot,
        orderNumber: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        if (snapshot.isEmpty) {
            onError("PDF not found for order: $orderNumber")
            return
        }
        
        val document = snapshot.documents[0]
        val pdfData = document.getString("pdfData")
        val fileName = resolveFileName(document.getString("originalFileName"), orderNumber)
        
        if (pdfData.isNullOrEmpty()) {
            onError("PDF data is empty for order: $orderNumber")
            return
        }
        
        try {
            // Unlike the other handler, one broad catch covers this step too, so bad Base64 is
            // reported as "Failed to initiate download".
            val bytes = Base64.decode(pdfData, Base64.DEFAULT)
            
            // Create temporary file
            val tempFile = File(context.cacheDir, "temp_$fileName")
            // The cache file gets a "temp_" prefix, so a fileName of "1234.pdf" becomes
            // "temp_1234.pdf" in cacheDir.
            FileOutputStream(tempFile).use { fos ->
                fos.write(bytes)
            }
            
            // Use DownloadManager
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            
            // Get Downloads directory
            val downloadsDir = File(context.getExternalFilesDir(null), "Downloads")
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }
            
            val outputFile = File(downloadsDir, fileName)
            
            // A download request takes only http(s) URIs, so the decoded file is put in place here
            // and handed to DownloadManager as a completed download, with its notification.
            tempFile.copyTo(outputFile, overwrite = true)
            // The arguments are, in order: title, description, not scannable by the media scanner,
            // MIME type, absolute path, byte length read after the copy, and show a notification.
            downloadManager.addCompletedDownload(
                "Order PDF: $orderNumber", "Picklist for order $orderNumber", false,
                "application/pdf", outputFile.absolutePath, outputFile.length(), true
            )
            
            handleSystemDownloadSuccess(onSuccess, fileName)
            
        } catch (e: Exception) {
            onError("Failed to initiate download: ${e.message}")
        }
    }
    
    private fun handleSystemDownloadSuccess(onSuccess: (String) -> Unit, fileName: String) {
        onSuccess("PDF download started: $fileName")
    }
    
    private fun handleSystemDownloadFailure(e: Exception, onError: (String) -> Unit) {
        onError("Failed to download PDF: ${e.message}")
    }
    
    /**
     * File(it).name keeps only the last path segment, so "orders/5/pick.pdf" becomes "pick.pdf". A
     * null, empty, "." or ".." name falls back to the order number; for example, order "1234"
     * gives "1234.pdf".
     */
    private fun resolveFileName(originalFileName: String?, orderNumber: String): String {
        val name = originalFileName?.let { File(it).name }
        return if (name.isNullOrEmpty() || name == "." || name == "..") "${orderNumber}.pdf" else name
    }
    
    private fun openPdfFile(file: File) {
        try {
            // The authority string must match a FileProvider declared for this app, and the file
            // must lie under one of its configured paths. Otherwise this call throws, and the
            // outer catch shows an error toast.
            val uri = FileProvider.getUriForFile(
                context,
                "com.example.virgin.provider",
                file
            )
            
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // Without this grant the receiving app cannot read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            // Check if there's an app that can handle this intent
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // Fallback: try to open with any app that can handle files
                val fallbackIntent = Intent(Intent.ACTION_VIEW).apply {
                    // The wildcard type widens the match to any app that views arbitrary content,
                    // used only when no PDF handler resolves.
                    setDataAndType(uri, "*/*")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                
                if (fallbackIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(fallbackIntent)
                } else {
                    // Show a toast message if no app can open the file
                    android.widget.Toast.makeText(
                        context,
                        "No app found to open PDF files",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            // Any failure while building the URI or starting the activity ends here, so the caller
            // never hears of it through onError.
            android.widget.Toast.makeText(
                context,
                "Failed to open PDF: ${e.message}",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    private fun showDownloadNotification(filePath: String, fileName: String) {
        // Shows a toast with the downloaded file name
        android.widget.Toast.makeText(
            context,
            "PDF downloaded: $fileName",
            android.widget.Toast.LENGTH_LONG
        ).show()
    }
}
