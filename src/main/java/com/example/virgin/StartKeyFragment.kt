/*
 * Lets a user whose stored role is BA pick a team leader who serves their van shop and send that
 * leader a start key request for a customer. The customer is entered either as typed details or as
 * a phone number plus an ID photo. onViewCreated checks the role, binds the views and calls
 * loadTeamLeaders, which lists matching leaders from OfflineManager behind a cached list. Tapping
 * a leader stores selectedTeamLeader and opens the stepwise request dialog, which rebinds the form
 * fields and sets currentDialog; submitStartKeyRequest and showError depend on that dialog being
 * open. Photos go through a permission request, openCamera and onActivityResult, and the photo
 * path uploads the image before OfflineManager records the request.
 */
package com.example.virgin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.data.SimActivationRepository
import com.example.virgin.data.TeamLeader
import com.example.virgin.data.UserRequest
import com.example.virgin.managers.OfflineManager
import com.example.virgin.managers.StartKeyRequestManager
import com.example.virgin.security.SecurePreferencesManager
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/**
 * The fields outlive the fragment's view: the leader cache, the selected leader, the photo URIs
 * and the open request dialog stay in place across onDestroyView. The view fields are bound again
 * on each onViewCreated.
 */
class StartKeyFragment : Fragment() {
    private lateinit var teamLeadersRecyclerView: RecyclerView
    private lateinit var noInternetCard: MaterialCardView
    private lateinit var internetStatusText: TextView
    private lateinit var refreshButton: Button
    private lateinit var trackRequestsButton: Button
    private lateinit var loadingContainer: View
    /**
     * Starts as a detached EditText from initializeViews. It is repointed to the dialog's name
     * field each time the request dialog opens, and it is internal so other code in the module can
     * read the current form.
     */
    internal lateinit var customerNameInput: EditText
    private lateinit var customerIdInput: EditText
    private lateinit var customerDobInput: EditText
    private lateinit var phoneNumberInput: EditText
    private lateinit var photoButton: Button
    private lateinit var submitButton: Button

    private lateinit var photoImageView: ImageView
    /**
     * Set by a row tap in displayTeamLeaders just before the dialog opens. Both submission paths
     * dereference it with !!, and validateForm checks it on the manual path.
     */
    private var selectedTeamLeader: TeamLeader? = null

    /**
     * Holds the full, unfiltered list from the last load. The van-shop filter is applied on every
     * read, so a van shop changed in preferences takes effect without a reload.
     */
    private var teamLeadersCache: List<TeamLeader>? = null
    private var lastCacheTime: Long = 0
    /**
     * 2 * 60 * 1000 = 120,000 ms, which is two minutes.
     */
    private val cacheDuration = 2 * 60 * 1000L
    /**
     * Created once in onViewCreated together with db. It loads team leaders, records requests, and
     * exposes the local database that isSimSerialAlreadyRequested queries.
     */
    internal lateinit var offlineManager: OfflineManager
    /**
     * The photo that the photo submit button and submitStartKeyRequest check; non-null means a
     * photo counts as taken. It is cleared whenever a request dialog opens and after a successful
     * submit.
     */
    internal var photoUri: android.net.Uri? = null
    // Firebase setup
    private var db: FirebaseFirestore? = null
    /**
     * Built on the same Firestore instance as db, inside the one-time setup block of
     * onViewCreated.
     */
    internal lateinit var startKeyRequestManager: StartKeyRequestManager

    // SIM serial tracking
    internal var selectedSimSerial: String? = null

    private var requestId: String = ""

    /**
     * The FileProvider URI handed to the camera app as its output target. onActivityResult reads
     * it back, because a capture that uses EXTRA_OUTPUT writes the file there and the result
     * intent may carry no data.
     */
    private var cameraPhotoUri: Uri? = null

    // SIM Activation Repository
    private lateinit var simActivationRepository: SimActivationRepository

    // Role-based access control
    private var currentUserRole: String = "BA"  // Default to BA
    /**
     * Compared with currentUserRole after that value is uppercased. A stored "ba" therefore
     * passes, and any other role, for example "TL", is refused.
     */
    private val allowedRoles = listOf("BA")  // Only BA role can access Start Key
    
    // Store eligible team leaders for change dialog
    internal var eligibleTeamLeaders: List<TeamLeader> = emptyList()
    
    // Reference to current dialog for error/success messages
    var currentDialog: AlertDialog? = null

    companion object {
        /**
         * The two request codes tie results back to this fragment. 100 is matched in
         * onActivityResult for the camera, and 101 in onRequestPermissionsResult for the
         * permission prompt.
         */
        private const val REQUEST_IMAGE_CAPTURE = 100

        private const val CAMERA_PERMISSION_REQUEST = 101
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_start_key, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Firestore and the managers are set up once per fragment instance (a non-null db marks it
        // as done). The views are bound again on every onViewCreated, since a fragment back from
        // the back stack gets a new view.
        if (db == null) {
            db = FirebaseFirestore.getInstance()
            offlineManager = OfflineManager(requireContext())
            startKeyRequestManager = StartKeyRequestManager(db!!)
        }
        
        // Load user role from SecurePreferencesManager
        loadCurrentUserRole()

        // Check if user has access to Start Key functionality
        if (!isUserRoleAllowed()) {
            // The early return leaves every view field unbound and skips loadTeamLeaders, so
            // nothing else on the screen runs for a refused role. The dialog's OK button then
            // leaves the screen.
            showRoleAccessDeniedDialog()
            return
        }

        // Initialize views
        initializeViews(view)
        // Must follow initializeViews, because the listeners are attached to the buttons it binds.
        setupClickListeners()
        // Load team leaders
        loadTeamLeaders()
    }

    private fun initializeViews(view: View) {
        // requireViewById throws when the id is absent from the layout instead of returning null,
        // so a layout mismatch fails here at once.
        teamLeadersRecyclerView = view.requireViewById(R.id.team_leaders_recycler_view)
        noInternetCard = view.requireViewById(R.id.no_internet_card)
        internetStatusText = view.requireViewById(R.id.internet_status_text)
        refreshButton = view.requireViewById(R.id.refresh_button)
        trackRequestsButton = view.requireViewById(R.id.track_requests_button)
        loadingContainer = view.requireViewById(R.id.start_key_loading_container)
        // These inputs are built in code and never attached to the screen. They give the lateinit
        // fields a value, so reads made before any request dialog opens return empty text instead
        // of throwing. showStartKeyRequestDialog replaces them with the dialog's own views.
        customerNameInput = EditText(requireContext())
        customerIdInput = EditText(requireContext())
        customerDobInput = EditText(requireContext())
        phoneNumberInput = EditText(requireContext())
        photoButton = Button(requireContext())
        submitButton = Button(requireContext())
        photoImageView = ImageView(requireContext())
    }

    private fun setupClickListeners() {
        refreshButton.setOnClickListener {
            loadTeamLeaders()
        }

        trackRequestsButton.setOnClickListener {
            showRequestTrackingDialog()
        }


    }

    /**
     * True only when CAMERA has been granted at runtime. Every photo-button tap checks it before
     * launching the camera.
     */
    private fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * The answer arrives in onRequestPermissionsResult under CAMERA_PERMISSION_REQUEST, which
     * opens the camera if permission was granted.
     */
    private fun requestCameraPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_REQUEST
        )
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The pattern yields a 15-character stamp (eight date digits, an underscore, six time
        // digits), which becomes part of the file name prefix.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        
        // Use app-specific directory that doesn't require special permissions
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        
        // createTempFile inserts a random part between the prefix and ".jpg", so two captures in
        // the same second still get separate files. The file sits in the app's own external
        // pictures folder.
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )
    }

    /**
     * Loads in two phases. Cached leaders that match the user's van shop are shown at once under
     * an "Updating..." label, then a coroutine reloads from OfflineManager and redraws. The van
     * shop is trimmed and uppercased on both sides, so " vs12 " matches "VS12". An empty or
     * missing van shop matches no leader at all.
     */
    private fun loadTeamLeaders() {
        // The refresh button and onViewCreated can both reach this method. requireContext would
        // throw if the fragment were detached, so the method returns early in that case.
        if (!isAdded || context == null) return
        
        // Show cached data immediately if available
        if (teamLeadersCache != null) {
            val userVanShop = SecurePreferencesManager(requireContext()).getVanShop()?.trim()?.uppercase() ?: ""
            val filtered = teamLeadersCache!!.filter { it.vanShop.trim().uppercase() == userVanShop && userVanShop.isNotEmpty() }
            if (filtered.isNotEmpty()) {
                displayTeamLeaders(filtered)
                showLoading(true, "Updating...") // Show subtle loading indicator
            }
        }
        // Only show loading if we don't have cached data
        if (teamLeadersCache == null) {
            // When a cache exists but none of it matches, no spinner is shown here, and the screen
            // keeps its current state until the reload finishes.
            showLoading(true)
        }
        // Load fresh data in background
        lifecycleScope.launch {
            try {
                // Connectivity is sampled before the load. This lets an offline load that returns
                // nothing be told apart from an online load that returns nothing.
                val isOnline = StartKeyUtils.isNetworkAvailable(requireContext())
                val allLeaders = offlineManager.loadTeamLeaders()
                // The cache takes the full list even when no leader matches this user, so the next
                // call's instant display reflects this load.
                teamLeadersCache = allLeaders
                val userVanShop = SecurePreferencesManager(requireContext()).getVanShop()?.trim()?.uppercase() ?: ""
                val filtered = allLeaders.filter { it.vanShop.trim().uppercase() == userVanShop && userVanShop.isNotEmpty() }
                // The load suspends, so the fragment may have been detached in the meantime.
                // Everything below touches views or requireContext.
                if (!isAdded || context == null) return@launch
                // There are three outcomes. Offline with no data shows the no-internet card. Any
                // matching leader is listed. Otherwise a message replaces the list. When offline,
                // leaders returned from the local store are still listed.
                if (!isOnline && allLeaders.isEmpty()) {
                    showNoInternetUI()
                } else if (filtered.isNotEmpty()) {
                    displayTeamLeaders(filtered)
                    hideNoInternetUI()
                } else {
                    // hideNoInternetUI makes the list visible, so the list is hidden again after
                    // it. Reversing these lines would leave an empty list on screen instead of the
                    // message.
                    hideNoInternetUI()
                    internetStatusText.text = "No team leader is available for your van/shop. Please contact your supervisor."
                    internetStatusText.visibility = View.VISIBLE
                    teamLeadersRecyclerView.visibility = View.GONE
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                if (isAdded && context != null) {
                    showLoading(false)
                }
            } catch (e: Exception) {
                if (!isAdded || context == null) return@launch
                if (teamLeadersCache != null && teamLeadersCache!!.isNotEmpty()) {
                    val userVanShop = SecurePreferencesManager(requireContext()).getVanShop()?.trim()?.uppercase() ?: ""
                    val filtered = teamLeadersCache!!.filter { it.vanShop.trim().uppercase() == userVanShop && userVanShop.isNotEmpty() }
                    if (filtered.isNotEmpty()) {
                        displayTeamLeaders(filtered)
                        internetStatusText.text = "Using cached data. Check connection."
                        internetStatusText.visibility = View.VISIBLE
                    } else {
                        showNoInternetUI()
                    }
                } else {
                    showNoInternetUI()
                }
                showLoading(false)
            } finally {
                // Runs after success, failure and cancellation alike, so the spinner never
                // outlives the load.
                if (isAdded && context != null) {
                    showLoading(false)
                }
            }
        }
    }

    /**
     * Requires both the INTERNET and VALIDATED capabilities. A network that advertises internet
     * but has not passed the system's connectivity check, such as a captive portal before sign-in,
     * counts as offline. With no active network, or no capabilities for it, the result is false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    // Checks the local store first, then Firestore, for a request with this SIM serial
    private suspend fun isSimSerialAlreadyRequested(simSerial: String?): Boolean {
        // Null, empty and whitespace-only serials are never treated as duplicates.
        if (simSerial == null || simSerial.isBlank()) return false
        val dao = offlineManager.db.startKeyRequestDao()
        val localRequests = dao.getAllRequests()
        // The local store is checked first, so a serial already saved on this device is found
        // without a network round trip.
        if (localRequests.any { it.simSerial == simSerial }) return true
        // Any document in start_key_requests with an equal simSerial counts as a duplicate. await
        // suspends until Firestore answers and throws if the query fails, so the caller receives
        // that failure.
        val snapshot = FirebaseFirestore.getInstance().collection("start_key_requests")
            .whereEqualTo("simSerial", simSerial)
            .get()
            .await()
        return !snapshot.isEmpty
    }

    /**
     * Shows the card and hides the list. The status text is rewritten here, but its visibility is
     * left as it was.
     */
    private fun showNoInternetUI() {
        noInternetCard.visibility = View.VISIBLE
        teamLeadersRecyclerView.visibility = View.GONE
        internetStatusText.text = "No internet connection. Please connect to the internet to continue."
    }

    /**
     * Leaves internetStatusText untouched, so a message set earlier stays visible until other code
     * hides it.
     */
    private fun hideNoInternetUI() {
        noInternetCard.visibility = View.GONE
        teamLeadersRecyclerView.visibility = View.VISIBLE
    }

    /**
     * The message is written only when showing; hiding leaves the old text for the next show. The
     * label lookup is nullable, so a loading layout without loading_text only has its visibility
     * toggled.
     */
    private fun showLoading(show: Boolean, message: String = "Loading team leaders...") {
        if (isAdded && context != null) {
            loadingContainer.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                val loadingText = loadingContainer.findViewById<TextView>(R.id.loading_text)
                loadingText?.text = message
            }
        }
    }

    /**
     * Builds a fresh adapter on each call, replacing the previous one. A row tap stores the leader
     * before opening the dialog, because submission later reads selectedTeamLeader.
     */
    private fun displayTeamLeaders(teamLeaders: List<TeamLeader>) {
        if (!isAdded || context == null) return
        val adapter = TeamLeaderAdapter(teamLeaders) { teamLeader ->
            selectedTeamLeader = teamLeader
            showStartKeyRequestDialog()
        }
        teamLeadersRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        teamLeadersRecyclerView.adapter = adapter
    }

    /**
     * A case-sensitive list lookup, which is why loadCurrentUserRole uppercases the role first.
     */
    private fun isUserRoleAllowed(): Boolean {
        return allowedRoles.contains(currentUserRole)
    }
    
    /**
     * A missing role, or any exception while reading preferences, falls back to "BA". BA is an
     * allowed role, so both cases let the user in.
     */
    private fun loadCurrentUserRole() {
        try {
            // Get role from SecurePreferencesManager
            val securePrefs = com.example.virgin.security.SecurePreferencesManager(requireContext())
            currentUserRole = securePrefs.getUserRole()?.uppercase() ?: "BA"
        } catch (e: Exception) {
            // Fallback to BA role if there's an error
            currentUserRole = "BA"

        }
    }
    
    /**
     * The dialog is not cancelable, so OK is the only way out, and it leaves the screen. From API
     * 31 (S) onward the back dispatcher is used; older versions call Activity.onBackPressed.
     */
    private fun showRoleAccessDeniedDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setIcon(R.drawable.ic_warning)
        builder.setTitle("Access Restricted")
        builder.setMessage("Start Key requests are currently available for Brand Ambassador (BA) users only. Your role: $currentUserRole")
        builder.setPositiveButton("OK") { _, _ ->
            // Leave the screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            } else {
                requireActivity().onBackPressed()
            }
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Builds the stepwise request dialog. Step 1 offers two paths: manual, which collects name,
     * ID, date of birth and phone over steps 2 to 5, or photo, which collects a phone number and
     * an ID photo on one step. It rebinds the form fields to this dialog's views, so
     * submitStartKeyRequest reads whichever dialog is open, and it sets currentDialog once the
     * dialog is shown.
     */
    private fun showStartKeyRequestDialog() {
        if (!isAdded || context == null) return
        // Each request starts without a photo, so one taken for an earlier, cancelled or failed
        // request is never sent with this one.
        photoUri = null
        val dialogBuilder = AlertDialog.Builder(requireContext())
        // Non-cancelable: back presses and outside taps are ignored, so the cancel button and a
        // completed submit are the ways to close it.
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        val dialogView = LayoutInflater.from(requireContext()).inflate(
            R.layout.dialog_start_key_request_stepwise,
            null
        )
        // Initialize step views
        val step1Container = dialogView.findViewById<View>(R.id.step1_container)!!
        // Each lookup ends in !!, so a missing id crashes here at once instead of producing a null
        // later.
        val step2ManualContainer = dialogView.findViewById<View>(R.id.step2_manual_name_container)!!
        val step3ManualContainer = dialogView.findViewById<View>(R.id.step3_manual_id_container)!!
        val step4ManualContainer = dialogView.findViewById<View>(R.id.step4_manual_dob_container)!!
        val step5ManualContainer = dialogView.findViewById<View>(R.id.step5_manual_phone_container)!!
        val step2PhotoContainer = dialogView.findViewById<View>(R.id.step2_photo_container)!!
        val stepText = dialogView.findViewById<TextView>(R.id.step_text)!!
        val manualOptionCard = dialogView.findViewById<View>(R.id.manual_option_card)!!
        val photoOptionCard = dialogView.findViewById<View>(R.id.photo_option_card)!!
        // Find views from dialogView
        phoneNumberInput = dialogView.requireViewById(R.id.manual_phone_number_input)
        // After this reassignment the manual submit path and showStep read and focus this dialog's
        // inputs; inputs from any earlier dialog are no longer used.
        customerIdInput = dialogView.requireViewById(R.id.manual_customer_id_input)
        customerDobInput = dialogView.requireViewById(R.id.manual_customer_dob_input)
        customerNameInput = dialogView.requireViewById(R.id.manual_customer_name_input)
        // Setup text change listeners
        customerNameInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit of the name recomputes the photo submit button. That button's state
            // depends only on the photo phone field and photoUri.
            override fun afterTextChanged(s: android.text.Editable?) {
                updatePhotoSubmitButtonState(dialogView)
            }
        })
        val manualSubmitButton = dialogView.findViewById<Button>(R.id.manual_submit_button)!!
        val photoSubmitButton = dialogView.findViewById<Button>(R.id.photo_submit_button)!!
        // The photo step has its own phone field, separate from the manual step's phone input.
        val photoPhoneInput = dialogView.findViewById<EditText>(R.id.photo_phone_number_input)!!
        // photoButton now refers to this dialog's capture button, which receives the click handler
        // below.
        photoButton = dialogView.requireViewById(R.id.capture_photo_button)
        // Setup text change listeners
        photoPhoneInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each keystroke in the photo phone field re-applies the ten-digit rule, so the photo
            // submit button turns on as soon as both a valid number and a photo are present.
            override fun afterTextChanged(s: android.text.Editable?) {
                updatePhotoSubmitButtonState(dialogView)
            }
        })
        // Show initial step
        showStep(1, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        // The option cards and the next and back buttons only switch which container is visible.
        // No input is checked between steps, so checks happen only when the user submits.
        manualOptionCard.setOnClickListener {
            showStep(2, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        photoOptionCard.setOnClickListener {
            showPhotoStep(step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        // These next buttons use !!, so the layout must contain them; the back buttons below are
        // optional.
        dialogView.findViewById<Button>(R.id.manual_name_next_button)!!.setOnClickListener {
            showStep(3, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        dialogView.findViewById<Button>(R.id.manual_id_next_button)!!.setOnClickListener {
            showStep(4, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        dialogView.findViewById<Button>(R.id.manual_dob_next_button)!!.setOnClickListener {
            showStep(5, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        // Back button handlers
        dialogView.findViewById<Button>(R.id.back_to_step1_button)?.setOnClickListener {
            showStep(1, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        // Looked up with ?., so a layout without a given back button simply gets no listener for
        // it.
        dialogView.findViewById<Button>(R.id.back_to_manual_name_button)?.setOnClickListener {
            showStep(2, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        dialogView.findViewById<Button>(R.id.back_to_manual_id_button)?.setOnClickListener {
            showStep(3, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        dialogView.findViewById<Button>(R.id.back_to_manual_dob_button)?.setOnClickListener {
            showStep(4, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        dialogView.findViewById<Button>(R.id.back_to_step1_photo_button)?.setOnClickListener {
            showStep(1, step1Container, step2ManualContainer, step3ManualContainer, step4ManualContainer, step5ManualContainer, step2PhotoContainer, stepText)
        }
        // Photo capture
        photoButton.setOnClickListener {
            // Without permission, the tap only asks for it. The camera then opens from
            // onRequestPermissionsResult, not from this tap.
            if (!checkCameraPermission()) {
                requestCameraPermission()
                return@setOnClickListener
            }
            openCamera()
        }
        // Always enable the photo button
        photoButton.isEnabled = true
        photoButton.visibility = View.VISIBLE
        // --- SIM Serial Integration ---
        simActivationRepository = SimActivationRepository(requireContext())
        val simSerialLabel = dialogView.findViewById<TextView>(R.id.dialog_sim_serial_label)!!
        // Fetch today's latest combined SIM serial for this user and display it
        lifecycleScope.launch {
            // The user's ID number from app_prefs selects whose scans are read. If no ID is
            // stored, the empty string is passed.
            val prefs = requireActivity().getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
            val idNumber = prefs.getString("idNumber", "") ?: ""
            val latestCombinedSerial = simActivationRepository.getLatestCombinedSerialForToday(idNumber)
            // When no serial exists for today, selectedSimSerial is cleared, so a serial from an
            // earlier dialog is not carried into this one.
            if (latestCombinedSerial != null) {
                selectedSimSerial = latestCombinedSerial
                simSerialLabel.text = "SIM Serial: $latestCombinedSerial"
            } else {
                selectedSimSerial = null
                simSerialLabel.text = "No SIM serial scanned today"
            }
        }
        // --- End SIM Serial Integration ---
        manualSubmitButton.setOnClickListener {
            // Both submit buttons run submitSelectedSim inside lifecycleScope, so that work is
            // cancelled if the fragment is destroyed.
            lifecycleScope.launch {
                submitSelectedSim()
            }
        }
        photoSubmitButton.setOnClickListener {
            // Points phoneNumberInput at the photo step's field. Later reads of phoneNumberInput
            // for this dialog therefore return the photo step's number, until the next dialog
            // rebinds the field.
            phoneNumberInput = photoPhoneInput
            lifecycleScope.launch {
                submitSelectedSim()
            }
        }
        // Cancel button
        dialogView.findViewById<Button>(R.id.cancel_button)!!.setOnClickListener {
            // Dismissing leaves currentDialog pointing at the closed dialog. showError checks
            // isShowing, so later errors fall back to StartKeyUtils.
            dialog.dismiss()
        }
        dialog.setView(dialogView)
        // ADJUST_RESIZE shrinks the dialog window when the keyboard appears, so the focused input
        // and the step buttons stay reachable.
        dialog.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.show()
        // Set the dialog as current for error/success messages
        currentDialog = dialog
    }

    /**
     * Hides all six containers, then shows the one for the given step; a step outside 1 to 5
     * leaves them all hidden. Steps 2 to 5 focus their field and request the keyboard with
     * SHOW_IMPLICIT, which the system may decline.
     */
    private fun showStep(
        step: Int,
        step1: View,
        step2Manual: View,
        step3Manual: View,
        step4Manual: View,
        step5Manual: View,
        step2Photo: View,
        stepText: TextView
    ) {
        step1.visibility = View.GONE
        step2Manual.visibility = View.GONE
        step3Manual.visibility = View.GONE
        step4Manual.visibility = View.GONE
        step5Manual.visibility = View.GONE
        step2Photo.visibility = View.GONE
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        when (step) {
            1 -> {
                step1.visibility = View.VISIBLE
                stepText.text = "Step 1 of 3"
            }
            2 -> {
                step2Manual.visibility = View.VISIBLE
                stepText.text = "Step 2 of 5"
                customerNameInput.requestFocus()
                imm.showSoftInput(customerNameInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
            }
            3 -> {
                step3Manual.visibility = View.VISIBLE
                stepText.text = "Step 3 of 5"
                customerIdInput.requestFocus()
                imm.showSoftInput(customerIdInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
            }
            4 -> {
                step4Manual.visibility = View.VISIBLE
                stepText.text = "Step 4 of 5"
                customerDobInput.requestFocus()
                imm.showSoftInput(customerDobInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
            }
            5 -> {
                step5Manual.visibility = View.VISIBLE
                stepText.text = "Step 5 of 5"
                phoneNumberInput.requestFocus()
                imm.showSoftInput(phoneNumberInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * The photo counterpart of showStep: it hides the same containers, then shows the photo
     * container with its phone field focused. The capture-button lookups use ?., so a container
     * lacking that button is skipped silently.
     */
    private fun showPhotoStep(
        step1: View,
        step2Manual: View,
        step3Manual: View,
        step4Manual: View,
        step5Manual: View,
        step2Photo: View,
        stepText: TextView
    ) {
        step1.visibility = View.GONE
        step2Manual.visibility = View.GONE
        step3Manual.visibility = View.GONE
        step4Manual.visibility = View.GONE
        step5Manual.visibility = View.GONE
        step2Photo.visibility = View.VISIBLE
        stepText.text = "Step 2 of 2"
        // Request focus and show keyboard for phone input
        val photoPhoneInput = step2Photo.findViewById<EditText>(R.id.photo_phone_number_input)
        photoPhoneInput?.requestFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(photoPhoneInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        // Always enable the photo button
        val captureButton = step2Photo.findViewById<Button>(R.id.capture_photo_button)
        captureButton?.isEnabled = true
        captureButton?.visibility = View.VISIBLE
        // A view holds a single click listener, so this one replaces any listener set earlier on
        // the same button. It asks for permission or opens the camera, the same outcome as the
        // handler in showStartKeyRequestDialog.
        captureButton?.setOnClickListener {
            if (!checkCameraPermission()) {
                requestCameraPermission()
            } else {
                openCamera()
            }
        }
    }

    /**
     * Enables photo submit only when the photo phone field holds exactly ten digits after every
     * non-digit is removed, and photoUri is set. For example, "(012) 345-6789" becomes
     * "0123456789", which is ten digits and passes. "+1 012 345 6789" becomes eleven digits and
     * fails.
     */
    fun updatePhotoSubmitButtonState(dialogView: View) {
        val photoPhoneNumber = dialogView.findViewById<EditText>(R.id.photo_phone_number_input)?.text?.toString()?.replace("[^0-9]".toRegex(), "") ?: ""
        val photoSubmitButton = dialogView.findViewById<Button>(R.id.photo_submit_button)
        val isPhoneValid = photoPhoneNumber.length == 10
        val hasPhoto = photoUri != null
        photoSubmitButton?.isEnabled = isPhoneValid && hasPhoto
    }

    /**
     * Lists eligibleTeamLeaders by name, and the tapped position selects the leader at the same
     * index in that list. The list must therefore not change while the picker is open. An empty
     * list shows only the title and Cancel.
     */
    internal fun showChangeTeamLeaderDialog(request: UserRequest) {
        if (!isAdded || context == null) return
        
        val alertBuilder = AlertDialog.Builder(requireContext())
        alertBuilder.setTitle("Change Team Leader")
        
        // Get team leader names from eligibleTeamLeaders
        val teamLeaderNames = eligibleTeamLeaders.map { it.name }
        
        alertBuilder.setItems(teamLeaderNames.toTypedArray()) { _, which ->
            val newTeamLeader = eligibleTeamLeaders[which]
            changeTeamLeaderForRequest(request, newTeamLeader)
        }
        
        alertBuilder.setNegativeButton("Cancel", null)
        alertBuilder.create().show()
    }
    
    /**
     * Shows a non-cancelable spinner and passes it to the three-argument overload. This method
     * never dismisses it, so closing it is left to that call.
     */
    private fun changeTeamLeaderForRequest(request: UserRequest, newTeamLeader: TeamLeader) {
        if (!isAdded || context == null) return

        // Show loading state
        val loadingDialog = AlertDialog.Builder(requireContext())
            .setView(R.layout.dialog_loading_simple)
            .setCancelable(false)
            .create()
        loadingDialog.show()

        changeTeamLeaderForRequest(request, newTeamLeader, loadingDialog)
    }

    /**
     * Delegates to StartKeyUtils. The photo path asks for six characters to form the suffix of the
     * request ID.
     */
    private fun generateRandomString(length: Int): String {
        return StartKeyUtils.generateRandomString(length)
    }

    /**
     * Sends one request and chooses its path from what the open dialog shows. If the photo
     * container is visible, the photo is uploaded first and the request carries placeholder
     * customer fields; otherwise the manual fields are validated and sent. Both paths read the
     * login from SharedPreferences, show a blocking spinner, and close the dialog when the manager
     * returns. simSerial is passed through unchanged and may be null.
     */
    internal fun submitStartKeyRequest(simSerial: String? = null) {
        if (!isAdded || context == null) return

        // Check if we're in photo submission mode
        val isPhotoMode = currentDialog?.findViewById<View>(R.id.step2_photo_container)?.visibility == View.VISIBLE
        
        // For example, a user who picked the photo card has step2_photo_container visible, so this
        // branch runs even if manual fields still hold text. With no open dialog the lookup yields
        // null, the comparison is false, and the manual path runs.
        if (isPhotoMode) {
            // Handle photo submission
            val photoPhoneInput = currentDialog?.findViewById<EditText>(R.id.photo_phone_number_input)
            val photoPhoneNumber = photoPhoneInput?.text?.toString() ?: ""
            
            // Only emptiness is checked here. The ten-digit rule lives in
            // updatePhotoSubmitButtonState, which controls whether the button is enabled.
            if (photoPhoneNumber.trim().isEmpty()) {
                showError("Please enter phone number")
                return
            }
            
            if (photoUri == null) {
                showError("Please capture a photo before submitting.")
                return
            }
            
            // Show loading
            val loadingDialog = AlertDialog.Builder(requireContext())
                .setView(R.layout.dialog_loading_simple)
                .setCancelable(false)
                .create()
            loadingDialog.show()

            lifecycleScope.launch {
                try {
                    // Get user data from SharedPreferences
                    val prefs = requireActivity().getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
                    // Missing keys read as empty strings. Only an empty ID stops the submission;
                    // an empty phone, dealer code or dealer name is sent as it is.
                    val loggedInId = prefs.getString("idNumber", "") ?: ""
                    val loggedInPhone = prefs.getString("phoneNumber", "") ?: ""
                    val loggedInUserDealerCode = prefs.getString("dealerCode", "") ?: ""
                    // The dealer name comes from a different preferences file, user_cache, unlike
                    // the other login values.
                    val loggedInUserDealerName = requireActivity().getSharedPreferences("user_cache", android.content.Context.MODE_PRIVATE).getString("dealerName", "") ?: ""
                    
                    if (loggedInId.isEmpty()) {
                        loadingDialog.dismiss()
                        showError("User not logged in. Please log in again.")
                        return@launch
                    }
                    
                    // Validate required fields
                    val teamLeader = selectedTeamLeader!!
                    // The ID has the form "SK_", the epoch milliseconds, "_", then six random
                    // characters. The same value is passed to uploadPhoto and to the manager,
                    // which ties the photo to the request.
                    val requestId = "SK_${System.currentTimeMillis()}_${generateRandomString(6)}"
                    
                    // Connectivity is checked just before the upload, so an offline user gets a
                    // clear message instead of waiting for the 60-second timeout.
                    try {
                        // Check internet connectivity before upload
                        if (!isNetworkAvailable()) {
                            loadingDialog.dismiss()
                            showError("No internet connection. Please connect to the internet and try again.")
                            return@launch
                        }

                        // Upload photo
                        val photoUrl = withTimeout(60000L) {
                            // withTimeout throws TimeoutCancellationException after 60,000 ms.
                            // That is an Exception, so the inner catch below handles it and shows
                            // the general upload message.
                            uploadPhoto(requestId)
                        }
                        // A null URL means the upload returned no address, so no request is sent.
                        if (photoUrl == null) {
                            loadingDialog.dismiss()
                            showError("Failed to upload photo. Please check your internet connection and try again.")
                            return@launch
                        }

                        // Submit request via manager
                        val result = offlineManager.submitStartKeyRequest(
                            customerName = "From ID Photo",
                            customerId = "From ID Photo",
                            customerDob = "From ID Photo",
                            phoneNumber = photoPhoneNumber,
                            selectedTeamLeader = teamLeader,
                            currentUserId = loggedInId,
                            currentUserPhone = loggedInPhone,
                            dealerCode = loggedInUserDealerCode,
                            dealerName = loggedInUserDealerName,
                            photoUrl = photoUrl,
                            requestId = requestId,
                            simSerial = simSerial
                        )
                        // The remaining lines use dialogs and requireContext, so they are skipped
                        // if the fragment was detached during the suspend call.
                        if (!isAdded || context == null) return@launch
                        loadingDialog.dismiss()
                        currentDialog?.dismiss()
                        if (result) {
                            showSuccess("Start key request submitted successfully!")
                            // Clear photo URI
                            photoUri = null
                        } else {
                            showError("Failed to submit request. Please try again.")
                        }
                    } catch (e: Exception) {
                        loadingDialog.dismiss()

                        // Show appropriate error message
                        val errorMessage = when {
                            // Exception types are tested before message text, so a socket timeout
                            // keeps its own message even if its text mentions quota. Message
                            // matching ignores case, so "Quota exceeded" maps to the storage quota
                            // message.
                            e is java.net.SocketTimeoutException -> "Upload timeout. Please check your internet connection."
                            e is java.net.UnknownHostException -> "Network error. Please check your internet connection."
                            e.message?.contains("quota", ignoreCase = true) == true -> "Storage quota exceeded. Please contact support."
                            e.message?.contains("permission", ignoreCase = true) == true -> "Permission denied - please check your account."
                            else -> "Failed to upload photo: ${e.message ?: "Unknown error"}"
                        }

                        showError(errorMessage)
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // Cancelled; nothing to show
                } catch (e: Exception) {
                    // Handles failures outside the upload block, such as a null selectedTeamLeader
                    // or requireActivity throwing on a detached fragment.
                    if (!isAdded || context == null) return@launch
                    loadingDialog.dismiss()
                    showError("Could not submit request. Please try again.")
                }
            }
            return
        }
        
        // Handle manual submission
        if (!::customerNameInput.isInitialized || !::customerIdInput.isInitialized ||
            !::customerDobInput.isInitialized || !::phoneNumberInput.isInitialized
        ) {
            // Guards the lateinit reads below. Once initializeViews has run or a dialog has
            // opened, all four fields are set.
            showError("Form not properly initialized. Please try again.")
            return
        }
        // The values are read on the main thread before the launch, so the values that are
        // validated are the same values that are sent.
        val customerName = customerNameInput.text.toString()
        val customerId = customerIdInput.text.toString()
        val customerDob = customerDobInput.text.toString()
        val phoneNumber = phoneNumberInput.text.toString()
        // Validation stops at the first problem, so each attempt shows at most one message.
        val validationError = validateForm(customerName, customerId, customerDob, phoneNumber)
        if (validationError != null) {
            showError(validationError)
            return
        }
        // Show loading
        val loadingDialog = AlertDialog.Builder(requireContext())
            .setView(R.layout.dialog_loading_simple)
            .setCancelable(false)
            .create()
        loadingDialog.show()
        lifecycleScope.launch {
            try {
                val prefs = requireActivity().getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
                val loggedInId = prefs.getString("idNumber", "") ?: ""
                val loggedInPhone = prefs.getString("phoneNumber", "") ?: ""
                val loggedInUserDealerCode = prefs.getString("dealerCode", "") ?: ""
                val loggedInUserDealerName = requireActivity().getSharedPreferences("user_cache", android.content.Context.MODE_PRIVATE).getString("dealerName", "") ?: ""
                val teamLeader = selectedTeamLeader!!
                // Sent as the local URI string without uploading it; null when photoUri is unset.
                val photoUrlToSubmit = photoUri?.toString()
                // No requestId is passed here, so the manager's default value for that parameter
                // applies.
                val result = offlineManager.submitStartKeyRequest(
                    customerName = customerName,
                    customerId = customerId,
                    customerDob = customerDob,
                    phoneNumber = phoneNumber,
                    selectedTeamLeader = teamLeader,
                    currentUserId = loggedInId,
                    currentUserPhone = loggedInPhone,
                    dealerCode = loggedInUserDealerCode,
                    dealerName = loggedInUserDealerName,
                    photoUrl = photoUrlToSubmit,
                    simSerial = simSerial
                )
                // Skips the dialog and form work if the fragment was detached while the manager
                // ran.
                if (!isAdded || context == null) return@launch
                loadingDialog.dismiss()
                currentDialog?.dismiss()
                if (result) {
                    showSuccess("Start key request submitted successfully!")
                    // Clear form
                    customerNameInput.text.clear()
                    customerIdInput.text.clear()
                    customerDobInput.text.clear()
                    phoneNumberInput.text.clear()
                    photoUri = null
                    if (::photoImageView.isInitialized) {
                        photoImageView.setImageDrawable(null)
                        photoImageView.visibility = View.GONE
                    }
                } else {
                    showError("Failed to submit request. Please try again.")
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancelled; nothing to show
            } catch (e: Exception) {
                if (!isAdded || context == null) return@launch
                loadingDialog.dismiss()
                showError("Could not submit request. Please try again.")
            }
        }
    }

    /**
     * Returns the first failing rule's message, or null when every rule passes. A blank value
     * counts as empty: "   " trims to "" and fails. Fields are checked in form order and the
     * leader last, so when everything is blank the name message wins.
     */
    private fun validateForm(
        customerName: String,
        customerId: String,
        customerDob: String,
        phoneNumber: String
    ): String? {
        if (customerName.trim().isEmpty()) return "Please enter customer name"
        if (customerId.trim().isEmpty()) return "Please enter customer ID number"
        if (customerDob.trim().isEmpty()) return "Please enter customer date of birth"
        if (phoneNumber.trim().isEmpty()) return "Please enter phone number"
        if (selectedTeamLeader == null) return "Please select a team leader"
        return null
    }

    /**
     * Creates a private file and its FileProvider URI, then hands both to the system camera. Each
     * call makes a new file and overwrites cameraPhotoUri, so only the latest capture is read
     * back.
     */
    private fun openCamera() {
        try {
            val context = requireContext()
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Check if camera is available
            if (takePictureIntent.resolveActivity(context.packageManager) == null) {
                showError("No camera app found on this device")
                return
            }

            // Create the File where the photo should go
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                showError("Failed to create image file: ${ex.message}")
                null
            }

            // Continue only if the File was successfully created
            if (photoFile == null) {
                // Stops before any URI is built, so cameraPhotoUri keeps its previous value.
                showError("Failed to create photo file. Please try again.")
                return
            }

            // getUriForFile throws IllegalArgumentException when the authority or the file path is
            // not covered by a provider declared with "<package>.provider". The catch below turns
            // that into an error message.
            try {
                // Get URI for the file
                val photoURI = FileProvider.getUriForFile(
                    context,
                    "${context.applicationContext.packageName}.provider",
                    photoFile
                )

                // Save the URI for later use
                cameraPhotoUri = photoURI

                if (photoURI == null) {
                    showError("Failed to setup camera. Please try again.")
                    return
                }

                // Add the URI to the intent
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                // Grant read/write access to the camera app
                takePictureIntent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // Together with the write flag above, this lets the camera app write the captured
                // image into, and read it from, a file that belongs to this app.
                takePictureIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // Any failure of this grant is ignored, so the camera launch below still takes
                // place.
                try {
                    context.grantUriPermission(
                        context.packageName,
                        cameraPhotoUri,
                        android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                } catch (e: Exception) {
                    // Ignore if fails
                }

                // Launch the camera activity
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            } catch (e: Exception) {
                showError("Failed to open camera: ${e.message}")
            }

        } catch (e: Exception) {
            showError("Error opening camera: ${e.message}")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only CAMERA_PERMISSION_REQUEST is handled; any other code has no effect.
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST -> {
                // An empty result array, which occurs when the permission request is interrupted,
                // is treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, open camera
                    openCamera()
                } else {
                    // Permission denied
                    showError("Camera permission is required to take photos. Please grant camera permission in Settings.")
                }
            }
        }
    }

    /**
     * Handles only the camera request. With RESULT_OK the photo URI comes from cameraPhotoUri
     * first and from the intent's data otherwise. A cancel is silent, and any other result code
     * for the camera shows an error.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result can arrive after the fragment was detached, hence the isAdded checks before
        // each message.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE -> {
                    try {
                        if (!isAdded || context == null) return
                        // Use the stored camera URI or the data URI
                        val uri = cameraPhotoUri ?: data?.data
                        // A null URI here means neither the stored output URI nor the intent data
                        // pointed to a photo.
                        if (uri != null) {
                            updatePhotoPreview(uri)
                        } else {
                            showError("Failed to capture photo. Please try again.")
                        }
                    } catch (e: Exception) {
                        if (!isAdded || context == null) return
                        showError("Error processing photo: ${e.message}")
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // User cancelled, no need to show error
        } else {
            // Result codes other than OK and CANCELED produce an error only for the camera
            // request.
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                if (!isAdded || context == null) return
                showError("Failed to capture photo. Please try again.")
            }
        }
    }

    /**
     * Shows errors where the user is looking. While the request dialog is on screen, an alert is
     * stacked on top of it using the dialog's context; otherwise StartKeyUtils shows the error
     * against the fragment's context.
     */
    internal fun showError(message: String) {
        if (!isAdded || context == null) return
        
        // Check if we're in a dialog context (StartKeyRequestDialog)
        val dialog = currentDialog
        if (dialog != null && dialog.isShowing) {
            // Show error in dialog context
            AlertDialog.Builder(dialog.context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
            
            // Re-enable the submit button
            val submitButton = currentDialog?.findViewById<android.widget.Button>(R.id.photo_submit_button)
            // Re-enables the photo submit button so the user can try again after the error.
            submitButton?.isEnabled = true
        } else {
            // Show error outside the dialog
            StartKeyUtils.showError(requireContext(), message)
        }
    }

    /**
     * Always goes through StartKeyUtils, because callers dismiss currentDialog before reporting
     * success.
     */
    fun showSuccess(message: String) {
        if (!isAdded || context == null) return
        StartKeyUtils.showSuccess(requireContext(), message)
    }

    /**
     * Opens a non-cancelable tracking dialog that starts with only its loading view visible.
     * loadRequestTracking receives all three views and decides which to reveal.
     */
    internal fun showRequestTrackingDialog() {
        if (!isAdded || context == null) return
        val dialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .create()

        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_request_tracking, null)

        val requestsRecyclerView = dialogView.findViewById<RecyclerView>(R.id.requests_recycler_view)!!
        val emptyContainer = dialogView.findViewById<View>(R.id.empty_container)!!
        val loadingContainer = dialogView.findViewById<View>(R.id.loading_container)!!

        val closeButton = dialogView.findViewById<Button>(R.id.close_button)!!
        val closeIcon = dialogView.findViewById<android.widget.ImageView>(R.id.close_dialog_button)!!

        closeButton?.setOnClickListener { dialog.dismiss() }
        closeIcon?.setOnClickListener { dialog.dismiss() }


        requestsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The view is attached before show so the dialog is laid out with it from the start.
        dialog.setView(dialogView)
        dialog.show()

        // Always show only the loading indicator at first
        loadingContainer.visibility = View.VISIBLE
        requestsRecyclerView.visibility = View.GONE
        emptyContainer.visibility = View.GONE

        // Launched after show, so the dialog is already on screen while the requests load.
        lifecycleScope.launch {
            loadRequestTracking(loadingContainer, emptyContainer, requestsRecyclerView)
        }

        // The button and the icon are the only ways to close this dialog, since it ignores back
        // presses and outside taps.
        closeButton.setOnClickListener { dialog.dismiss() }
        closeIcon.setOnClickListener { dialog.dismiss() }
    }

    /**
     * View fields are not cleared here, because the next onViewCreated binds them again.
     * Dismissing currentDialog keeps a request dialog from outliving the view, and nulling it
     * sends later errors through StartKeyUtils.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        currentDialog?.dismiss()
        currentDialog = null
    }
}
