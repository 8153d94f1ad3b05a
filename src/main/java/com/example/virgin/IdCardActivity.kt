/*
 * Runs a four-step wizard for team leaders that collects a photo, lets the user edit personal
 * details, renders a card preview with a QR code, and exports a larger card image that can be
 * saved, shared or viewed. Details come either from intent extras or from two Firestore lookups: a
 * user found by the stored ID number, then a client found by dealer code. They are kept in
 * userInfo and companyName, which every later step reads. showStep swaps the container's content
 * and rebinds the view fields on every call, and step 1's Next writes the edited fields back into
 * that shared state. The photo comes from the camera through a FileProvider file or from the
 * gallery, and its URI is the only state carried across recreation. Exports are written as JPEG
 * files to the app's external pictures directory and handed to other apps through FileProvider
 * URIs.
 */
package com.example.virgin

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.set
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.common.BitMatrix
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps all wizard state in plain fields: the step, the entered data, the photo URI and the
 * rendered bitmap. After recreation only userPhotoUri is restored, and onCreate rebuilds the rest
 * from intent extras or Firestore and starts again at step 0.
 */
class IdCardActivity : AppCompatActivity() {
    // UI Elements
    private lateinit var stepContainer: FrameLayout

    // Step 1: Photo
    private var stepPhotoPreview: ImageView? = null
    /**
     * These view references are reassigned each time showStep inflates this step's layout. After
     * the user leaves the step they still point at detached views, so writes through them no
     * longer change anything on screen.
     */
    private var stepTakePhotoButton: Button? = null
    private var stepPickFromGalleryButton: Button? = null
    private var step1NextButton: Button? = null

    // Step 2: Info
    private var stepFullName: EditText? = null
    /**
     * These fields are filled from userInfo and companyName when step 1 is shown, and are read
     * back only when its Next button is pressed.
     */
    private var stepIdNumber: EditText? = null
    private var stepPhone: EditText? = null
    private var stepVanShop: EditText? = null
    private var stepDealer: EditText? = null
    private var step2BackButton: Button? = null
    private var step2NextButton: Button? = null

    // Step 3: Preview
    private var stepCardPreviewContainer: FrameLayout? = null
    /**
     * Receives the rendered card layout for the on-screen preview in step 2.
     */
    private var step3BackButton: Button? = null
    private var step3ConfirmButton: Button? = null

    // Step 4: Download
    private var step4DownloadButton: Button? = null
    /**
     * Each of these buttons renders its own export bitmap and writes a new file on every press,
     * instead of reusing generatedCardBitmap.
     */
    private var step4ShareButton: Button? = null
    private var step4ViewButton: Button? = null

    // Data
    private var userInfo: UserInfo? = null
    /**
     * Display name of the dealer, set by loadCompanyName or by the user's edit of the dealer
     * field. The QR text carries this name, not dealerCode.
     */
    private var companyName: String = ""
    /**
     * Holds either a FileProvider URI for the camera's output file or a gallery content URI. Null
     * means no photo yet, which keeps step 0's Next button disabled.
     */
    private var userPhotoUri: Uri? = null
    /**
     * Written by the step 2 preview and by generateIdCard. The step 4 buttons render their own
     * bitmap rather than reading this one.
     */
    private var generatedCardBitmap: Bitmap? = null
    private var isCardConfirmed = false

    // Stepper
    private var currentStep = 0
    /**
     * showStep handles indices 0 to 3. Any other index clears the container and adds nothing.
     */
    private val totalSteps = 4
    /**
     * Assigned in onCreate only after the role check passes, and before any query can run.
     */
    private lateinit var db: com.google.firebase.firestore.FirebaseFirestore

    /**
     * The request codes tell apart the results arriving in onActivityResult and
     * onRequestPermissionsResult.
     */
    companion object {
        private const val CAMERA_PERMISSION_REQUEST = 1001
        private const val CAMERA_REQUEST = 1002
        private const val GALLERY_REQUEST = 1003
        private const val TAG = "IdCardActivity"
    }

    // Data class for user information
    data class UserInfo(
        val fullName: String,
        val idNumber: String,
        val phoneNumber: String,
        val vanShop: String,
        val dealerCode: String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * The role check runs before setContentView, so a rejected user never sees the layout. A
         * missing role counts as BA, so it is rejected too.
         */
        val securePrefs = com.example.virgin.security.SecurePreferencesManager(this)
        /**
         * Uppercasing lets a stored role such as team_leader pass the comparison.
         */
        val userRole = securePrefs.getUserRole()?.uppercase() ?: "BA"
        if (userRole != "TEAM_LEADER") {
            android.widget.Toast.makeText(this, "Only Team Leaders can generate ID cards.", android.widget.Toast.LENGTH_LONG).show()
            // finish only schedules the activity's close, so the return is what stops the rest of
            // onCreate from inflating views and starting queries.
            finish()
            return
        }
        setContentView(R.layout.activity_id_card)
        db = com.google.firebase.firestore.FirebaseFirestore.getInstance()

        // Initialize UI
        stepContainer = requireViewById(R.id.cardPreviewContainer)

        /**
         * Extras supplied by the launching screen describe the person whose card is being made,
         * instead of the signed-in user.
         */
        val baName = intent.getStringExtra("baName")
        val baId = intent.getStringExtra("baId")
        val baPhone = intent.getStringExtra("baPhone")
        val baVanShop = intent.getStringExtra("baVanShop")
        val baDealerCode = intent.getStringExtra("baDealerCode")

        /**
         * Any one of the name, ID, phone or van/shop extras selects this path; a dealer code on
         * its own does not. Missing extras become empty strings, so passing only baName gives a
         * UserInfo with a name and four empty fields.
         */
        if (baName != null || baId != null || baPhone != null || baVanShop != null) {
            userInfo = UserInfo(
                baName ?: "",
                baId ?: "",
                baPhone ?: "",
                baVanShop ?: "",
                baDealerCode ?: ""
            )
            // Load company name
            if (!baDealerCode.isNullOrEmpty()) {
                // The company lookup runs in the background while step 0 shows immediately.
                // companyName stays empty until the query finishes, which only shows if step 1 is
                // opened before then.
                lifecycleScope.launch {
                    loadCompanyName(baDealerCode)
                }
            }
            showStep(0)
            // Returning here skips the Firestore user lookup, so the extras are never overwritten.
            return
        }

        // Regular flow
        loadUserData()
        /**
         * loadUserData only launches a coroutine, so step 0 appears before any user data has
         * arrived.
         */
        showStep(0)
    }

    private fun showStep(step: Int) {
        currentStep = step
        // Each call discards the previous step's views and inflates a fresh layout, so all state
        // lives in the activity fields. Text typed in step 1 survives only if Next is pressed,
        // because Back there moves on without saving.
        stepContainer.removeAllViews()
        val inflater = layoutInflater
        when (step) {
            0 -> {
                // The layout is inflated with attachToRoot false so it gets the container's layout
                // params, and it is added explicitly at the end of the branch.
                val photoView = inflater.inflate(R.layout.step_id_photo, stepContainer, false)
                stepPhotoPreview = photoView.findViewById(R.id.step_photo_preview)
                stepTakePhotoButton = photoView.findViewById(R.id.step_take_photo_button)
                stepPickFromGalleryButton = photoView.findViewById(R.id.step_pick_from_gallery_button)
                step1NextButton = photoView.findViewById(R.id.step1_next_button)
                // Must run after the findViewById calls above, because it writes the enabled
                // state, colours and labels onto those buttons based on userPhotoUri.
                updatePhotoState()
                // With the permission the camera opens directly. Otherwise it is requested, and
                // onRequestPermissionsResult opens the camera once it is granted.
                stepTakePhotoButton?.setOnClickListener { if (checkCameraPermission()) openCamera() else requestCameraPermission() }
                stepPickFromGalleryButton?.setOnClickListener { openGallery() }
                step1NextButton?.setOnClickListener { showStep(1) }
                stepContainer.addView(photoView)
            }
            1 -> {
                val infoView = inflater.inflate(R.layout.step_id_info, stepContainer, false)
                stepFullName = infoView.findViewById(R.id.step_full_name)
                stepIdNumber = infoView.findViewById(R.id.step_id_number)
                stepPhone = infoView.findViewById(R.id.step_phone)
                stepVanShop = infoView.findViewById(R.id.step_van_shop)
                stepDealer = infoView.findViewById(R.id.step_dealer)
                step2BackButton = infoView.findViewById(R.id.step2_back_button)
                step2NextButton = infoView.findViewById(R.id.step2_next_button)
                // Populate fields
                val user = userInfo
                // If userInfo is still null, because the lookup failed or hasn't finished, the
                // fields keep the layout's defaults.
                if (user != null) {
                    stepFullName?.setText(user.fullName)
                    stepIdNumber?.setText(user.idNumber)
                    stepPhone?.setText(user.phoneNumber)
                    stepVanShop?.setText(user.vanShop)
                    // The dealer field shows the resolved company name, not the dealer code.
                    stepDealer?.setText(companyName)
                }
                // Ensure Next button is enabled
                step2NextButton?.isEnabled = true
                step2BackButton?.setOnClickListener { showStep(0) }
                // Rebuilds userInfo from the edited fields with dealerCode set to empty. From this
                // point only companyName carries the dealer.
                step2NextButton?.setOnClickListener {
                    // Save edits to userInfo
                    userInfo = UserInfo(
                        fullName = stepFullName?.text.toString(),
                        idNumber = stepIdNumber?.text.toString(),
                        phoneNumber = stepPhone?.text.toString(),
                        vanShop = stepVanShop?.text.toString(),
                        dealerCode = ""
                    )
                    // The user's edit of the dealer field replaces the name loaded from Firestore.
                    companyName = stepDealer?.text.toString()
                    showStep(2)
                }
                stepContainer.addView(infoView)
            }
            2 -> {
                val previewView = inflater.inflate(R.layout.step_id_preview, stepContainer, false)
                stepCardPreviewContainer = previewView.findViewById(R.id.step_card_preview_container)
                step3BackButton = previewView.findViewById(R.id.step3_back_button)
                step3ConfirmButton = previewView.findViewById(R.id.step3_confirm_button)
                // Generate card bitmap for preview using id_card_layout.xml
                val idCardView = inflater.inflate(R.layout.id_card_layout, stepCardPreviewContainer, false)
                // The non-null assertions throw if the card layout lacks one of these ids.
                val qrCodeView = idCardView.findViewById<ImageView>(R.id.id_card_qr_code)!!
                // trimIndent drops the leading and trailing blank lines and removes the 20-space
                // common indent. The name X and ID Y give "Name: X\nID Number: Y\nPhone:
                // …\nVan/Shop: …\nDealer: …". If a value contains a newline, its continuation line
                // has no indent, the common indent becomes 0, and nothing is trimmed.
                val qrContentStep2 = buildString {
                    append("\n                    Name: ")
                    append(userInfo?.fullName ?: "")
                    append("\n                    ID Number: ")
                    append(userInfo?.idNumber ?: "")
                    append("\n                    Phone: ")
                    append(userInfo?.phoneNumber ?: "")
                    append("\n                    Van/Shop: ")
                    append(userInfo?.vanShop ?: "")
                    append("\n                    Dealer: ")
                    append(companyName)
                    append("\n                ")
                }.trimIndent()
                // Produces a 400 by 400 black-and-white image. An encode failure is not caught in
                // this branch.
                val qrBitmap = generateQrCodeBitmap(qrContentStep2, 400, 400)
                qrCodeView.setImageBitmap(qrBitmap)
                // The role is read but does not affect the header, which is the same text for
                // every role.
                val userRole = getUserRole()
                val headerText = getHeaderTextForRole(userRole)
                idCardView.findViewById<TextView>(R.id.id_card_title)!!.text = headerText
                // Without a photo, the card keeps whatever image the layout defines.
                if (userPhotoUri != null) {
                    idCardView.findViewById<ImageView>(R.id.id_card_photo)!!.setImageURI(userPhotoUri)
                }
                // Clears any children the freshly inflated preview layout placed in the container
                // before the card is added.
                stepCardPreviewContainer?.removeAllViews()
                stepCardPreviewContainer?.addView(idCardView)
                // Measure and layout to fit content
                idCardView.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
                )
                // The card is measured at exactly 600 px wide with an unconstrained height, so the
                // height follows its content. The view has had no layout pass yet, so measure and
                // layout must run by hand before draw. A measured height of 0 would make
                // createBitmap throw.
                val exportHeight = idCardView.measuredHeight
                idCardView.layout(0, 0, 600, exportHeight)
                val bitmap = createBitmap(600, exportHeight)
                val canvas = Canvas(bitmap)
                idCardView.draw(canvas)
                // The snapshot is kept in the field. The export path in step 3 draws a different
                // layout and does not use it.
                generatedCardBitmap = bitmap
                step3BackButton?.setOnClickListener { showStep(1) }
                step3ConfirmButton?.setOnClickListener {
                    isCardConfirmed = true
                    showStep(3)
                }
                stepContainer.addView(previewView)
            }
            3 -> {
                val downloadView = inflater.inflate(R.layout.step_id_download, stepContainer, false)
                step4DownloadButton = downloadView.findViewById(R.id.step4_download_button)
                step4ShareButton = downloadView.findViewById(R.id.step4_share_button)
                step4ViewButton = downloadView.findViewById(R.id.step4_view_button)
                // Rendering happens before the try, so only failures while saving or opening reach
                // the catch and its snackbar.
                step4DownloadButton?.setOnClickListener {
                    val bitmap = generateExportCardBitmap()
                    try {
                        // Each press writes a new file named from the prefix and a timestamp
                        // accurate to the second, so two presses within the same second write to
                        // the same name.
                        val file = saveBitmapToFile(bitmap, "id_card_download")
                        showSuccessRes(R.string.id_card_saved, file.absolutePath)
                        openImageFile(file)
                    } catch (e: Exception) {
                        showErrorRes(R.string.failed_download_id_card)
                    }
                }
                // The share path writes its own file with a separate prefix, then passes it
                // through a chooser.
                step4ShareButton?.setOnClickListener {
                    val bitmap = generateExportCardBitmap()
                    try {
                        val file = saveBitmapToFile(bitmap, "id_card_share")
                        shareImage(file)
                    } catch (e: Exception) {
                        showErrorRes(R.string.failed_share_image)
                    }
                }
                // The view path saves a file and goes straight to openImageFile without a success
                // message.
                step4ViewButton?.setOnClickListener {
                    val bitmap = generateExportCardBitmap()
                    try {
                        val file = saveBitmapToFile(bitmap, "id_card_view")
                        openImageFile(file)
                    } catch (e: Exception) {
                        showErrorRes(R.string.failed_open_image)
                    }
                }
                stepContainer.addView(downloadView)
            }
        }
    }

    // --- Photo logic ---
    private fun updatePhotoState() {
        // When step 0 isn't showing, these fields point at detached views or are null, so the
        // calls have no visible effect. Once a photo exists, both source buttons are disabled, so
        // step 0 offers no way to replace it.
        if (userPhotoUri != null) {
            stepPhotoPreview?.setImageURI(userPhotoUri)
            stepPhotoPreview?.visibility = android.view.View.VISIBLE
            step1NextButton?.isEnabled = true
            step1NextButton?.setBackgroundResource(R.drawable.button_green)
            step1NextButton?.text = "NEXT ✓"
            stepTakePhotoButton?.isEnabled = false
            stepTakePhotoButton?.setBackgroundResource(R.drawable.button_green)
            stepTakePhotoButton?.text = "PHOTO TAKEN ✓"
            stepPickFromGalleryButton?.isEnabled = false
            stepPickFromGalleryButton?.setBackgroundResource(R.drawable.button_green)
            stepPickFromGalleryButton?.text = "PHOTO SELECTED ✓"
        } else {
            stepPhotoPreview?.visibility = android.view.View.GONE
            step1NextButton?.isEnabled = false
            step1NextButton?.setBackgroundResource(R.drawable.button_red)
            step1NextButton?.text = "NEXT"
            stepTakePhotoButton?.isEnabled = true
            stepTakePhotoButton?.setBackgroundResource(R.drawable.button_red)
            stepTakePhotoButton?.text = "TAKE PHOTO"
            stepPickFromGalleryButton?.isEnabled = true
            stepPickFromGalleryButton?.setBackgroundResource(R.drawable.button_red)
            stepPickFromGalleryButton?.text = "PICK FROM GALLERY"
        }
    }

    /**
     * Reads the EXIF orientation from one stream, then decodes the image separately. It scales the
     * image to a targetSize square, ignoring aspect ratio, then rotates it. A 4000×3000 photo
     * tagged ROTATE_90 with targetSize 300 becomes 300×300 and then turns 90°, staying 300×300.
     * Any exception returns null.
     */
    private fun getCorrectlyOrientedBitmap(uri: Uri, targetSize: Int): Bitmap? {
        try {
            // Get the EXIF orientation
            val inputStream = contentResolver.openInputStream(uri)
            // The stream is used only for the EXIF header. A null stream leaves exif null, and the
            // orientation then falls through to no rotation.
            val exif = inputStream?.let { ExifInterface(it) }
            inputStream?.close()

            // Use ImageDecoder for Android 10+ (API 29+)
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val source = ImageDecoder.createSource(contentResolver, uri)
                // The empty header listener leaves every decoder setting at its default.
                ImageDecoder.decodeBitmap(source, ImageDecoder.OnHeaderDecodedListener { _, _, _ -> })
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(contentResolver, uri)
            }

            // Resize the bitmap
            val resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, true)
            
            // Get the orientation
            val orientation = exif?.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            // Create a matrix for rotation
            val matrix = Matrix()
            // Only the three pure rotations are handled. Mirrored orientations, normal, and a null
            // value all keep the identity matrix.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }

            // Create a new bitmap with the correct orientation
            return Bitmap.createBitmap(
                resizedBitmap,
                0,
                0,
                resizedBitmap.width,
                resizedBitmap.height,
                matrix,
                true
            )
        } catch (e: Exception) {
            return null
        }
    }

    // --- Data loading ---
    private fun loadUserData() {
        // Runs on lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // showLoading does nothing, so these calls have no effect on the screen.
                showLoading(true)
                
                // Get stored user info from shared preferences
                val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                // A missing preference becomes an empty string, and the query then looks for a
                // user whose idNumber is empty.
                val storedIdNumber = prefs.getString("idNumber", "") ?: ""
                val storedPhoneNumber = prefs.getString("phoneNumber", "") ?: ""
                
                // Load user data from Firestore based on stored ID number
                val userQuery = db.collection("users")
                    .whereEqualTo("idNumber", storedIdNumber)
                    .limit(1)
                    .get()
                    .await()
                
                // With no match, userInfo stays null, and step 1 shows empty fields.
                if (userQuery.documents.isEmpty()) {
                    showErrorRes(R.string.user_info_not_found)
                    showLoading(false)
                    return@launch
                }
                
                // limit(1) means at most one document comes back, so index 0 is the only
                // candidate.
                val userDoc = userQuery.documents[0]
                // userInfo is set before the company lookup suspends, so a step shown in between
                // sees the user's details with companyName still empty.
                userInfo = UserInfo(
                    fullName = userDoc.getString("fullName") ?: "",
                    idNumber = userDoc.getString("idNumber") ?: "",
                    phoneNumber = userDoc.getString("phoneNumber") ?: "",
                    vanShop = userDoc.getString("vanShop") ?: "",
                    dealerCode = userDoc.getString("dealerCode") ?: ""
                )
                
                // Load company name
                loadCompanyName(userInfo!!.dealerCode)
                
                showLoading(false)
            } catch (e: Exception) {
                // The exception message goes in as a format argument. A null message becomes an
                // empty string.
                showErrorRes(R.string.failed_load_user_data, e.message ?: "")
                showLoading(false)
            }
        }
    }

    /**
     * Every path ends by writing companyName. A matching client's clientName wins; an empty code,
     * no match, a missing field or any exception all give the fixed fallback name. Only the first
     * document whose appDealerCode equals the code is used.
     */
    private suspend fun loadCompanyName(dealerCode: String) {
        try {
            if (dealerCode.isNotEmpty()) {
                val clientQuery = db.collection("clients")
                    .whereEqualTo("appDealerCode", dealerCode)
                    .limit(1)
                    .get()
                    .await()
                
                if (clientQuery.documents.isNotEmpty()) {
                    val clientDoc = clientQuery.documents[0]
                    companyName = clientDoc.getString("clientName") ?: "Example Field Agency"
                } else {
                    companyName = "Example Field Agency"
                }
            } else {
                companyName = "Example Field Agency"
            }
        } catch (e: Exception) {
            companyName = "Example Field Agency"
        }
    }

    /**
     * A fresh preferences manager is made on each call. A missing role defaults to BA, the same
     * rule onCreate applies.
     */
    private fun getUserRole(): String {
        val securePrefs = com.example.virgin.security.SecurePreferencesManager(this)
        return securePrefs.getUserRole()?.uppercase() ?: "BA"
    }
    private fun getHeaderTextForRole(role: String): String {
        // Always return 'BRAND AMBASSADOR' for any role
        return "BRAND AMBASSADOR"
    }

    // --- Camera/Gallery logic ---
    private fun openCamera() {
        // If no activity resolves the capture intent, an error is shown and the gallery opens
        // instead.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // The target file is created before the camera starts, because the camera app writes
            // straight into it.
            val photoFile = createImageFile()
            if (photoFile != null) {
                try {
                    // The URI is stored before launching so that onSaveInstanceState can keep it
                    // while the camera app is in front. The authority must match a FileProvider
                    // declared for this package; otherwise getUriForFile throws, and the catch
                    // shows the camera error.
                    userPhotoUri = androidx.core.content.FileProvider.getUriForFile(
                        this,
                        "${applicationContext.packageName}.provider",
                        photoFile
                    )
                    // With EXTRA_OUTPUT the camera writes the full image to this URI and returns
                    // no image in the result, so onActivityResult relies on userPhotoUri.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, userPhotoUri)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    grantUriPermission(packageName, userPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST)
                } catch (e: Exception) {
                    showErrorRes(R.string.failed_open_camera)
                }
            } else {
                showErrorRes(R.string.failed_create_image_file)
            }
        } else {
            showErrorRes(R.string.no_camera_app)
            openGallery()
        }
    }

    /**
     * createTempFile appends random digits to the prefix, so names look like
     * ID_CARD_<yyyyMMdd_HHmmss>_<digits>.jpg. If getExternalFilesDir returns null, the file goes
     * to the system temp directory. Any exception returns null.
     */
    private fun createImageFile(): File? {
        return try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            File.createTempFile("ID_CARD_${timeStamp}_", ".jpg", storageDir)
        } catch (e: Exception) { null }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Setting type clears the data URI set in the constructor, so the picker is matched by the
        // image MIME type alone.
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_REQUEST)
    }

    // The camera writes to userPhotoUri, so it must outlive a recreation while the camera app is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("userPhotoUri", userPhotoUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // BundleCompat reads the typed parcelable in a way that works on both old and new API
        // levels. This callback runs after onCreate, so showStep(0) has already applied the photo
        // state by then.
        userPhotoUri = androidx.core.os.BundleCompat.getParcelable(savedInstanceState, "userPhotoUri", Uri::class.java)
    }

    /**
     * Cancelled results for either request are ignored and leave the current photo state as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The camera's result intent carries no image, so the URI chosen before launch is the
            // photo.
            if (userPhotoUri != null) {
                updatePhotoState()
            }
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            // The gallery returns the chosen image's content URI as the intent data; a missing one
            // is reported as a load failure.
            val selectedImageUri = data.data
            if (selectedImageUri != null) {
                userPhotoUri = selectedImageUri
                updatePhotoState()
            } else {
                showErrorRes(R.string.failed_load_photo)
            }
        }
    }

    // --- Permissions ---
    private fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                showErrorRes(R.string.camera_permission_required)
            }
        }
    }

    // --- Show Dialog after download ---
    private fun showImageOpenDialog(file: File) {
        // Shown only from openImageFile, when no viewer resolves or the FileProvider call fails.
        AlertDialog.Builder(this)
            .setTitle("ID Card Saved")
            .setMessage("Your ID card has been saved to: ${file.absolutePath}")
            .setItems(arrayOf("Open with Gallery", "Open with Photos", "Share Image")) { _, which ->
                when (which) {
                    // Both open items send the same generic image view intent, so the system picks
                    // the viewer either way.
                    0, 1 -> {
                        try {
                            val uri = androidx.core.content.FileProvider.getUriForFile(
                                this,
                                "${applicationContext.packageName}.provider",
                                file
                            )
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(uri, "image/*")
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (e: Exception) {
                            showErrorRes(R.string.failed_open_image)
                        }
                    }
                    2 -> shareImage(file)
                }
            }
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // --- Bitmap generation for export (uses id_card_export.xml) ---
    private fun generateExportCardBitmap(): Bitmap {
        // Inflating with a null parent means the root's layout params are ignored, and the size is
        // forced below instead.
        val inflater = LayoutInflater.from(this)
        val idCardView = inflater.inflate(R.layout.id_card_export, null, false)
        val userRole = getUserRole()
        val headerText = getHeaderTextForRole(userRole)
        // The export card gets the same role-independent header as the preview, plus a subtitle
        // from a string resource.
        idCardView.findViewById<TextView>(R.id.id_card_title)!!.text = headerText
        val subtitle = getString(R.string.safaricom_partner)
        idCardView.findViewById<TextView>(R.id.id_card_subtitle)!!.text = subtitle
        // QR code: Generate and set the QR bitmap
        val qrCodeView = idCardView.findViewById<ImageView>(R.id.id_card_qr_code)!!
        // The same QR text as the preview, built with a 12-space indent that trimIndent removes,
        // so both cards encode identical text for identical data.
        val qrContent = buildString {
            append("\n            Name: ")
            append(userInfo?.fullName ?: "")
            append("\n            ID Number: ")
            append(userInfo?.idNumber ?: "")
            append("\n            Phone: ")
            append(userInfo?.phoneNumber ?: "")
            append("\n            Van/Shop: ")
            append(userInfo?.vanShop ?: "")
            append("\n            Dealer: ")
            append(companyName)
            append("\n        ")
        }.trimIndent()
        val qrBitmap = generateQrCodeBitmap(qrContent, 400, 400)
        qrCodeView.setImageBitmap(qrBitmap)
        if (userPhotoUri != null) {
            idCardView.findViewById<ImageView>(R.id.id_card_photo)!!.setImageURI(userPhotoUri)
        }
        // The card is forced to exactly 1016 by 637 px whatever its content. Because the view is
        // never attached to a window, measure, layout and draw must run in this order by hand.
        idCardView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1016, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(637, android.view.View.MeasureSpec.EXACTLY)
        )
        idCardView.layout(0, 0, 1016, 637)
        val bitmap = createBitmap(1016, 637)
        val canvas = Canvas(bitmap)
        idCardView.draw(canvas)
        return bitmap
    }

    // --- Bitmap save/share/open helpers ---
    private fun saveBitmapToFile(bitmap: Bitmap, prefix: String): File {
        // Files go to the app's external pictures directory as prefix_yyyyMMdd_HHmmss.jpg at JPEG
        // quality 90. use closes the stream even if compress throws, and the exception then
        // reaches the caller.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File(storageDir, "${prefix}_${timeStamp}.jpg")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        return file
    }

    /**
     * The read grant flag lets the receiving app open the FileProvider URI. Any failure, including
     * an unmatched authority, is shown as a snackbar.
     */
    private fun shareImage(file: File) {
        try {
            val uri = androidx.core.content.FileProvider.getUriForFile(
                this,
                "${applicationContext.packageName}.provider",
                file
            )
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, "Share ID Card"))
        } catch (e: Exception) {
            showErrorRes(R.string.failed_share_image)
        }
    }

    private fun openImageFile(file: File) {
        try {
            val uri = androidx.core.content.FileProvider.getUriForFile(
                this,
                "${applicationContext.packageName}.provider",
                file
            )
            val opened = tryOpenWithGallery(uri) || tryOpenWithPhotos(uri) || tryOpenWithGenericViewer(uri)
            if (!opened) {
                showImageOpenDialog(file)
            }
        } catch (e: Exception) {
            showImageOpenDialog(file)
        }
    }

    /**
     * Returns true only when some activity resolves the intent and startActivity doesn't throw.
     * The next two helpers follow the same rule with wider MIME types.
     */
    private fun tryOpenWithGallery(uri: Uri): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "image/jpeg")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                true
            } else false
        } catch (e: Exception) { false }
    }

    private fun tryOpenWithPhotos(uri: Uri): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                true
            } else false
        } catch (e: Exception) { false }
    }

    private fun tryOpenWithGenericViewer(uri: Uri): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "*/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                true
            } else false
        } catch (e: Exception) { false }
    }

    /**
     * Saves the file first, then offers it to any send target with a print subject and text.
     * resolveActivity is checked on the bare intent, but the chooser is what gets started.
     */
    private fun printIdCard(bitmap: Bitmap) {
        try {
            val file = saveBitmapToFile(bitmap, "id_card_print")
            val uri = androidx.core.content.FileProvider.getUriForFile(
                this,
                "${applicationContext.packageName}.provider",
                file
            )
            val printIntent = Intent(Intent.ACTION_SEND)
            printIntent.type = "image/*"
            printIntent.putExtra(Intent.EXTRA_STREAM, uri)
            printIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            printIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Field Agency ID Card")
            printIntent.putExtra(Intent.EXTRA_TEXT, "Please print this ID card")
            val chooser = Intent.createChooser(printIntent, "Print ID Card")
            if (printIntent.resolveActivity(packageManager) != null) {
                showSuccessRes(R.string.printing_id_card)
                startActivity(chooser)
            } else {
                showPrintOptionsDialog(file)
            }
        } catch (e: Exception) {
            showErrorRes(R.string.failed_print_image)
        }
    }

    /**
     * The second item only reports the path, because printIdCard has already written the file.
     */
    private fun showPrintOptionsDialog(file: File) {
        AlertDialog.Builder(this)
            .setTitle("Print Options")
            .setMessage("No direct print service found. You can:")
            .setItems(arrayOf("Share for Printing", "Save for Later Printing", "Open in Gallery")) { _, which ->
                when (which) {
                    0 -> shareImage(file)
                    1 -> showSuccessRes(R.string.id_card_saved, file.absolutePath)
                    2 -> openImageFile(file)
                }
            }
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // Helper methods for UI feedback
    private fun showLoading(show: Boolean) {
        // No loading indicator is shown
    }

    /**
     * showError and showSuccess look identical: both show a short Snackbar on the content root.
     */
    private fun showError(message: String) {
        Snackbar.make(requireViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }

    private fun showSuccess(message: String) {
        Snackbar.make(requireViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The message comes from a string resource formatted with args. Java formatting ignores extra
     * arguments, so resources without placeholders can still be called with args.
     */
    private fun showErrorRes(messageRes: Int, vararg args: Any) {
        Snackbar.make(requireViewById(android.R.id.content), getString(messageRes, *args), Snackbar.LENGTH_SHORT).show()
    }

    private fun showSuccessRes(messageRes: Int, vararg args: Any) {
        Snackbar.make(requireViewById(android.R.id.content), getString(messageRes, *args), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Stops with an error if userInfo is null. Otherwise it builds the card inside the preview
     * container with a hand-assembled QR string.
     */
    private fun generateIdCard() {
        lifecycleScope.launch {
            try {
                showLoading(true)
                val info = userInfo
                if (info == null) {
                    showErrorRes(R.string.user_info_not_loaded)
                    return@launch
                }
                // Inflate id card layout
                val inflater = LayoutInflater.from(this@IdCardActivity)
                val idCardView = inflater.inflate(R.layout.id_card_layout, stepCardPreviewContainer, false)
                // Generate QR code with user data
                val qrCodeView = idCardView.findViewById<ImageView>(R.id.id_card_qr_code)!!
                // The values are inserted as raw text without escaping, so any quote in a field
                // ends up in the QR text as is.
                val qrContent = "{" +
                    "\"name\":\"${info.fullName}\"," +
                    "\"id\":\"${info.idNumber}\"," +
                    "\"phone\":\"${info.phoneNumber}\"," +
                    "\"vanShop\":\"${info.vanShop}\"," +
                    "\"dealer\":\"$companyName}"
                val qrBitmap = generateQrCodeBitmap(qrContent, 400, 400)
                qrCodeView.setImageBitmap(qrBitmap)
                // Set the appropriate header text based on user role
                val userRole = getUserRole()
                val headerText = getHeaderTextForRole(userRole)
                idCardView.findViewById<TextView>(R.id.id_card_title)!!.text = headerText
                // Load user photo
                if (userPhotoUri != null) {
                    val photoView = idCardView.findViewById<ImageView>(R.id.id_card_photo)!!
                    photoView.setImageURI(userPhotoUri)
                }
                // Add to preview container
                stepCardPreviewContainer?.removeAllViews()
                stepCardPreviewContainer?.addView(idCardView)
                // Measure and layout the ID card view
                idCardView.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(idCardView.width, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(idCardView.height, android.view.View.MeasureSpec.EXACTLY)
                )
                idCardView.layout(0, 0, idCardView.measuredWidth, idCardView.measuredHeight)
                // Only create bitmap if dimensions are valid
                if (idCardView.width > 0 && idCardView.height > 0) {
                    val bitmap = createBitmap(idCardView.width, idCardView.height)
                    val canvas = Canvas(bitmap)
                    idCardView.draw(canvas)
                    generatedCardBitmap = bitmap
                } else {
                    // Fallback: create a default bitmap if dimensions are invalid
                    idCardView.measure(
                        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY)
                    )
                    idCardView.layout(0, 0, 800, 600)
                    val bitmap = createBitmap(800, 600)
                    val canvas = Canvas(bitmap)
                    idCardView.draw(canvas)
                    generatedCardBitmap = bitmap
                }
                showLoading(false)
            } catch (e: Exception) {
                showErrorRes(R.string.failed_generate_id_card)
                showLoading(false)
            }
        }
    }

    // Generate secure QR code content
    private fun generateSecureQrContent(): String {
        // Returns "{}" when no user is loaded. JSONObject escapes each value, and the signed text
        // is nested as a string field, so the check must use the data string exactly as stored.
        val userData = userInfo ?: return "{}"
        
        val json = JSONObject().apply {
            put("name", userData.fullName)
            put("id", userData.idNumber)
            put("dealer", companyName)
            put("phone", userData.phoneNumber)
            put("vanShop", userData.vanShop)
        }
        
        // Add simple checksum for data integrity using HMAC
        val data = json.toString()
        val key = generateUserSpecificKey(userData.idNumber)
        // Base64 with NO_WRAP of a 32-byte HMAC-SHA256 digest is 44 characters with one trailing
        // '=' and no line breaks.
        val checksum = hmacSha256(data, key)
        
        val secureJson = JSONObject().apply {
            put("data", data)
            put("sig", checksum)
        }
        
        return secureJson.toString()
    }

    private fun hmacSha256(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // Both the key and the message are encoded as UTF-8 bytes before hashing.
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val hash = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    private fun generateUserSpecificKey(idNumber: String): String {
        val prefix = "HMAC_KEY_PLACEHOLDER_"
        // String.hashCode is a signed 32-bit value, so the suffix may start with a minus sign. An
        // idNumber of "12" gives 49*31+50 = 1569, so the key ends in 1569.
        val combined = idNumber.hashCode() // Use idNumber hash as base
        return prefix + combined
    }

    /**
     * Calls onChange after every edit, whatever the new text is. The other two callbacks do
     * nothing.
     */
    class SimpleWatcher(val onChange: () -> Unit) : android.text.TextWatcher {
        override fun afterTextChanged(s: android.text.Editable?) { onChange() }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private fun isUserInfoValid(): Boolean {
        // The checks run in this order and stop at the first blank field, so only one error
        // message shows at a time.
        val info = userInfo ?: run { showErrorRes(R.string.user_info_not_loaded); return false }
        if (info.fullName.isBlank()) { showErrorRes(R.string.full_name_required); return false }
        if (info.idNumber.isBlank()) { showErrorRes(R.string.id_number_required); return false }
        if (info.phoneNumber.isBlank()) { showErrorRes(R.string.phone_number_required); return false }
        if (info.vanShop.isBlank()) { showErrorRes(R.string.van_shop_required); return false }
        if (info.dealerCode.isBlank()) { showErrorRes(R.string.dealer_code_required); return false }
        return true
    }

    override fun onBackPressed() {
        // Back closes the activity from any step rather than returning to the previous one.
        finish()
    }

    // --- QR Code Generation ---
    private fun generateQrCodeBitmap(content: String, width: Int, height: Int): Bitmap {
        // QRCodeWriter adds the quiet-zone margin and scales the modules to the requested size. A
        // WriterException, for example when the text is too long, goes to the caller.
        val bitMatrix: BitMatrix = com.google.zxing.qrcode.QRCodeWriter().encode(
            content,
            com.google.zxing.BarcodeFormat.QR_CODE,
            width,
            height
        )
        // RGB_565 stores only opaque colours, which is enough for black and white. The loop sets
        // each pixel, 160,000 calls for a 400 by 400 code.
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp[x, y] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return bmp
    }

}
