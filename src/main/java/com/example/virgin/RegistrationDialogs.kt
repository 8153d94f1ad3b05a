/*
 * Builds the app's AlertDialogs and a Snackbar from whatever context is passed in, running the
 * caller's callbacks when the matching button is pressed. All dialogs except the error dialog are
 * non-cancelable. The welcome, success and location dialogs therefore close only through their
 * buttons, and the loading dialog closes only when the caller dismisses it.
 */
package com.example.virgin

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar
import com.google.android.material.snackbar.Snackbar

object RegistrationDialogs {

    fun showWelcomeDialog(context: Context, onContinue: () -> Unit) {
        AlertDialog.Builder(context)
            .setIcon(R.drawable.ic_success)
            .setTitle("🎉 Welcome to ACME TELECOM!")
            .setMessage("Welcome to the Acme Telecom Group family! We're excited to have you on board.\n\nPlease remember: honesty, transparency, and professionalism are the heart of our mission. Let's make a difference together.")
            .setPositiveButton("Get Started") { _, _ -> onContinue() }
            .setCancelable(false)
            .show()
    }

    fun showSuccessDialog(context: Context, message: String, onContinue: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle("✅ Success!")
            .setMessage(message)
            .setPositiveButton("Continue") { _, _ -> onContinue() }
            .setCancelable(false)
            .show()
    }

    /**
     * Returned unshown; the caller owns it and must call show() and later dismiss().
     */
    fun createLoadingDialog(context: Context, title: String): AlertDialog {
        val progressBar = ProgressBar(context)
        return AlertDialog.Builder(context)
            .setView(progressBar)
            .setTitle(title)
            .setCancelable(false)
            .create()
    }

    fun showErrorDialog(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    fun showSnackbar(context: Context, message: String) {
        // Does nothing when context is not an Activity.
        if (context is Activity) {
            // android.R.id.content is the activity's content root, so the snackbar appears over
            // the current screen.
            Snackbar.make(context.requireViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Since back cannot dismiss this dialog, a user closing it always runs exactly one of the two
     * callbacks.
     */
    fun showLocationErrorDialog(context: Context, message: String, onEnableLocation: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle("Location Required")
            .setMessage(message)
            .setPositiveButton("Enable Location") { _, _ -> onEnableLocation() }
            .setNegativeButton("Cancel") { _, _ -> onCancel() }
            .setCancelable(false)
            .show()
    }
}
