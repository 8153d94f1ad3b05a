/*
 * Inflates the vehicle screen and fills its single text view with fixed vehicle and service text;
 * nothing is loaded or stored.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class DriverVehicleFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_driver_vehicle, container, false)
        // Populate vehicle info (dummy for now)
        val info = view.findViewById<TextView>(R.id.vehicleInfoText)!!
        // trimIndent strips the common leading indentation and the blank first and last lines, so
        // the text starts flush left while keeping the blank lines between sections.
        info.text = """
            🚗 VEHICLE INFO
            • License: DL99887766
            • Last Service: July 15, 2025
            • Next Service: August 15, 2025
            • Current Mileage: 45,315 km

            🔧 SERVICE REMINDERS
            • Oil Change Due: 2,000 km
            • Tire Rotation: 5,000 km
            • Brake Check: 10,000 km

            Vehicle management features will be implemented in future updates.
        """.trimIndent()
        return view
    }
}
