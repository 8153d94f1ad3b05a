/*
 * Lets a driver enter a fuel amount, optionally capture receipt and ETR photos with the camera,
 * and save a Pending request to the Firestore fuel_receipts collection, then lists that driver's
 * five newest requests. A tap on a photo button records which photo is wanted in currentPhotoType,
 * passes the camera permission check, and launches the camera to write into a cache file held in
 * currentPhotoFile. onActivityResult reads both fields back to decide which URI to fill.
 * Submitting uploads any stored photos first, then reads the driver's id, name and van shop from
 * SecurePreferencesManager and writes the document. It then reloads the list, which filters on the
 * same id and van shop.
 */
package com.example.virgin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.utils.PhotoStorageManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DriverFuelFragment : Fragment() {
    private lateinit var fuelAmountInput: EditText
    private lateinit var submitFuelRequestButton: Button
    private lateinit var fuelStatusText: TextView
    private lateinit var recentFuelRequestsText: TextView
    private lateinit var takeReceiptPhotoButton: Button
    private lateinit var takeEtrPhotoButton: Button
    private lateinit var receiptPhoto: ImageView
    private lateinit var etrPhoto: ImageView
    private lateinit var db: FirebaseFirestore
    /**
     * Cache file the camera is told to write to; it is set before the capture is launched and read
     * when the result arrives, so a capture started before an earlier one returns replaces it.
     */
    private var currentPhotoFile: File? = null
    /**
     * Set to "receipt" or "etr" by the photo button tapped; onActivityResult fills neither URI for
     * any other value.
     */
    private var currentPhotoType: String = ""
    /**
     * Null until a receipt photo is captured; when non-null at submit time the photo is uploaded,
     * and a successful submit sets it back to null.
     */
    internal var receiptPhotoUri: Uri? = null
    internal var etrPhotoUri: Uri? = null

    companion object {
        /**
         * Request codes that tell the camera result and the permission result apart in their
         * callbacks.
         */
        private const val REQUEST_IMAGE_CAPTURE = 1
        private const val REQUEST_CAMERA_PERMISSION = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_driver_fuel, container, false)
        // Firestore is fetched before the views are bound because loadRecentFuelRequests, called
        // at the end of this method, queries it.
        db = FirebaseFirestore.getInstance()

        // Initialize views
        fuelAmountInput = view.findViewById(R.id.fuelAmountInput)!!
        // Each binding ends in !!, so a view id absent from the layout throws here during
        // onCreateView instead of in a later click handler.
        submitFuelRequestButton = view.findViewById(R.id.submitFuelRequestButton)!!
        fuelStatusText = view.findViewById(R.id.fuelStatusText)!!
        recentFuelRequestsText = view.findViewById(R.id.recentFuelRequestsText)!!
        takeReceiptPhotoButton = view.findViewById(R.id.takeReceiptPhotoButton)!!
        takeEtrPhotoButton = view.findViewById(R.id.takeEtrPhotoButton)!!
        receiptPhoto = view.findViewById(R.id.receiptPhoto)!!
        etrPhoto = view.findViewById(R.id.etrPhoto)!!

        // Set up click listeners
        setupClickListeners()

        // Load recent fuel requests
        loadRecentFuelRequests()

        return view
    }

    private fun setupClickListeners() {
        submitFuelRequestButton.setOnClickListener {
            submitFuelRequest()
        }

        takeReceiptPhotoButton.setOnClickListener {
            // The type must be stored before the permission check, because it is only read in the
            // camera result callback, which may come after a permission dialog.
            currentPhotoType = "receipt"
            checkCameraPermissionAndTakePhoto()
        }

        takeEtrPhotoButton.setOnClickListener {
            currentPhotoType = "etr"
            checkCameraPermissionAndTakePhoto()
        }
    }

    private fun submitFuelRequest() {
        // toIntOrNull gives null for blank, non-numeric or out-of-Int-range text; with the check
        // below, "1500" passes while "0", "-5" and "abc" stop here with a message.
        val fuelAmount = fuelAmountInput.text.toString().toIntOrNull()
        if (fuelAmount == null || fuelAmount <= 0) {
            fuelStatusText.text = "Please enter a valid fuel amount"
            return
        }

        // Show loading state
        submitFuelRequestButton.isEnabled = false
        // Together with isEnabled = false above, this loading state is undone by each upload
        // failure branch, the outer catch and the success path, so a second tap cannot start a
        // parallel submit meanwhile.
        submitFuelRequestButton.text = "Submitting..."
        submitFuelRequestButton.setBackgroundResource(R.drawable.button_disabled)
        fuelStatusText.text = "⏳ Submitting fuel request..."

        // Launched in the view lifecycle scope, so the work is cancelled when the fragment's view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Generate receipt ID
                val receiptId = "fuel_request_${System.currentTimeMillis()}"
                // The millisecond clock reading in receiptId serves as both the document id and
                // the base of the photo upload names; this readable date is stored separately for
                // the list.
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)

                // Upload receipt photo if available
                var receiptPhotoUrl = ""
                // Photos are uploaded before anything is written, so a failed upload returns
                // before any Firestore document exists.
                if (receiptPhotoUri != null) {
                    try {
                        fuelStatusText.text = "⏳ Uploading receipt photo..."
                        // withTimeout(60000) cancels an upload still running after 60 seconds and
                        // throws, which the catch below reports; a null URL from the upload
                        // becomes an empty string, so the request is still saved without that
                        // photo.
                        receiptPhotoUrl = withTimeout(60000) {
                            PhotoStorageManager.uploadPhotoToFirebase(requireContext(),
                                receiptPhotoUri!!,
                                receiptId)
                        } ?: ""
                    } catch (e: Exception) {
                        fuelStatusText.text = "❌ Error uploading receipt photo: ${e.message}"
                        submitFuelRequestButton.isEnabled = true
                        submitFuelRequestButton.text = "Submit Fuel Request"
                        submitFuelRequestButton.setBackgroundResource(R.drawable.button_green)
                        // Returning from the launch skips the ETR upload and the database write.
                        return@launch
                    }
                }

                // Upload ETR photo if available
                var etrPhotoUrl = ""
                if (etrPhotoUri != null) {
                    try {
                        fuelStatusText.text = "⏳ Uploading ETR photo..."
                        // The ETR upload name is the receipt id plus _etr, for example
                        // fuel_request_<millis>_etr, so both photos of one request share a stem.
                        etrPhotoUrl = withTimeout(60000) {
                            PhotoStorageManager.uploadPhotoToFirebase(requireContext(),
                                etrPhotoUri!!,
                                "${receiptId}_etr")
                        } ?: ""
                    } catch (e: Exception) {
                        fuelStatusText.text = "❌ Error uploading ETR photo: ${e.message}"
                        submitFuelRequestButton.isEnabled = true
                        submitFuelRequestButton.text = "Submit Fuel Request"
                        submitFuelRequestButton.setBackgroundResource(R.drawable.button_green)
                        return@launch
                    }
                }

                // Get user data
                val context = requireContext()
                val securePreferencesManager = SecurePreferencesManager(context)
                // When preferences hold no value, the request is refused through the outer catch
                // instead of being saved under another driver's identity.
                val userId = securePreferencesManager.getUserId() ?: throw IllegalStateException("No driver id stored")
                val userFullName = securePreferencesManager.getUserFullName() ?: throw IllegalStateException("No driver name stored")
                val vanShop = securePreferencesManager.getVanShop() ?: throw IllegalStateException("No van shop stored")

                fuelStatusText.text = "⏳ Saving to database..."

                // Create fuel receipt data
                val fuelReceiptData = mapOf(
                    "receiptId" to receiptId,
                    "fuelAmount" to fuelAmount,
                    "driverId" to userId,
                    "driverName" to userFullName,
                    "vanShop" to vanShop,
                    "status" to "Pending",
                    "submittedAt" to System.currentTimeMillis(),
                    "date" to date,
                    "receiptPhotoUrl" to receiptPhotoUrl,
                    "etrPhotoUrl" to etrPhotoUrl
                )

                // Save to fuel_receipts collection
                db.collection("fuel_receipts").document(receiptId)
                    .set(fuelReceiptData)
                    .await()

                // Success is shown only after the Firestore set has completed through await.
                fuelStatusText.text = "✅ Fuel request submitted successfully!"

                // Clear inputs
                fuelAmountInput.text.clear()
                receiptPhoto.visibility = View.GONE
                etrPhoto.visibility = View.GONE
                // Clearing both URIs keeps the next request from uploading these photos again.
                receiptPhotoUri = null
                etrPhotoUri = null

                // Reset button
                submitFuelRequestButton.isEnabled = true
                submitFuelRequestButton.text = "Submit Fuel Request"
                submitFuelRequestButton.setBackgroundResource(R.drawable.button_green)

                // Reload recent requests
                loadRecentFuelRequests()

            } catch (e: Exception) {
                // Reached for a missing driver id, name or van shop, a failed Firestore write, or
                // cancellation of the coroutine; unlike the upload errors, the exception message
                // is not shown.
                fuelStatusText.text = "❌ Error submitting fuel request"
                submitFuelRequestButton.isEnabled = true
                submitFuelRequestButton.text = "Submit Fuel Request"
                submitFuelRequestButton.setBackgroundResource(R.drawable.button_green)
            }
        }
    }

    private fun checkCameraPermissionAndTakePhoto() {
        // When permission is missing, the answer arrives in onRequestPermissionsResult, which
        // starts takePhoto only when the first result is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION)
        } else {
            takePhoto()
        }
    }

    private fun takePhoto() {
        try {
            // The camera app is asked to write the full image into the new file through a
            // FileProvider content URI with read and write grants; if createImageFile returns
            // null, no camera is launched.
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                currentPhotoFile = createImageFile()
                currentPhotoFile?.also {
                    // The authority must match a FileProvider configured for the app, otherwise
                    // getUriForFile throws and the catch below shows the message.
                    val photoURI = FileProvider.getUriForFile(
                        requireContext(),
                        "com.example.virgin.provider",
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // The outcome returns to onActivityResult under REQUEST_IMAGE_CAPTURE.
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                }
            }
        } catch (e: Exception) {
            fuelStatusText.text = "Error taking photo: ${e.message}"
        }
    }

    private fun createImageFile(): File? {
        return try {
            // createTempFile inserts a unique number between this prefix and .jpg, so two captures
            // in the same second still get distinct files in the cache directory.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName = "FUEL_${timeStamp}_"
            val storageDir = requireContext().cacheDir
            File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: Exception) {
            fuelStatusText.text = "Error creating image file: ${e.message}"
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful capture stores a URI; a plain file URI of the cache file is kept, not
        // the content URI handed to the camera, and that is what the later upload receives.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            currentPhotoFile?.let {
                val photoUri = Uri.fromFile(it)
                if (currentPhotoType == "receipt") {
                    receiptPhotoUri = photoUri
                    receiptPhoto.visibility = View.VISIBLE
                    // A placeholder drawable is shown rather than the captured image itself.
                    receiptPhoto.setImageResource(R.drawable.placeholder_photo)
                    fuelStatusText.text = "✅ Receipt photo captured"
                } else if (currentPhotoType == "etr") {
                    etrPhotoUri = photoUri
                    etrPhoto.visibility = View.VISIBLE
                    etrPhoto.setImageResource(R.drawable.placeholder_photo)
                    fuelStatusText.text = "✅ ETR photo captured"
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            fuelStatusText.text = "Photo capture cancelled"
        } else {
            fuelStatusText.text = "Error taking photo"
        }
    }

    private fun loadRecentFuelRequests() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val context = requireContext()
                val securePreferencesManager = SecurePreferencesManager(context)
                // Without a stored id or van shop the query is not run, and the catch shows the
                // message, for example "No driver id stored".
                val currentUserId = securePreferencesManager.getUserId() ?: throw IllegalStateException("No driver id stored")
                val vanShop = securePreferencesManager.getVanShop() ?: throw IllegalStateException("No van shop stored")

                // The two equality filters must match exactly what submitFuelRequest wrote to
                // driverId and vanShop. The newest five come back.
                val fuelReceipts = db.collection("fuel_receipts")
                    .whereEqualTo("driverId", currentUserId)
                    .whereEqualTo("vanShop", vanShop)
                    .orderBy("submittedAt", Query.Direction.DESCENDING)
                    .limit(5)
                    .get()
                    .await()

                if (!fuelReceipts.isEmpty) {
                    val sb = StringBuilder()
                    sb.append("Recent Fuel Requests:\n\n")

                    // The query already returns the newest first; this keeps that order.
                    for (document in fuelReceipts.documents.sortedByDescending { it.getLong("submittedAt") ?: 0L }) {
                        // fuelAmount was written as an Int, but Firestore stores integers as
                        // 64-bit values, so getLong reads it back; a missing field shows as 0.
                        val amount = document.getLong("fuelAmount") ?: 0L
                        val date = document.getString("date") ?: "Unknown"
                        // A missing status falls back to Pending, the same value submitFuelRequest
                        // writes.
                        val status = document.getString("status") ?: "Pending"

                        sb.append("💰 KSH $amount\n")
                        sb.append("📅 Date: $date\n")
                        sb.append("📊 Status: $status\n")
                        // A 30-character rule and a blank line separate entries.
                        sb.append("─".repeat(30)).append("\n\n")
                    }

                    recentFuelRequestsText.text = sb.toString()
                } else {
                    recentFuelRequestsText.text = "No fuel requests found."
                }
            } catch (e: Exception) {
                recentFuelRequestsText.text = "Error loading fuel requests: ${e.message}"
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, which the platform can deliver when the request is
            // interrupted, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                fuelStatusText.text = "Camera permission is required to take photos"
            }
        }
    }
}
