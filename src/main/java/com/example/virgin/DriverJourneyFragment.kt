/*
 * Lets a driver open and close a journey record in the Firestore "journeys" collection.
 * onCreateView binds the views, wires both buttons and queries for this driver's Active journey.
 * isJourneyActive and currentJourneyId hold what is known, and updateUI turns them into which
 * button is enabled. Starting writes a new document under a time-based id. Ending reads that
 * document back for its start mileage and start time, computes distance and whole hours, and marks
 * it Completed. Every Firestore call runs in the view lifecycle scope, so pending work is
 * cancelled when the view is destroyed.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DriverJourneyFragment : Fragment() {

    private lateinit var db: FirebaseFirestore
    private lateinit var startJourneyButton: Button
    private lateinit var endJourneyButton: Button
    private lateinit var startMileageInput: EditText
    private lateinit var endMileageInput: EditText
    private lateinit var journeyStatusText: TextView
    private lateinit var currentJourneyText: TextView

    /**
     * Set by loadCurrentJourneyStatus and by both actions after Firestore succeeds, and read by
     * updateUI to choose which button is enabled.
     */
    private var isJourneyActive = false
    /**
     * Empty when no journey is known. endJourney uses it as the document id, so a start or
     * loadCurrentJourneyStatus must fill it before End is enabled.
     */
    private var currentJourneyId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(com.example.virgin.R.layout.fragment_driver_journey, container, false)

        db = FirebaseFirestore.getInstance()
        // The !! turns a missing view id into a crash here at creation rather than at first use.
        startJourneyButton = view.findViewById(com.example.virgin.R.id.startJourneyButton)!!
        endJourneyButton = view.findViewById(com.example.virgin.R.id.endJourneyButton)!!
        startMileageInput = view.findViewById(com.example.virgin.R.id.startMileageInput)!!
        endMileageInput = view.findViewById(com.example.virgin.R.id.endMileageInput)!!
        journeyStatusText = view.findViewById(com.example.virgin.R.id.journeyStatusText)!!
        currentJourneyText = view.findViewById(com.example.virgin.R.id.currentJourneyText)!!

        setupClickListeners()
        // Runs after the listeners are set, and until the query returns the buttons keep the
        // layout's initial state.
        loadCurrentJourneyStatus()

        return view
    }

    private fun setupClickListeners() {
        startJourneyButton.setOnClickListener {
            startJourney()
        }

        endJourneyButton.setOnClickListener {
            endJourney()
        }
    }

    private fun startJourney() {
        // toIntOrNull rejects blank input, decimals such as "12.5" and values outside Int range,
        // and all of these take the error branch below.
        val startMileage = startMileageInput.text.toString().toIntOrNull()

        if (startMileage == null) {
            startMileageInput.error = "Please enter valid mileage"
            return
        }

        // Disable button during processing
        startJourneyButton.isEnabled = false
        // The label and background mirror the disabled state, and both the success and catch paths
        // restore them.
        startJourneyButton.text = "Starting Journey..."
        startJourneyButton.setBackgroundResource(com.example.virgin.R.drawable.button_disabled)
        journeyStatusText.text = "⏳ Starting journey..."

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The id is both the document key and a stored field, and loadCurrentJourneyStatus
                // reads that field back to recover the key.
                val journeyId = "journey_${System.currentTimeMillis()}"
                val startTime = System.currentTimeMillis()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

                // Only dynamic fields stored - startTime as Long
                val journeyData = mapOf(
                    "journeyId" to journeyId,
                    "startTime" to startTime,
                    "startMileage" to startMileage,
                    "status" to "Active",
                    "driverId" to (SecurePreferencesManager(requireContext()).getUserId() ?: throw IllegalStateException("No driver id stored")),
                    "date" to dateFormat.format(Calendar.getInstance().time)
                )

                // A missing user id throws before this point. The await suspends until Firestore
                // acknowledges the write or throws, and a throw lands in catch with the state
                // untouched.
                db.collection("journeys").document(journeyId).set(journeyData).await()

                // State changes only after the write is confirmed, so a failed start leaves no
                // journey marked active.
                isJourneyActive = true
                currentJourneyId = journeyId

                journeyStatusText.text = "✅ Journey started successfully!"
                startJourneyButton.isEnabled = true
                startJourneyButton.text = "Start Journey"
                startJourneyButton.setBackgroundResource(com.example.virgin.R.drawable.button_green)
                // updateUI then disables Start, enables End and replaces the success text with the
                // active-journey text.
                updateUI()

            } catch (e: Exception) {
                journeyStatusText.text = "❌ Error starting journey"
                startJourneyButton.isEnabled = true
                startJourneyButton.text = "Start Journey"
                startJourneyButton.setBackgroundResource(com.example.virgin.R.drawable.button_green)
            }
        }
    }

    private fun endJourney() {
        val endMileage = endMileageInput.text.toString().toIntOrNull()

        if (endMileage == null) {
            endMileageInput.error = "Please enter valid mileage"
            return
        }

        // Disable button during processing
        endJourneyButton.isEnabled = false
        endJourneyButton.text = "Ending Journey..."
        endJourneyButton.setBackgroundResource(com.example.virgin.R.drawable.button_disabled)
        journeyStatusText.text = "⏳ Ending journey..."

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val endTime = System.currentTimeMillis()
                // Start mileage and start time are read from the stored journey, not from the
                // input field, so a blank or edited field, or a journey loaded after the screen
                // was recreated, still ends with the values it started with.
                val journey = db.collection("journeys").document(currentJourneyId).get().await()
                // Firestore returns stored whole numbers as Long. The !! throws if the field is
                // absent, which ends in the catch branch.
                val startMileage = journey.getLong("startMileage")!!.toInt()
                // For example, a start of 12000 and an end of 12045 gives 45.
                val totalDistance = endMileage - startMileage

                // Calculate journey time in hours
                val tripDurationMillis = endTime - journey.getLong("startTime")!!
                // Integer division truncates, so 5,400,000 ms (90 minutes) divided by 3,600,000
                // gives 1, and anything under an hour gives 0.
                val journeyTimeInHours = (tripDurationMillis / (1000 * 60 * 60)).toInt()

                // Only dynamic fields for update - endTime as Long
                val updateData = mapOf(
                    "endTime" to endTime,
                    "endMileage" to endMileage,
                    "totalDistance" to totalDistance,
                    "journeyTime" to journeyTimeInHours,
                    "status" to "Completed"
                )

                // update changes only the listed fields and keeps startTime, startMileage and
                // driverId. It throws if the document does not exist.
                db.collection("journeys").document(currentJourneyId).update(updateData).await()

                isJourneyActive = false
                // This is cleared only after the update is acknowledged, so a failed end keeps the
                // id and can be retried.
                currentJourneyId = ""

                journeyStatusText.text = "✅ Journey ended successfully!"
                endJourneyButton.isEnabled = true
                endJourneyButton.text = "End Journey"
                endJourneyButton.setBackgroundResource(com.example.virgin.R.drawable.button_red)
                // The inputs are cleared after this so the next journey starts from empty fields.
                updateUI()

                // Clear inputs
                startMileageInput.text.clear()
                endMileageInput.text.clear()

            } catch (e: Exception) {
                journeyStatusText.text = "❌ Error ending journey"
                endJourneyButton.isEnabled = true
                endJourneyButton.text = "End Journey"
                endJourneyButton.setBackgroundResource(com.example.virgin.R.drawable.button_red)
            }
        }
    }

    private fun loadCurrentJourneyStatus() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // This matches on both driver and status. With limit(1), if several Active
                // journeys exist, only one is returned, and no ordering decides which.
                val snapshot = db.collection("journeys")
                    .whereEqualTo("driverId", SecurePreferencesManager(requireContext()).getUserId() ?: throw IllegalStateException("No driver id stored"))
                    .whereEqualTo("status", "Active")
                    .limit(1)
                    .get()
                    .await()

                if (!snapshot.isEmpty) {
                    val journeyDoc = snapshot.documents[0]
                    // This falls back to an empty id if the field is absent, while the journey is
                    // still treated as active.
                    currentJourneyId = journeyDoc.getString("journeyId") ?: ""
                    isJourneyActive = true
                } else {
                    isJourneyActive = false
                }
                // This is called for both branches so the buttons always reflect the query result.
                updateUI()
            } catch (e: Exception) {
                // Without the status neither button is offered, so no second journey is started
                // and an open one is not hidden. Opening the screen again retries.
                journeyStatusText.text = "❌ Error loading journey status"
                startJourneyButton.isEnabled = false
                endJourneyButton.isEnabled = false
            }
        }
    }

    /**
     * This is the only place that maps journey state to the controls, and it always enables
     * exactly one of Start and End.
     */
    private fun updateUI() {
        if (isJourneyActive) {
            journeyStatusText.text = "🚗 Journey Active"
            currentJourneyText.text = "Current Journey: $currentJourneyId"
            startJourneyButton.isEnabled = false
            endJourneyButton.isEnabled = true
        } else {
            journeyStatusText.text = "⏸️ No Active Journey"
            currentJourneyText.text = "Start a new journey to begin tracking"
            startJourneyButton.isEnabled = true
            endJourneyButton.isEnabled = false
        }
    }
}
