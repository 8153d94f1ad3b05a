/*
 * Inflates the driver "more" layout and writes one fixed block of vehicle, service reminder and
 * earnings text into its single TextView. Nothing is loaded or saved, so every visit shows the
 * same content.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Placeholder fragment for more features that will be implemented later
 */
class DriverMoreFragment : Fragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_driver_more, container, false)
        
        // The !! throws a NullPointerException here if the layout has no moreInfoText view.
        val moreInfoText = view.findViewById<TextView>(R.id.moreInfoText)!!
        // trimIndent strips the shared leading indentation and the blank first and last lines, so
        // the text starts flush left.
        moreInfoText.text = """
            🔧 VEHICLE MANAGEMENT
            • License: DL99887766
            • Last Service: July 15, 2025
            • Next Service: August 15, 2025
            • Current Mileage: 45,315 km
            
            🔧 SERVICE REMINDERS
            • Oil Change Due: 2,000 km
            • Tire Rotation: 5,000 km
            • Brake Check: 10,000 km
            
            💳 PAYMENT & EARNINGS
            • Bank: Equity Bank
            • Account: 1234567890
            • Last Payment: July 25, 2025
            • Amount: $500
            
            💰 THIS MONTH
            • Days Worked: 22
            • Total Distance: 1,850 km
            • Fuel Reimbursement: $120
            • Net Earnings: $795
            
            Vehicle management and payment features will be implemented in future updates.
        """.trimIndent()
        
        return view
    }
}
