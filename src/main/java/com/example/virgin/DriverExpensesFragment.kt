/*
 * Lets a driver record an expense with a type, a whole-number amount, a date and an optional
 * receipt photo, and stores it as one document in the Firestore "expenses" collection. Below the
 * form it lists the same driver's ten newest expenses. A photo goes from the button through the
 * camera permission check to takePhoto, which launches the camera into a cache file;
 * onActivityResult then records that file as expensePhotoUri. submitExpense validates the amount,
 * uploads any photo, reads the driver's identity from SecurePreferencesManager, writes the
 * document, resets the form and reloads the list. The fields selectedDate, currentPhotoFile and
 * expensePhotoUri carry state between these separate callbacks.
 */
package com.example.virgin

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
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
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

class DriverExpensesFragment : Fragment() {
    private lateinit var db: FirebaseFirestore
    private lateinit var expenseTypeSpinner: Spinner
    private lateinit var expenseAmountInput: EditText
    private lateinit var expenseDateButton: Button
    private lateinit var selectedDateText: TextView
    private lateinit var submitExpenseButton: Button
    private lateinit var expenseStatusText: TextView
    private lateinit var recentExpensesText: TextView
    private lateinit var takeExpensePhotoButton: Button
    private lateinit var expensePhoto: ImageView
    /**
     * Set only after a successful capture and cleared after a successful save, so a non-null value
     * means a photo is waiting to go with the next submission.
     */
    private var expensePhotoUri: Uri? = null
    /**
     * The date picker's starting value and the date submitExpense formats. It is replaced with a
     * fresh "now" after each successful save.
     */
    private var selectedDate = Calendar.getInstance()
    /**
     * Holds the file handed to the camera so onActivityResult, which runs later, knows where the
     * picture was written.
     */
    private var currentPhotoFile: File? = null

    companion object {
        /**
         * These request codes only need to differ from each other so the two result callbacks can
         * tell their own requests apart.
         */
        private const val REQUEST_IMAGE_CAPTURE = 1
        private const val REQUEST_CAMERA_PERMISSION = 2
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // db and every view are assigned before the setup calls below, because those calls and
        // loadRecentExpenses all use the lateinit fields.
        val view = inflater.inflate(R.layout.fragment_driver_expenses, container, false)
        
        // Initialize Firebase
        db = FirebaseFirestore.getInstance()
        
        // Initialize views
        expenseTypeSpinner = view.findViewById(R.id.expenseTypeSpinner)!!
        expenseAmountInput = view.findViewById(R.id.expenseAmountInput)!!
        expenseDateButton = view.findViewById(R.id.expenseDateButton)!!
        selectedDateText = view.findViewById(R.id.selectedDateText)!!
        submitExpenseButton = view.findViewById(R.id.submitExpenseButton)!!
        expenseStatusText = view.findViewById(R.id.expenseStatusText)!!
        recentExpensesText = view.findViewById(R.id.recentExpensesText)!!
        takeExpensePhotoButton = view.findViewById(R.id.takeExpensePhotoButton)!!
        expensePhoto = view.findViewById(R.id.expensePhoto)!!
        
        setupSpinner()
        setupClickListeners()
        loadRecentExpenses()
        
        return view
    }

    private fun setupSpinner() {
        // The spinner shows the string-array resource unchanged, and submitExpense stores the
        // selected string as it appears.
        val expenseTypesArray = resources.getStringArray(R.array.expense_types)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, expenseTypesArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        expenseTypeSpinner.adapter = adapter
    }

    private fun setupClickListeners() {
        expenseDateButton.setOnClickListener {
            showDatePicker()
        }
        
        submitExpenseButton.setOnClickListener {
            submitExpense()
        }
        
        takeExpensePhotoButton.setOnClickListener {
            checkCameraPermissionAndTakePhoto()
        }
    }
    
    private fun checkCameraPermissionAndTakePhoto() {
        // Without the CAMERA grant, the photo is taken from onRequestPermissionsResult once the
        // user allows it.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION
            )
        } else {
            takePhoto()
        }
    }

    private fun takePhoto() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // createImageFile returns null after reporting its own error, and in that case no
            // camera intent is started.
            val photoFile = createImageFile()
            currentPhotoFile = photoFile
            
            if (photoFile != null) {
                // getUriForFile throws if no provider with this authority is set up for the cache
                // directory; the catch below reports that in the status text.
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    "com.example.virgin.provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                
                // The camera writes the full image into photoURI, so the result Intent carries no
                // picture data, and onActivityResult reads currentPhotoFile instead.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        } catch (e: Exception) {
            expenseStatusText.text = "Error taking photo: ${e.message}"
        }
    }
    
    private fun createImageFile(): File? {
        return try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName = "EXPENSE_${timeStamp}_"
            val storageDir = requireContext().cacheDir
            // createTempFile adds random digits between the prefix and ".jpg", so two photos taken
            // in the same second still get different files in cacheDir.
            File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: Exception) {
            expenseStatusText.text = "Error creating image file: ${e.message}"
            null
        }
    }

    private fun showDatePicker() {
        // The dialog's month is 0-based like Calendar's, so year, month and day pass straight into
        // selectedDate.set.
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                selectedDate.set(year, month, dayOfMonth)
                updateSelectedDateText()
            },
            selectedDate.get(Calendar.YEAR),
            selectedDate.get(Calendar.MONTH),
            selectedDate.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    private fun updateSelectedDateText() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        selectedDateText.text = "Selected Date: ${dateFormat.format(selectedDate.time)}"
    }

    private fun submitExpense() {
        val expenseType = expenseTypeSpinner.selectedItem.toString()
        val amountStr = expenseAmountInput.text.toString()
        // Only whole numbers are accepted. For example, "1500" gives 1500, while "12.50" and a
        // value too large for an Int give null and are rejected below, as are "0" and "-5".
        val amount = amountStr.toIntOrNull()
        val dateString = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedDate.time)

        if (amount == null || amount <= 0) {
            expenseStatusText.text = "Please enter a valid amount"
            return
        }

        // Disable submit button and show submitting state
        submitExpenseButton.isEnabled = false
        // The button stays disabled while the coroutine runs to block a second submission. Every
        // exit path below (upload error, success, failure) restores its text, background and
        // enabled state.
        submitExpenseButton.text = "Submitting..."
        submitExpenseButton.setBackgroundResource(R.drawable.button_disabled)
        expenseStatusText.text = "⏳ Submitting expense..."

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The same id names the Firestore document and is passed to the photo upload.
                val expenseId = "expense_${System.currentTimeMillis()}"
                
                // Upload photo if available
                var photoUrl = ""
                if (expensePhotoUri != null) {
                    try {
                        expenseStatusText.text = "⏳ Uploading receipt photo..."
                        // A timeout returns null rather than throwing. After 60000 ms (60 s)
                        // photoUrl becomes "" and the expense is still saved, just without a
                        // receipt URL.
                        photoUrl = withTimeoutOrNull(60000) { // 60 second timeout
                            PhotoStorageManager.uploadPhotoToFirebase(
                                requireContext(),
                                expensePhotoUri!!,
                                expenseId
                            )
                        } ?: ""
                    } catch (e: Exception) {
                        // An upload exception stops the submission before anything is written, so
                        // the form keeps its amount, date and photo for a retry.
                        expenseStatusText.text = "❌ Error uploading receipt photo: ${e.message}"
                        submitExpenseButton.isEnabled = true
                        submitExpenseButton.text = "Submit Expense"
                        submitExpenseButton.setBackgroundResource(R.drawable.button_green)
                        return@launch
                    }
                }
                
                // requireContext throws if the fragment is detached by now. The outer catch
                // handles that like a save failure, as it does a session without the driver's id,
                // name or van.
                val secureManager = SecurePreferencesManager(requireContext())
                val userId = secureManager.getUserId() ?: throw IllegalStateException("No driver id stored")
                val userFullName = secureManager.getUserFullName() ?: throw IllegalStateException("No driver name stored")
                val vanShop = secureManager.getVanShop() ?: throw IllegalStateException("No van shop stored")

                expenseStatusText.text = "⏳ Saving to database..."

                // The amount is stored as the validated Int. "status" starts as "Submitted", and
                // submittedAt is the millisecond time used to order the recent list.
                val expenseData = mapOf(
                    "expenseId" to expenseId,
                    "expenseType" to expenseType,
                    "expenseAmount" to amount,
                    "expenseDate" to dateString,
                    "driverId" to userId,
                    "driverName" to userFullName,
                    "vanShop" to vanShop,
                    "status" to "Submitted",
                    "submittedAt" to System.currentTimeMillis(),
                    "receiptPhotoUrl" to photoUrl
                )

                // set() writes the whole document under expenseId, and await() suspends until
                // Firestore confirms the write or throws into the outer catch.
                db.collection("expenses").document(expenseId).set(expenseData).await()

                // Show success and prepare for next expense
                expenseStatusText.text = "✅ Expense submitted successfully!"
                // Clearing the photo fields means the next expense does not reuse this receipt.
                expenseAmountInput.text.clear()
                expensePhoto.visibility = View.GONE
                expensePhotoUri = null
                
                // Reset date to today for next expense
                selectedDate = Calendar.getInstance()
                // The label is refreshed so it shows the reset date, not the previously picked
                // one.
                updateSelectedDateText()
                
                // Re-enable submit button
                submitExpenseButton.isEnabled = true
                submitExpenseButton.text = "Submit Expense"
                submitExpenseButton.setBackgroundResource(R.drawable.button_green)
                
                // Reloads the list so the new entry appears; it runs as a separate coroutine.
                loadRecentExpenses()

            } catch (e: Exception) {
                // This covers missing driver data, a detached fragment and a failed Firestore
                // write. The inputs are left as entered.
                expenseStatusText.text = "❌ Error submitting expense"
                
                // Re-enable submit button
                submitExpenseButton.isEnabled = true
                submitExpenseButton.text = "Submit Expense"
                submitExpenseButton.setBackgroundResource(R.drawable.button_green)
            }
        }
    }

    private fun loadRecentExpenses() {
        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val context = requireContext()
                val secureManager = SecurePreferencesManager(context)
                val userId = secureManager.getUserId() ?: throw IllegalStateException("No driver id stored")
                val vanShop = secureManager.getVanShop() ?: throw IllegalStateException("No van shop stored")
                
                // The same driverId and vanShop as submitExpense writes. The newest ten come back.
                val snapshot = db.collection("expenses")
                    .whereEqualTo("driverId", userId)
                    .whereEqualTo("vanShop", vanShop)
                    .orderBy("submittedAt", Query.Direction.DESCENDING)
                    .limit(10)
                    .get()
                    .await()

                // Firestore needs a composite index for equality filters combined with orderBy on
                // another field. Without one, get() fails and the catch shows the error message.
                val docs = snapshot.documents

                if (docs.isNotEmpty()) {
                    val expensesList = StringBuilder()
                    expensesList.append("Recent Expenses:\n\n")

                    // The query already returns the newest first; this keeps that order.
                    docs.sortedByDescending { it.getLong("submittedAt") ?: 0L }
                        .forEach { doc ->
                            val expenseType = doc.getString("expenseType") ?: "Unknown"
                            // Amounts were written as Int, but Firestore keeps integers as 64-bit
                            // values, so they are read back with getLong.
                            val amount = doc.getLong("expenseAmount") ?: 0L
                            val date = doc.getString("expenseDate") ?: "Unknown"
                            val status = doc.getString("status") ?: "Pending"

                            expensesList.append("💰 $expenseType\n")
                            expensesList.append("💵 KSH $amount\n")
                            expensesList.append("📅 Date: $date\n")
                            expensesList.append("📊 Status: $status\n")
                            // A line of 30 box-drawing characters separates the entries.
                            expensesList.append("─".repeat(30))
                            expensesList.append("\n\n")
                        }

                    // The whole list is rendered into one TextView as plain text. Missing fields
                    // show the fallbacks above, for example "Unknown" or a status of "Pending".
                    recentExpensesText.text = expensesList.toString()
                } else {
                    recentExpensesText.text = "No expenses found."
                }
            } catch (e: Exception) {
                recentExpensesText.text = "Error loading expenses: ${e.message}"
            }
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Only a successful capture with a prepared file sets expensePhotoUri. The preview shows a
        // placeholder drawable, not the captured image.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            currentPhotoFile?.let { photoFile ->
                expensePhotoUri = Uri.fromFile(photoFile)
                expensePhoto.visibility = View.VISIBLE
                expensePhoto.setImageResource(R.drawable.placeholder_photo)
                expenseStatusText.text = "✅ Receipt photo captured"
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Checks only the result code, so a cancelled result from any request shows this
            // message.
            expenseStatusText.text = "Photo capture cancelled"
        } else {
            expenseStatusText.text = "Error taking photo"
        }
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // grantResults can be empty when the permission request is interrupted, so its
                // size is checked before reading the first entry.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto()
                } else {
                    expenseStatusText.text = "Camera permission is required to take photos"
                }
            }
        }
    }
}
