package com.example.virgin

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class DriverDashboardActivity : AppCompatActivity() {

    /**
     * Both the success path and the error path end by hiding the loading state, each through
     * runOnUiThread because this coroutine runs on Dispatchers.IO.
     */
    private fun loadDashboardData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loadDriverInfo()
                loadDailyOperations()
                loadSimCardsActivated()

                // Hide loading state on main thread
                runOnUiThread {
                    hideLoadingState()
                }
            } catch (e: Exception) {
                Toast.makeText(this@DriverDashboardActivity, "Error loading dashboard: ${e.message}", Toast.LENGTH_SHORT).show()
                // Ensure loading state is hidden even on error
                runOnUiThread {
                    hideLoadingState()
                }
            }
        }
    }

    private fun loadDriverInfo() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Reads the driver's profile from users/driverId. Each missing field becomes an
                // empty string.
                val driverDoc = db.collection("users").document(driverId).get().await()
                if (driverDoc.exists()) {
                    driverName = driverDoc.getString("fullName") ?: ""
                    vanShop = driverDoc.getString("vanShop") ?: ""

                    // Update welcome text and van shop on main thread
                    runOnUiThread {
                        // View updates go through runOnUiThread because this code runs on an IO
                        // thread.
                        welcomeText.text = "Welcome, $driverName!"
                        vanShopText.text = vanShop
                    }

                    // Load van shop details
                    loadVanShopDetails(vanShop)
                } else {
                    // Fallback to stored values
                    driverName = securePrefs.getUserFullName() ?: ""
                    // A missing document falls back to the values stored in securePrefs. A null
                    // there also becomes empty, giving "Welcome, !".
                    vanShop = securePrefs.getVanShop() ?: ""

                    runOnUiThread {
                        welcomeText.text = "Welcome, $driverName!"
                        vanShopText.text = vanShop
                    }
                }
            } catch (e: Exception) {
                // Fallback to stored values in case of error
                driverName = securePrefs.getUserFullName() ?: ""
                // A failed read uses the same securePrefs fallback, so the header is still filled
                // in.
                vanShop = securePrefs.getVanShop() ?: ""
                runOnUiThread {
                    welcomeText.text = "Welcome, $driverName!"
                    vanShopText.text = vanShop
                }
            }
        }
    }
}
