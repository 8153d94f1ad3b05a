/*
 * Shows a newly chosen photo in the open dialog. It stores the URI on the fragment, tries to grant
 * the app read and write access to it, and loads it into the preview with Glide. It also makes the
 * preview open PhotoViewerActivity when tapped and enables photo submission.
 */
package com.example.virgin

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide

internal fun StartKeyFragment.updatePhotoPreview(uri: Uri) {
    // The URI is stored before anything else, so uploadPhoto can use it even if the preview cannot
    // be shown.
    photoUri = uri
    try {
        // Grant read/write permission for the URI
        requireContext().grantUriPermission(
            requireContext().packageName,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    } catch (e: Exception) {
    }
    try {
        // The preview is updated only while the fragment is attached and the current dialog is on
        // screen; otherwise only photoUri changes.
        if (isAdded && context != null && currentDialog?.isShowing == true) {
            currentDialog?.findViewById<ImageView>(R.id.photo_preview)?.apply {
                visibility = View.VISIBLE
                Glide.with(requireContext())
                    .load(uri)
                    .placeholder(R.drawable.placeholder_photo)
                    .error(R.drawable.ic_error)
                    .into(this)
                setOnClickListener {
                    // Open the photo viewer with the phone number
                    val phoneNumber = currentDialog?.findViewById<EditText>(R.id.photo_phone_number_input)?.text?.toString() ?: ""
                    val intent = Intent(requireContext(), PhotoViewerActivity::class.java).apply {
                        putExtra("photo_url", uri.toString())
                        putExtra("photo_title", "ID Photo Preview")
                        putExtra("phone_number", phoneNumber)
                    }
                    startActivity(intent)
                }
                currentDialog?.findViewById<Button>(R.id.photo_submit_button)?.isEnabled = true
                // This runs after the direct enable above, so any state it sets on the submit
                // button is applied last.
                currentDialog?.findViewById<View>(R.id.step2_photo_container)?.let { updatePhotoSubmitButtonState(it) }
            }
        }
    } catch (e: Exception) {
        if (isAdded && context != null) {
            showError("Error displaying photo: ${e.message}")
        }
    }
}
