/*
 * Keeps the Firebase Cloud Messaging token of this device on the matching user document in the
 * Firestore "users" collection. Both writers find that document by querying for the idNumber held
 * in the "app_prefs" shared preferences, and they change only its "fcmToken" field.
 * initializeFCMToken gets the token when Google Play services reports SUCCESS and passes it to
 * saveTokenToFirestore, while deleteToken writes an empty string to the same field. All work runs
 * through asynchronous Task listeners, and every thrown or reported error is dropped, so callers
 * get no signal of success or failure.
 */
package com.example.virgin

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException

class FCMTokenManager(private val context: Context) {
    /**
     * Taken from the default Firestore instance once, when the manager is built.
     */
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    companion object {
        private const val TAG = "FCMTokenManager"
    }

    private fun saveTokenToFirestore(token: String) {
        try {
            val sharedPrefs = context.getSharedPreferences(
                "app_prefs",
                Context.MODE_PRIVATE
            )
            // An empty idNumber means no user is stored, and the method then writes nothing.
            val idNumber = sharedPrefs.getString("idNumber", "") ?: ""

            if (idNumber.isNotEmpty()) {
                firestore.collection("users")
                    .whereEqualTo("idNumber", idNumber)
                    .get()
                    .addOnSuccessListener { snapshot ->
                        if (!snapshot.isEmpty) {
                            // Only the first matching document is updated, so if several users
                            // share the idNumber, the others keep their old token.
                            snapshot.documents[0].reference
                                .update("fcmToken", token)
                                .addOnSuccessListener { }
                                .addOnFailureListener { }
                        }
                    }
                    .addOnFailureListener { }
            }
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    /**
     * Reads idNumber when it is called, so it must run while the preference still holds the user's
     * idNumber. Once that value is gone it does nothing. The update starts in the background and
     * is not awaited.
     */
    fun deleteToken() {
        try {
            val sharedPrefs = context.getSharedPreferences(
                "app_prefs",
                Context.MODE_PRIVATE
            )
            val idNumber = sharedPrefs.getString("idNumber", "") ?: ""

            if (idNumber.isNotEmpty()) {
                firestore.collection("users")
                    .whereEqualTo("idNumber", idNumber)
                    .get()
                    .addOnSuccessListener { snapshot ->
                        if (!snapshot.isEmpty) {
                            // Clear the stored token rather than deleting the field
                            snapshot.documents[0].reference
                                .update("fcmToken", "")
                                .addOnSuccessListener { }
                                .addOnFailureListener { }
                        }
                    }
            }
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    fun initializeFCMToken() {
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)

            // Any other result code, such as services missing, outdated or disabled, skips token
            // retrieval entirely.
            if (resultCode == ConnectionResult.SUCCESS) {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // A successful task whose result is null writes nothing.
                            task.result?.let { saveTokenToFirestore(it) }
                        } else {
                            val exception = task.exception
                            if (exception is IOException) {
                                // Failure is only inspected, not acted upon
                                exception.message?.contains("MISSING_INSTANCEID_SERVICE")
                            }
                        }
                    }
            }
        } catch (e: Exception) {
            // Handle any other errors without crashing
        }
    }
}
