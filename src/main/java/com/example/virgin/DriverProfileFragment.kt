/*
 * Shows the signed-in driver's profile. It reads the stored user id from SecurePreferencesManager
 * and fetches that user's document from the Firestore users collection. When that document names a
 * van shop, it also reads the driver map inside the matching VanShop document. onCreateView must
 * bind all eight TextViews before loadDriverProfile starts, because the coroutine writes to them.
 * The labels end up showing Firestore values, locally stored values when the user document is
 * missing, "Not available" when there is no id, or "Error" when anything throws.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Fragment for displaying driver profile information
 * Fetches data from Firestore and displays driver details
 */
class DriverProfileFragment : Fragment() {
    
    /**
     * The eight lateinit labels are bound in onCreateView, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var driverNameText: TextView
    private lateinit var driverIdText: TextView
    private lateinit var driverPhoneText: TextView
    private lateinit var driverEmailText: TextView
    private lateinit var vanShopText: TextView
    private lateinit var licenceText: TextView
    private lateinit var dateStartedText: TextView
    private lateinit var accountStatusText: TextView
    
    private lateinit var db: FirebaseFirestore
    private lateinit var securePrefs: SecurePreferencesManager
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_driver_profile, container, false)
        
        // Initialize Firebase and secure preferences
        db = FirebaseFirestore.getInstance()
        securePrefs = SecurePreferencesManager(requireContext())
        
        // Initialize views
        driverNameText = view.findViewById(R.id.driverNameText)!!
        // Each !! throws immediately if fragment_driver_profile lacks that id, rather than leaving
        // the field bound to null.
        driverIdText = view.findViewById(R.id.driverIdText)!!
        driverPhoneText = view.findViewById(R.id.driverPhoneText)!!
        driverEmailText = view.findViewById(R.id.driverEmailText)!!
        vanShopText = view.findViewById(R.id.vanShopText)!!
        licenceText = view.findViewById(R.id.licenceText)!!
        dateStartedText = view.findViewById(R.id.dateStartedText)!!
        accountStatusText = view.findViewById(R.id.accountStatusText)!!
        
        // Load driver profile
        loadDriverProfile()
        
        return view
    }
    
    /**
     * When the user document is found, licenceText and dateStartedText are written only if the
     * VanShop document and its driver map are found, so otherwise they keep the layout's text.
     */
    private fun loadDriverProfile() {
        // Runs on Main, in the view's scope, so every TextView write after each await happens on
        // the UI thread and stops with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // A null id becomes "", so a missing id and an empty id both take the "Not
                // available" branch.
                val driverId = securePrefs.getUserId() ?: ""
                
                if (driverId.isNotEmpty()) {
                    // await suspends without blocking the main thread, and a failed read throws
                    // into the catch below.
                    val userDoc = db.collection("users")
                        .document(driverId)
                        .get()
                        .await()
                    
                    // exists() is false when no document has this id, which is a successful read
                    // and not an error.
                    if (userDoc.exists()) {
                        // Get basic user information
                        val fullName = userDoc.getString("fullName") ?: ""
                        val idNumber = userDoc.getString("idNumber") ?: ""
                        val phoneNumber = userDoc.getString("phoneNumber") ?: ""
                        val email = userDoc.getString("email") ?: ""
                        val vanShop = userDoc.getString("vanShop") ?: ""
                        // Only accountStatus gets a non-empty default when the field is absent;
                        // the other labels show empty text.
                        val accountStatus = userDoc.getString("accountStatus") ?: "Active"
                        
                        // Update UI with basic info
                        driverNameText.text = fullName
                        driverIdText.text = idNumber
                        driverPhoneText.text = phoneNumber
                        driverEmailText.text = email
                        vanShopText.text = vanShop
                        accountStatusText.text = accountStatus
                        
                        // Fetch additional driver info from VanShop collection
                        if (vanShop.isNotEmpty()) {
                            // vanShop is used directly as the document id, so a user whose vanShop
                            // is "A12" reads VanShop/A12. The isNotEmpty check above keeps
                            // document("") from throwing and sending the already filled labels to
                            // "Error".
                            val vanShopDoc = db.collection("VanShop")
                                .document(vanShop)
                                .get()
                                .await()
                            
                            if (vanShopDoc.exists()) {
                                // as? gives null when "driver" is absent or not a map, so the two
                                // labels are left unchanged instead of throwing.
                                val driverData = vanShopDoc.get("driver") as? Map<*, *>
                                if (driverData != null) {
                                    // A non-string value, such as a Timestamp stored in
                                    // dateStarted, casts to null and shows as empty text.
                                    val licenceNumber = driverData["licenceNumber"] as? String ?: ""
                                    val dateStarted = driverData["dateStarted"] as? String ?: ""
                                    
                                    licenceText.text = licenceNumber
                                    dateStartedText.text = dateStarted
                                }
                            }
                        }
                    } else {
                        // User not found, show fallback data
                        driverNameText.text = securePrefs.getUserFullName() ?: ""
                        driverIdText.text = driverId
                        driverPhoneText.text = securePrefs.getUserPhone() ?: ""
                        driverEmailText.text = securePrefs.getUserEmail() ?: ""
                        vanShopText.text = securePrefs.getVanShop() ?: ""
                        accountStatusText.text = "Active"
                        
                        // Set default values for missing data
                        licenceText.text = "Not available"
                        dateStartedText.text = "Not available"
                    }
                } else {
                    // No driver ID, show default values
                    driverNameText.text = "Not available"
                    driverIdText.text = "Not available"
                    driverPhoneText.text = "Not available"
                    driverEmailText.text = "Not available"
                    vanShopText.text = "Not available"
                    accountStatusText.text = "Not available"
                    licenceText.text = "Not available"
                    dateStartedText.text = "Not available"
                }
                
            } catch (e: Exception) {
                // Handle errors
                driverNameText.text = "Error loading profile"
                driverIdText.text = "Error"
                driverPhoneText.text = "Error"
                driverEmailText.text = "Error"
                vanShopText.text = "Error"
                accountStatusText.text = "Error"
                licenceText.text = "Error"
                dateStartedText.text = "Error"
            }
        }
    }
}
