/*
 * Shows a feedback form, saves each submission as a new document in the Firestore "feedback"
 * collection, and previews the newest entry of the current user. onViewCreated calls
 * initializeViews, setupSpinner, setupClickListeners and loadRecentFeedback in that order, because
 * the later steps read the view fields that the first step assigns. A submission attaches the
 * identity values stored in the "app_prefs" shared preferences. On success it resets the form and
 * reloads the preview. The preview asks the server for entries ordered by timestamp. If Firestore
 * rejects that query with FAILED_PRECONDITION, a second query fetches all of the user's entries
 * and sorts them on the device.
 */
package com.example.virgin

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import java.util.Date

class FeedbackFragment : Fragment() {

    /**
     * Assigned at the start of onViewCreated, before any query runs or listener is registered, so
     * every later use finds it initialised.
     */
    private lateinit var db: FirebaseFirestore
    /**
     * The view fields stay null if a lookup fails. Every use goes through ?., so a missing view
     * turns that step into a no-op instead of a crash.
     */
    private var feedbackTypeSpinner: Spinner? = null
    private var messageEditText: EditText? = null
    private var submitButton: Button? = null
    private var loadingView: View? = null
    private var feedbackCard: MaterialCardView? = null
    private var recentFeedbackCard: MaterialCardView? = null
    private var recentFeedbackText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If inflation throws, null is returned and the fragment has no view, so onViewCreated is
        // not called.
        return try {
            inflater.inflate(R.layout.fragment_feedback, container, false)
        } catch (e: Exception) {
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            db = FirebaseFirestore.getInstance()
            initializeViews(view)
            setupSpinner()
            setupClickListeners()
            loadRecentFeedback()
        } catch (e: Exception) {
            try {
                // Snackbar.make can itself throw when no suitable parent view exists, so the inner
                // try keeps that from escaping.
                Snackbar.make(view, "Error initializing feedback screen: ${e.message}", Snackbar.LENGTH_LONG).show()
            } catch (_: Exception) { }
        }
    }

    private fun initializeViews(view: View) {
        try {
            feedbackTypeSpinner = view.findViewById(R.id.feedback_type_spinner)
            messageEditText = view.findViewById(R.id.message_edit_text)
            submitButton = view.findViewById(R.id.submit_button)
            loadingView = view.findViewById(R.id.loading_view)
            feedbackCard = view.findViewById(R.id.feedback_card)
            recentFeedbackCard = view.findViewById(R.id.recent_feedback_card)
            recentFeedbackText = view.findViewById(R.id.recent_feedback_text)

            // This check only reports a problem. Setup goes on with whichever views were found.
            if (feedbackTypeSpinner == null ||
                messageEditText == null ||
                submitButton == null ||
                loadingView == null ||
                feedbackCard == null ||
                recentFeedbackCard == null ||
                recentFeedbackText == null
            ) {
                showError("Failed to initialize feedback form")
            }
        } catch (e: Exception) {
            showError("Failed to initialize feedback form")
        }
    }

    private fun setupSpinner() {
        try {
            // The array order fixes the spinner positions, so clearForm's setSelection(0) goes
            // back to "General".
            val feedbackTypes = arrayOf(
                "General",
                "Bug Report",
                "Feature Request",
                "Performance Issue",
                "Other"
            )

            val adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                feedbackTypes
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            feedbackTypeSpinner?.adapter = adapter
        } catch (e: Exception) {
            showError("Failed to setup feedback options")
        }
    }

    private fun setupClickListeners() {
        try {
            submitButton?.setOnClickListener {
                try {
                    submitFeedback()
                } catch (e: Exception) {
                    showError("Failed to submit feedback")
                }
            }
        } catch (e: Exception) {
            showError("Failed to setup form controls")
        }
    }

    private fun submitFeedback() {
        try {
            // If the spinner has no adapter or no selection, the type is saved as an empty string.
            val feedbackType = feedbackTypeSpinner?.selectedItem?.toString() ?: ""
            // Trimming makes input made only of whitespace count as empty. That case returns
            // before showLoading, so the button stays enabled.
            val message = messageEditText?.text?.toString()?.trim() ?: ""

            if (message.isEmpty()) {
                messageEditText?.error = "Please enter your feedback"
                return
            }

            // Disabling the button stops a second tap from adding a duplicate document until a
            // listener enables it again.
            showLoading(true)

            val sharedPrefs: SharedPreferences = requireActivity().getSharedPreferences(
                "app_prefs",
                Context.MODE_PRIVATE
            )

            // A missing preference becomes an empty string and the feedback is still written.
            // loadRecentFeedback skips an empty idNumber, though, so such entries never appear in
            // the preview.
            val userId = sharedPrefs.getString("idNumber", "") ?: ""
            val userName = sharedPrefs.getString("fullName", "") ?: ""
            val userPhone = sharedPrefs.getString("phoneNumber", "") ?: ""
            val dealerCode = sharedPrefs.getString("dealerCode", "") ?: ""

            // The "timestamp" comes from the device clock through Timestamp.now(), and both
            // preview queries rank entries by this field.
            val feedback = hashMapOf(
                "type" to feedbackType,
                "message" to message,
                "userId" to userId,
                "userName" to userName,
                "userPhone" to userPhone,
                "dealerCode" to dealerCode,
                "timestamp" to Timestamp.now(),
                "status" to "Open"
            )

            // The listeners first enable the button again, then confirm, clear and reload, so the
            // preview can pick up the entry just added.
            db.collection("feedback")
                .add(feedback)
                .addOnSuccessListener {
                    showLoading(false)
                    showSuccessDialog()
                    clearForm()
                    loadRecentFeedback()
                }
                .addOnFailureListener {
                    showLoading(false)
                    showError("Failed to submit feedback. Please try again.")
                }

        } catch (e: Exception) {
            // Catches failures thrown before the write starts, for example requireActivity when
            // the fragment is detached. showLoading(false) undoes the disabled state if it was
            // already applied.
            showLoading(false)
            showError("An error occurred while submitting feedback")
        }
    }

    private fun showSuccessDialog() {
        try {
            AlertDialog.Builder(requireContext())
                .setTitle("Success")
                .setMessage("Your feedback has been submitted successfully. Thank you!")
                .setPositiveButton("OK", null)
                .show()
        } catch (e: Exception) {
            // If the dialog cannot be shown, the success message is shown as a snackbar through
            // showError.
            showError("Feedback submitted successfully")
        }
    }

    private fun clearForm() {
        try {
            messageEditText?.text?.clear()
            feedbackTypeSpinner?.setSelection(0)
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    private fun showLoading(show: Boolean) {
        try {
            loadingView?.visibility = if (show) View.VISIBLE else View.GONE
            submitButton?.isEnabled = !show
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    private fun showError(message: String) {
        try {
            // Firestore callbacks can arrive after the fragment is detached, and this check skips
            // the snackbar then. The catch handles requireView throwing when the view is already
            // destroyed.
            if (isAdded && context != null) {
                Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    /**
     * Shows the type and message of the user's newest feedback in the preview card. If no idNumber
     * is stored, the method returns without touching the card, so the card keeps whatever
     * visibility it already has.
     */
    private fun loadRecentFeedback() {
        try {
            val sharedPrefs = requireActivity().getSharedPreferences(
                "app_prefs",
                Context.MODE_PRIVATE
            )
            val idNumber = sharedPrefs.getString("idNumber", "") ?: ""

            if (idNumber.isNotEmpty()) {
                // An equality filter on userId with a descending timestamp order and limit(1) lets
                // the server return only the newest entry.
                db.collection("feedback")
                    .whereEqualTo("userId", idNumber)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(1)
                    .get()
                    .addOnSuccessListener { snapshot ->
                        if (!snapshot.isEmpty) {
                            val doc = snapshot.documents[0]
                            val type = doc.getString("type") ?: ""
                            val message = doc.getString("message") ?: ""
                            val timestamp = doc.getTimestamp("timestamp")

                            val recentText = buildString {
                                append("Latest: $type\n")
                                // For example, a 130-character message shows its first 100
                                // characters plus "...", while a message of exactly 100 characters
                                // is shown whole with no ellipsis.
                                append("${message.take(100)}${if (message.length > 100) "..." else ""}")
                            }

                            recentFeedbackText?.text = recentText
                            recentFeedbackCard?.visibility = View.VISIBLE
                        } else {
                            recentFeedbackCard?.visibility = View.GONE
                        }
                    }
                    .addOnFailureListener { e ->
                        // A missing composite index fails with FAILED_PRECONDITION; retry without ordering
                        if (e is FirebaseFirestoreException &&
                            e.code == FirebaseFirestoreException.Code.FAILED_PRECONDITION
                        ) {
                            tryFallbackFeedbackQuery(idNumber)
                        } else {
                            recentFeedbackCard?.visibility = View.GONE
                        }
                    }
            }
        } catch (e: Exception) {
            recentFeedbackCard?.visibility = View.GONE
        }
    }

    /**
     * Leaves out the ordering that caused FAILED_PRECONDITION, fetches every entry of the user,
     * and picks the newest on the device. The amount of data read grows with the number of entries
     * the user has.
     */
    private fun tryFallbackFeedbackQuery(idNumber: String) {
        try {
            db.collection("feedback")
                .whereEqualTo("userId", idNumber)
                .get()
                .addOnSuccessListener { snapshot ->
                    if (!snapshot.isEmpty) {
                        val sortedDocs = snapshot.documents.sortedByDescending {
                            // An entry without a timestamp sorts as Date(0), so it loses to any
                            // dated entry and is shown only when no entry has a timestamp.
                            it.getTimestamp("timestamp")?.toDate() ?: Date(0)
                        }

                        if (sortedDocs.isNotEmpty()) {
                            val doc = sortedDocs[0]
                            val type = doc.getString("type") ?: ""
                            val message = doc.getString("message") ?: ""

                            val recentText = buildString {
                                append("Latest: $type\n")
                                append("${message.take(100)}${if (message.length > 100) "..." else ""}")
                            }

                            recentFeedbackText?.text = recentText
                            recentFeedbackCard?.visibility = View.VISIBLE
                        } else {
                            recentFeedbackCard?.visibility = View.GONE
                        }
                    } else {
                        recentFeedbackCard?.visibility = View.GONE
                    }
                }
                .addOnFailureListener {
                    // Any failure of the fallback query just hides the preview card.
                    recentFeedbackCard?.visibility = View.GONE
                }
        } catch (e: Exception) {
            recentFeedbackCard?.visibility = View.GONE
        }
    }

}
