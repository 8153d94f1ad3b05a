package com.example.virgin

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText

/**
 * Utility object for reusable dialog logic for start key requests.
 */
object StartKeyDialogs {
    /**
     * Shows the start key request form dialog.
     * @param context Context to use for showing the dialog
     * @param onSubmit Callback with the customer info entered when the user submits
     */
    fun showRequestFormDialog(
        context: Context,
        onSubmit: (customerName: String, customerId: String, customerDob: String, customerPhone: String) -> Unit
    ) {
        // The view is inflated without a parent because the dialog supplies its container.
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_start_key_request_stepwise, null)

        val customerNameInput = dialogView.findViewById<EditText>(R.id.manual_customer_name_input)!!
        val customerIdInput = dialogView.findViewById<EditText>(R.id.manual_customer_id_input)!!
        val customerDobInput = dialogView.findViewById<EditText>(R.id.manual_customer_dob_input)!!
        val customerPhoneInput = dialogView.findViewById<EditText>(R.id.manual_phone_number_input)!!

        // Cancel dismisses the dialog without calling onSubmit.
        AlertDialog.Builder(context)
            .setTitle("Submit Start Key Request")
            .setView(dialogView)
            .setPositiveButton("Submit") { _, _ ->
                val customerName = customerNameInput.text.toString()
                val customerId = customerIdInput.text.toString()
                val customerDob = customerDobInput.text.toString()
                val customerPhone = customerPhoneInput.text.toString()
                // Text is passed raw, without trimming or checks, so empty fields reach onSubmit
                // as empty strings. The dialog closes after Submit either way.
                onSubmit(customerName, customerId, customerDob, customerPhone)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
