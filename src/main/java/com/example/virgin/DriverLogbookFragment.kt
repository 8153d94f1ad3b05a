/*
 * Records a driver's daily start and end odometer readings, each optionally backed by a camera
 * photo, in one Firestore document per driver per day. On view creation it binds the widgets,
 * wires the buttons and reads today's entry to decide which submit and photo buttons stay enabled.
 * A photo button sets currentPhotoType, obtains camera permission if needed, and launches the
 * camera writing to a cache file; onActivityResult then stores that file's Uri in the start or end
 * field. Submitting start uploads any photo, then merges the entry; submitting end requires that
 * entry, checks the reading exceeds the start, uploads and updates it. Each successful submit
 * clears its input, preview and photo Uri, then reloads today's entry.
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
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds all screen state itself; the lateinit views are bound in onCreateView, and every method
 * that touches them assumes that has already run.
 */
class DriverLogbookFragment : Fragment() {

    /**
     * Assigned in onCreateView before loadTodayLogbook runs, so its first query finds it
     * initialized.
     */
    private lateinit var db: FirebaseFirestore

    private lateinit var startMileageInput: EditText
    private lateinit var endMileageInput: EditText
    private lateinit var submitStartMileageButton: Button
    private lateinit var submitEndMileageButton: Button
    private lateinit var logbookStatusText: TextView
    private lateinit var todayLogbookText: TextView

    private lateinit var takeStartMileagePhotoButton: Button
    private lateinit var takeEndMileagePhotoButton: Button
    private lateinit var startMileagePhoto: ImageView
    private lateinit var endMileagePhoto: ImageView

    /**
     * Filled by onActivityResult from the captured file and read by the matching submit method. A
     * non-null value triggers an upload, and a successful submit sets it back to null so the next
     * submit does not send the same photo again.
     */
    var startMileagePhotoUri: Uri? = null
    var endMileagePhotoUri: Uri? = null
    /**
     * The file the camera was last told to write into. onActivityResult reads it after the camera
     * returns, so it must be set before startActivityForResult.
     */
    private var currentPhotoFile: File? = null
    /**
     * Either "start" or "end", set by the photo buttons. It has to survive the permission dialog
     * and the camera round trip, because onActivityResult uses it to pick which Uri and preview to
     * fill; any other value makes onActivityResult store nothing.
     */
    private var currentPhotoType: String = ""

    companion object {
        /**
         * Request codes route results back: 1 to onActivityResult, 2 to
         * onRequestPermissionsResult.
         */
        private const val REQUEST_IMAGE_CAPTURE = 1
        private const val REQUEST_CAMERA_PERMISSION = 2
    }

    /**
     * Without the grant, the answer arrives in onRequestPermissionsResult, which calls takePhoto
     * itself when granted; with the grant, the camera opens at once.
     */
    private fun checkCameraPermissionAndTakePhoto() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) 
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        } else {
            takePhoto()
        }
    }

    /**
     * Returns null after showing the error text, and takePhoto then launches nothing.
     */
    private fun createImageFile(): File? {
        return try {
            // Second-resolution timestamp, so two captures in the same second share a prefix;
            // createTempFile adds its own unique digits, so the files still differ.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName = "MILEAGE_${timeStamp}_"
            // The file lives in the app's cache directory, which the system may clear when space
            // runs low.
            File.createTempFile(imageFileName, ".jpg", requireContext().cacheDir)
        } catch (e: Exception) {
            logbookStatusText.text = "Error creating image file: ${e.message}"
            null
        }
    }

    /**
     * Reads today's entry for this driver and sets each half of the form: a stored startMileage or
     * endMileage above zero locks that half's submit button, photo button and input; zero, a
     * missing field or no document at all unlocks them. It never writes logbookStatusText, so
     * messages from the submits stay visible.
     */
    private fun loadTodayLogbook() {
        // Launched on Main, in the view's scope, so the UI writes run on the main thread and stop
        // with the view. await suspends instead of blocking it.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // yyyy-MM-dd in the device's time zone; both submit methods format the date the
                // same way, so they agree on today unless the day changes between calls.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)

                // Get user data from SecurePreferencesManager
                val securePref = SecurePreferencesManager(requireContext())
                // This query filters on the values submitStartMileage writes. Without them
                // stored, the catch below reports the failure.
                val userId = securePref.getUserId() ?: throw IllegalStateException("No driver id stored")
                val vanShop = securePref.getVanShop() ?: throw IllegalStateException("No van shop stored")

                // Fetch today's logbook data
                val logbookSnapshot = db.collection("logbook")
                    .whereEqualTo("driverId", userId)
                    .whereEqualTo("vanShop", vanShop)
                    .whereEqualTo("date", today)
                    .limit(1)
                    .get()
                    .await()

                // limit(1) means at most one match is read; if several documents matched, the
                // first one returned is used.
                if (!logbookSnapshot.isEmpty) {
                    val logbookDoc = logbookSnapshot.documents[0]
                    // Missing numbers become 0, which the checks below treat as not submitted, so
                    // a stored reading of 0 also counts as not submitted.
                    val startMileage = logbookDoc.getLong("startMileage") ?: 0L
                    val endMileage = logbookDoc.getLong("endMileage") ?: 0L
                    val totalDistance = logbookDoc.getLong("totalDistance") ?: 0L
                    val status = logbookDoc.getString("status") ?: "Not Started"

                    // Update UI based on submission status
                    if (startMileage > 0) {
                        // Start mileage already submitted
                        submitStartMileageButton.isEnabled = false
                        submitStartMileageButton.text = "Start Mileage Submitted"
                        submitStartMileageButton.setBackgroundResource(R.drawable.button_disabled)
                        takeStartMileagePhotoButton.isEnabled = false
                        takeStartMileagePhotoButton.setBackgroundResource(R.drawable.button_disabled)
                        startMileageInput.isEnabled = false
                    } else {
                        // Start mileage not submitted yet
                        submitStartMileageButton.isEnabled = true
                        submitStartMileageButton.text = "Submit Start Mileage"
                        submitStartMileageButton.setBackgroundResource(R.drawable.button_green)
                        takeStartMileagePhotoButton.isEnabled = true
                        takeStartMileagePhotoButton.setBackgroundResource(R.drawable.button_green)
                        startMileageInput.isEnabled = true
                    }

                    if (endMileage > 0) {
                        // End mileage already submitted
                        submitEndMileageButton.isEnabled = false
                        submitEndMileageButton.text = "End Mileage Submitted"
                        submitEndMileageButton.setBackgroundResource(R.drawable.button_disabled)
                        takeEndMileagePhotoButton.isEnabled = false
                        takeEndMileagePhotoButton.setBackgroundResource(R.drawable.button_disabled)
                        endMileageInput.isEnabled = false
                    } else {
                        // End mileage not submitted yet
                        submitEndMileageButton.isEnabled = true
                        submitEndMileageButton.text = "Submit End Mileage"
                        submitEndMileageButton.setBackgroundResource(R.drawable.button_red)
                        takeEndMileagePhotoButton.isEnabled = true
                        takeEndMileagePhotoButton.setBackgroundResource(R.drawable.button_red)
                        endMileageInput.isEnabled = true
                    }

                    // Example: start 12000, end 12150 and total 150 give the full summary; an
                    // entry with only a start of 12000 shows the placeholder lines for end and
                    // distance.
                    val displayText = if (endMileage > 0) {
                        """
                        📋 TODAY'S LOGBOOK
                        • Start Mileage: $startMileage km
                        • End Mileage: $endMileage km
                        • Total Distance: $totalDistance km
                        • Status: $status
                        """.trimIndent()
                    } else {
                        """
                        📋 TODAY'S LOGBOOK
                        • Start Mileage: $startMileage km
                        • End Mileage: Not submitted yet
                        • Total Distance: Not calculated yet
                        • Status: $status
                        """.trimIndent()
                    }
                    todayLogbookText.text = displayText
                } else {
                    // This branch also runs when the day's document exists but lacks the driverId,
                    // vanShop or date fields the query matches on.
                    todayLogbookText.text = "No logbook entry for today yet."
                    // No logbook entry found, enable both submit buttons
                    submitStartMileageButton.isEnabled = true
                    submitStartMileageButton.text = "Submit Start Mileage"
                    submitStartMileageButton.setBackgroundResource(R.drawable.button_green)
                    takeStartMileagePhotoButton.isEnabled = true
                    takeStartMileagePhotoButton.setBackgroundResource(R.drawable.button_green)
                    startMileageInput.isEnabled = true

                    submitEndMileageButton.isEnabled = true
                    submitEndMileageButton.text = "Submit End Mileage"
                    submitEndMileageButton.setBackgroundResource(R.drawable.button_red)
                    takeEndMileagePhotoButton.isEnabled = true
                    takeEndMileagePhotoButton.setBackgroundResource(R.drawable.button_red)
                    endMileageInput.isEnabled = true
                }
            } catch (e: Exception) {
                // Buttons and inputs keep whatever state they had before this call.
                todayLogbookText.text = "Error loading today's logbook"
            }
        }
    }

    /**
     * Must run after the buttons are bound in onCreateView.
     */
    private fun setupClickListeners() {
        // Submit start mileage button
        submitStartMileageButton.setOnClickListener {
            submitStartMileage()
        }

        // Submit end mileage button
        submitEndMileageButton.setOnClickListener {
            submitEndMileage()
        }

        // Take start mileage photo button
        takeStartMileagePhotoButton.setOnClickListener {
            // Set before the permission check because takePhoto may run later, from
            // onRequestPermissionsResult, and still needs to know which reading the photo belongs
            // to.
            currentPhotoType = "start"
            checkCameraPermissionAndTakePhoto()
        }

        // Take end mileage photo button
        takeEndMileagePhotoButton.setOnClickListener {
            currentPhotoType = "end"
            checkCameraPermissionAndTakePhoto()
        }
    }

    /**
     * Parses the reading, locks the button, then in a coroutine reads the day's document, checks
     * ordering, uploads the optional photo, updates the document and refreshes. Every early exit
     * inside the coroutine puts the button back to its enabled red state so the driver can retry.
     */
    private fun submitEndMileage() {
        val endMileageStr = endMileageInput.text.toString()

        // Validate input
        val endMileage = endMileageStr.toIntOrNull()
        // toIntOrNull rejects empty text, decimals such as 12000.5 and values outside Int range; a
        // negative number passes here and is stopped by the comparison with the start reading.
        if (endMileage == null) {
            logbookStatusText.text = "Please enter a valid end mileage"
            return
        }

        // Show loading state
        submitEndMileageButton.isEnabled = false
        // With the button disabled just above, a second tap cannot start a parallel submission
        // while this one runs.
        submitEndMileageButton.text = "Submitting..."
        submitEndMileageButton.setBackgroundResource(R.drawable.button_disabled)
        logbookStatusText.text = "⏳ Submitting end mileage..."

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
                // Only the id is needed here, to build the document id; the vanShop that
                // loadTodayLogbook filters on is not read.
                val userId = SecurePreferencesManager(requireContext()).getUserId() ?: throw IllegalStateException("No driver id stored")

                // Check if start mileage exists
                val existingEntry = db.collection("logbook")
                    .document("${today}_$userId")
                    .get()
                    .await()

                // The entry is looked up by today's date and the driver's id as document id, the
                // same id submitStartMileage writes to. If there is no document, start mileage was never
                // submitted today.
                if (!existingEntry.exists()) {
                    // No start mileage entry found
                    logbookStatusText.text = "❌ Please submit start mileage first"
                    // Restores the button that was locked before the coroutine started.
                    submitEndMileageButton.isEnabled = true
                    submitEndMileageButton.text = "Submit End Mileage"
                    submitEndMileageButton.setBackgroundResource(R.drawable.button_red)
                    return@launch
                }

                // Get existing start mileage
                val startMileage = existingEntry.getLong("startMileage") ?: 0L

                // Validate end mileage is greater than start mileage
                if (endMileage <= startMileage) {
                    logbookStatusText.text = "End mileage must be greater than start mileage"
                    submitEndMileageButton.isEnabled = true
                    submitEndMileageButton.text = "Submit End Mileage"
                    submitEndMileageButton.setBackgroundResource(R.drawable.button_red)
                    return@launch
                }

                // Calculate total distance
                val totalDistance = endMileage - startMileage

                // Stays empty when no photo was taken or the upload timed out.
                var endMileagePhotoUrl = ""
                if (endMileagePhotoUri != null) {
                    try {
                        logbookStatusText.text = "⏳ Uploading end mileage photo..."
                        // withTimeoutOrNull returns null after 60000 ms instead of throwing, so a
                        // timeout does not reach the catch below and the save continues without a
                        // photo URL. An exception thrown by the upload itself aborts the
                        // submission before anything is written.
                        val uploadResult = withTimeoutOrNull(60000) { // 60 second timeout
                            PhotoStorageManager.uploadPhotoToFirebase(requireContext(), endMileagePhotoUri!!, "logbook_${today}_end")
                        }
                        endMileagePhotoUrl = uploadResult ?: ""
                    } catch (e: Exception) {
                        logbookStatusText.text = "❌ Error uploading end mileage photo: ${e.message}"
                        submitEndMileageButton.isEnabled = true
                        submitEndMileageButton.text = "Submit End Mileage"
                        submitEndMileageButton.setBackgroundResource(R.drawable.button_red)
                        return@launch
                    }
                }

                // Update the existing document with end mileage
                logbookStatusText.text = "⏳ Saving to database..."
                // Example: start 12000 and end 12150 store totalDistance 150. endMileage is an Int
                // and startMileage a Long, so totalDistance is a Long. The status moves from
                // "Start Mileage Submitted" to "Completed".
                val logbookData = mapOf(
                    "endMileage" to endMileage,
                    "totalDistance" to totalDistance,
                    "endMileagePhotoUrl" to endMileagePhotoUrl,
                    "endMileageSubmittedAt" to System.currentTimeMillis(),
                    "status" to "Completed"
                )

                // update fails on a missing document rather than creating one; the existence check
                // above rules that out unless the document is removed in between.
                db.collection("logbook")
                    .document("${today}_$userId")
                    .update(logbookData)
                    .await()

                logbookStatusText.text = "✅ End mileage submitted successfully!"

                // Clear inputs
                endMileageInput.text.clear()
                // Hides the preview; the cached photo file is not deleted.
                endMileagePhoto.visibility = View.GONE
                endMileagePhotoUri = null

                // Disable submit button and photo button
                submitEndMileageButton.isEnabled = false
                submitEndMileageButton.text = "End Mileage Submitted"
                submitEndMileageButton.setBackgroundResource(R.drawable.button_disabled)
                takeEndMileagePhotoButton.isEnabled = false
                takeEndMileagePhotoButton.setBackgroundResource(R.drawable.button_disabled)

                // Launches its own coroutine and is not awaited. It rereads the document and
                // reapplies the button states; when the stored end reading is above zero it also
                // locks endMileageInput, which is not locked above.
                loadTodayLogbook()

            } catch (e: Exception) {
                // Reached when the preference lookup, the read or the update throws.
                logbookStatusText.text = "❌ Error submitting end mileage"
                submitEndMileageButton.isEnabled = true
                submitEndMileageButton.text = "Submit End Mileage"
                submitEndMileageButton.setBackgroundResource(R.drawable.button_red)
            }
        }
    }

    /**
     * Needs no existing document and compares against no end reading: it uploads the optional
     * photo, reads the driver's id, name and van shop, and merges the start fields into the
     * document whose id is the yyyy-MM-dd date, an underscore and the driver id.
     */
    private fun submitStartMileage() {
        val startMileageStr = startMileageInput.text.toString()

        // Validate input
        val startMileage = startMileageStr.toIntOrNull()
        // Same parse rules as the end reading: empty, decimal or out-of-range text is refused,
        // while zero or negative values pass.
        if (startMileage == null) {
            logbookStatusText.text = "Please enter a valid start mileage"
            return
        }

        // Show loading state
        submitStartMileageButton.isEnabled = false
        // With the button disabled just above, a second tap cannot start a parallel submission
        // while this one runs.
        submitStartMileageButton.text = "Submitting..."
        submitStartMileageButton.setBackgroundResource(R.drawable.button_disabled)
        logbookStatusText.text = "⏳ Submitting start mileage..."

        // Submit to Firebase
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Computed once and used both for the photo name and the document id, so both
                // refer to the same day.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)

                var startMileagePhotoUrl = ""
                if (startMileagePhotoUri != null) {
                    try {
                        logbookStatusText.text = "⏳ Uploading start mileage photo..."
                        // A timeout gives null and the start is saved without a photo URL; an
                        // exception from the upload stops the submit before anything is written.
                        val uploadResult = withTimeoutOrNull(60000) { // 60 second timeout
                            PhotoStorageManager.uploadPhotoToFirebase(requireContext(), startMileagePhotoUri!!, "logbook_${today}_start")
                        }
                        startMileagePhotoUrl = uploadResult ?: ""
                    } catch (e: Exception) {
                        logbookStatusText.text = "❌ Error uploading start mileage photo: ${e.message}"
                        submitStartMileageButton.isEnabled = true
                        submitStartMileageButton.text = "Submit Start Mileage"
                        submitStartMileageButton.setBackgroundResource(R.drawable.button_green)
                        return@launch
                    }
                }

                // Get user data from SecurePreferencesManager. A session without them is refused
                // through the outer catch.
                val securePref = SecurePreferencesManager(requireContext())
                // Any missing value throws and ends in the outer catch, after any photo upload
                // above has already run.
                val userId = securePref.getUserId() ?: throw IllegalStateException("No driver id stored")
                val userFullName = securePref.getUserFullName() ?: throw IllegalStateException("No driver name stored")
                val vanShop = securePref.getVanShop() ?: throw IllegalStateException("No van shop stored")

                logbookStatusText.text = "⏳ Saving to database..."
                // driverId, vanShop and date are stored as fields because loadTodayLogbook finds
                // the entry by querying them, not by document id.
                val logbookData = mapOf(
                    "driverId" to userId,
                    "driverName" to userFullName,
                    "vanShop" to vanShop,
                    "date" to today,
                    "startMileage" to startMileage,
                    "startMileagePhotoUrl" to startMileagePhotoUrl,
                    "startMileageSubmittedAt" to System.currentTimeMillis(),
                    "status" to "Start Mileage Submitted"
                )

                // Merge keeps fields already on this driver's document for today, such as end
                // mileage, and creates the document when it is absent.
                db.collection("logbook")
                    .document("${today}_$userId")
                    .set(logbookData, SetOptions.merge())
                    .await()

                logbookStatusText.text = "✅ Start mileage submitted successfully!"

                // Clear inputs
                startMileageInput.text.clear()
                startMileagePhoto.visibility = View.GONE
                // Clearing the Uri means the next submit uploads nothing unless a new photo is
                // taken.
                startMileagePhotoUri = null

                // Disable submit button and photo button
                submitStartMileageButton.isEnabled = false
                submitStartMileageButton.text = "Start Mileage Submitted"
                submitStartMileageButton.setBackgroundResource(R.drawable.button_disabled)
                takeStartMileagePhotoButton.isEnabled = false
                takeStartMileagePhotoButton.setBackgroundResource(R.drawable.button_disabled)

                // Refreshes the button states from the stored document; it runs in its own
                // coroutine, and this one finishes without waiting for it.
                loadTodayLogbook()

            } catch (e: Exception) {
                // Covers a missing preference value or a failed write; the button returns to its
                // enabled green state for a retry.
                logbookStatusText.text = "❌ Error submitting start mileage"
                submitStartMileageButton.isEnabled = true
                submitStartMileageButton.text = "Submit Start Mileage"
                submitStartMileageButton.setBackgroundResource(R.drawable.button_green)
            }
        }
    }

    /**
     * Creates the target file, wraps it in a content Uri the camera app can write to, and starts
     * the capture; if no file could be made, nothing is launched and createImageFile's error text
     * remains.
     */
    private fun takePhoto() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val photoFile = createImageFile()
            // Stored even when null, so onActivityResult never picks up a file from an earlier
            // capture.
            currentPhotoFile = photoFile
            if (photoFile != null) {
                // The authority string must match a FileProvider declared in the app manifest
                // whose paths cover the cache directory; otherwise getUriForFile throws
                // IllegalArgumentException, which the catch below shows.
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    "com.example.virgin.provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // These flags let the camera app read and write the content Uri passed in
                // EXTRA_OUTPUT.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // With EXTRA_OUTPUT set, the full-size image is written to the file and the
                // returned Intent's data is not used.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        } catch (e: Exception) {
            logbookStatusText.text = "Error taking photo: ${e.message}"
        }
    }

    /**
     * The photo itself is read from currentPhotoFile, not from the returned Intent; the preview
     * shows a placeholder drawable, not the captured image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK for any other request code, or any result code other than OK or CANCELED,
        // falls through to the generic error text below.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            val photoFile = currentPhotoFile
            if (photoFile != null) {
                // A file Uri for the same cache file, not the content Uri given to the camera;
                // this is what the submit methods upload.
                val photoUri = Uri.fromFile(photoFile)

                // An empty type matches neither branch, so the file is kept but attached to
                // neither reading.
                when (currentPhotoType) {
                    "start" -> {
                        startMileagePhotoUri = photoUri
                        startMileagePhoto.visibility = View.VISIBLE
                        startMileagePhoto.setImageResource(R.drawable.placeholder_photo)
                        logbookStatusText.text = "✅ Start mileage photo captured"
                    }
                    "end" -> {
                        endMileagePhotoUri = photoUri
                        endMileagePhoto.visibility = View.VISIBLE
                        endMileagePhoto.setImageResource(R.drawable.placeholder_photo)
                        logbookStatusText.text = "✅ End mileage photo captured"
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logbookStatusText.text = "Photo capture cancelled"
        } else {
            logbookStatusText.text = "Error taking photo"
        }
    }

    /**
     * Order matters: db and every view are assigned before setupClickListeners and
     * loadTodayLogbook, since both read these lateinit fields.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_driver_logbook, container, false)
        db = FirebaseFirestore.getInstance()

        // Initialize UI elements
        startMileageInput = view.findViewById(R.id.startMileageInput)!!
        // The !! makes a missing id fail here, during view creation, instead of at first use.
        endMileageInput = view.findViewById(R.id.endMileageInput)!!
        submitStartMileageButton = view.findViewById(R.id.submitStartMileageButton)!!
        submitEndMileageButton = view.findViewById(R.id.submitEndMileageButton)!!

        logbookStatusText = view.findViewById(R.id.logbookStatusText)!!
        todayLogbookText = view.findViewById(R.id.todayLogbookText)!!

        takeStartMileagePhotoButton = view.findViewById(R.id.takeStartMileagePhotoButton)!!
        takeEndMileagePhotoButton = view.findViewById(R.id.takeEndMileagePhotoButton)!!
        startMileagePhoto = view.findViewById(R.id.startMileagePhoto)!!
        endMileagePhoto = view.findViewById(R.id.endMileagePhoto)!!

        setupClickListeners()
        // Its query completes asynchronously; until then the buttons and inputs show the layout's
        // defaults.
        loadTodayLogbook()

        return view
    }

    /**
     * Answers the request from checkCameraPermissionAndTakePhoto; the currentPhotoType set before
     * that request is still in place, so takePhoto continues the same capture.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto()
                } else {
                    logbookStatusText.text = "Camera permission is required to take photos"
                }
            }
        }
    }
}
