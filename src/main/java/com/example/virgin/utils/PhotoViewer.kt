/*
 * Shows a photo from a URL in an ImageView through Glide and resolves Firebase Storage references
 * to download URLs. loadPhotoFromFirebase hands PhotoView targets to loadPhotoToPhotoView, which
 * follows the same steps. Both show the placeholder for a null or empty URL and load any other URL
 * through Glide, with the placeholder as the loading and error image, then call onComplete. The
 * last two methods are separate helpers for Firebase Storage URLs.
 */
package com.example.virgin.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView

import kotlinx.coroutines.tasks.await

class PhotoViewer {

    companion object {
        private const val TAG = "PhotoViewer"

        /**
         * Load a photo from Firebase into an ImageView with error handling
         */
        fun loadPhotoFromFirebase(
            context: Context,
            imageView: ImageView,
            photoUrl: String?,
            placeholder: Int = android.R.drawable.ic_menu_camera,
            onComplete: (() -> Unit)? = null
        ) {
            // Special handling for PhotoView class
            if (imageView is PhotoView) {
                // PhotoView is itself an ImageView, so this check must come first to route it to
                // the PhotoView loader.
                loadPhotoToPhotoView(context, imageView, photoUrl, placeholder, onComplete)
                return
            }

            // A null or empty URL never reaches Glide, and onComplete still fires so callers get
            // their callback on this path too.
            if (photoUrl.isNullOrEmpty()) {
                imageView.setImageResource(placeholder)
                onComplete?.invoke()
                return
            }

            // Validate Firebase Storage URL
            if (!PhotoStorageManager.isValidFirebaseStorageUrl(photoUrl)) {
                // The try only covers exceptions thrown while starting the request, such as
                // Glide.with on a destroyed Activity. Load failures arrive later and show the
                // error drawable, which is the same placeholder.
                try {
                    Glide.with(context)
                        .load(photoUrl)
                        .apply(
                            RequestOptions()
                                .placeholder(placeholder)
                                .error(placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        )
                        .into(imageView)

                    // into() only starts an asynchronous load, so onComplete runs before the image
                    // has arrived.
                    onComplete?.invoke()
                } catch (e: Exception) {
                    imageView.setImageResource(placeholder)
                    onComplete?.invoke()
                }
                return
            }

            // URLs that pass the check load the same way but without the try, so an exception here
            // propagates to the caller.
            Glide.with(context)
                .load(photoUrl)
                .apply(
                    RequestOptions()
                        .placeholder(placeholder)
                        .error(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                )
                .into(imageView)

            onComplete?.invoke()
        }

        /**
         * Specialized method for loading photos into PhotoView
         */
        private fun loadPhotoToPhotoView(
            context: Context,
            photoView: PhotoView,
            photoUrl: String?,
            placeholder: Int,
            onComplete: (() -> Unit)? = null
        ) {
            if (photoUrl.isNullOrEmpty()) {
                photoView.setImageResource(placeholder)
                onComplete?.invoke()
                return
            }

            // Validate Firebase Storage URL
            if (!PhotoStorageManager.isValidFirebaseStorageUrl(photoUrl)) {
                try {
                    Glide.with(context)
                        .load(photoUrl)
                        .apply(
                            RequestOptions()
                                .placeholder(placeholder)
                                .error(placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        )
                        .into(photoView)

                    onComplete?.invoke()
                } catch (e: Exception) {
                    photoView.setImageResource(placeholder)
                    onComplete?.invoke()
                }
                return
            }

            Glide.with(context)
                .load(photoUrl)
                .apply(RequestOptions()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(photoView)

            onComplete?.invoke()
        }

        /**
         * Get download URL for a Firebase Storage photo
         */
        suspend fun getPhotoDownloadUrl(photoUrl: String?): String? {
            return try {
                val storage = com.google.firebase.storage.FirebaseStorage.getInstance()
                if (photoUrl != null) {
                    storage.getReferenceFromUrl(photoUrl).downloadUrl.await().toString()
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Check if URL is a valid Firebase Storage URL
         */
        fun isValidFirebaseStorageUrl(url: String?): Boolean {
            // Only a prefix test: the string must start with the Firebase Storage https host and
            // slash, and nothing else in the URL is checked.
            return url != null && url.startsWith("https://firebasestorage.googleapis.com/")
        }
    }
}
