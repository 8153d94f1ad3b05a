/*
 * Keeps the manual submit button enabled only while the fragment's customer name field has
 * non-whitespace text, checking again after each edit to the watched field.
 */
package com.example.virgin

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button

class ShowStartKeyRequestTextWatcher(private val dialogView: View, private val fragment: StartKeyFragment) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val submitButton = dialogView.findViewById<Button>(R.id.manual_submit_button)!!
        // The edited text s is not read; the check always uses customerNameInput.
        val canSubmit = !fragment.customerNameInput.text.isBlank()
        submitButton.isEnabled = canSubmit
    }
}
