/*
 * Inflates the driver payments layout and writes one fixed block of payment and monthly earnings
 * text into its single TextView. It reads no data source, so the figures shown never change.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Placeholder fragment for payment features that will be implemented later
 */
class DriverPaymentsFragment : Fragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_driver_payments, container, false)
        
        // The !! throws at once if fragment_driver_payments has no paymentsInfoText view.
        val paymentsInfoText = view.findViewById<TextView>(R.id.paymentsInfoText)!!
        // The $500 and $120 stay literal because a $ followed by a digit is not a Kotlin string
        // template.
        paymentsInfoText.text = """
            💳 PAYMENT DETAILS
            • Bank: Equity Bank
            • Account: 1234567890
            • Last Payment: July 25, 2025
            • Amount: $500
            
            💰 THIS MONTH
            • Days Worked: 22
            • Total Distance: 1,850 km
            • Fuel Reimbursement: $120
            • Net Earnings: $795
            
            Payment tracking features will be implemented in future updates.
        """.trimIndent()
        
        return view
    }
}
