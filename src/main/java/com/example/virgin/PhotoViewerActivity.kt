/*
 * Shows one photo full screen from a URL passed in the launching intent, with a title, a close
 * button and an optional watermark built from a phone-number extra. onCreate reads the extras,
 * passes the image view and URL to PhotoViewer with a callback that hides the loading indicator,
 * and registers a pre-draw listener that wraps the view's drawable in WatermarkDrawable. Tapping
 * the photo toggles the system bars. The hidden state lives only in the window, so
 * toggleFullScreen and onBackPressed both read it from there.
 */
package com.example.virgin

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.virgin.utils.PhotoViewer
import com.example.virgin.utils.WatermarkDrawable

class PhotoViewerActivity : AppCompatActivity() {
    
    companion object {
        /**
         * Intent extra keys the launcher must use. A missing URL or phone number arrives as null,
         * and a missing title falls back to "ID Photo".
         */
        const val EXTRA_PHOTO_URL = "photo_url"
        const val EXTRA_PHOTO_TITLE = "photo_title"
        const val EXTRA_PHONE_NUMBER = "phone_number"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)

        val photoUrl = intent.getStringExtra(EXTRA_PHOTO_URL)
        val photoTitle = intent.getStringExtra(EXTRA_PHOTO_TITLE) ?: "ID Photo"
        val phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)
        
        val titleTextView = findViewById<TextView>(R.id.photo_title)!!
        val closeButton = findViewById<ImageView>(R.id.close_button)!!
        val loadingProgress = findViewById<ProgressBar>(R.id.loading_indicator)!!
        findViewById<View>(R.id.error_container)
        val fullScreenPhoto = findViewById<ImageView>(R.id.full_screen_photo)!!

        titleTextView.text = photoTitle
        closeButton.setOnClickListener { finish() }

        // The trailing lambda is the only code that hides the loading indicator, so it stays
        // visible until PhotoViewer invokes it.
        PhotoViewer.loadPhotoFromFirebase(this, fullScreenPhoto, photoUrl, R.drawable.placeholder_photo) {
            loadingProgress.visibility = View.GONE
        }
        fullScreenPhoto.setOnClickListener { toggleFullScreen() }
        
        // Add watermark if phone number is provided
        if (phoneNumber != null) {
            // The listener is registered after the load starts, but it runs before every draw, so
            // it still wraps whatever drawable the load sets later.
            addWatermark(fullScreenPhoto, phoneNumber)
        }
    }
    
    private fun addWatermark(imageView: ImageView, phoneNumber: String) {
        // Runs before each draw and wraps whichever drawable is set and not yet wrapped, so the
        // loaded photo is watermarked as well as the placeholder shown while it loads. With no
        // drawable set, nothing is added.
        imageView.viewTreeObserver.addOnPreDrawListener {
            try {
                val drawable = imageView.drawable
                // setImageDrawable invalidates the view and leads to another pre-draw pass; the
                // type check keeps that pass from nesting a second wrapper.
                if (drawable != null && drawable !is WatermarkDrawable) {
                    val watermarkedDrawable = WatermarkDrawable(drawable, phoneNumber)
                    imageView.setImageDrawable(watermarkedDrawable)
                }
            } catch (e: Exception) {
                // Leave the photo without a watermark
            }
            // Returning true lets the pending draw go ahead, while false would cancel this frame.
            true
        }
    }

    /**
     * On API 30+ the bar behavior is read as the hidden state; hiding sets it and showing resets
     * it. Older versions compare the exact immersive flag set.
     */
    private fun toggleFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Without a controller the tap does nothing.
            val controller = window.insetsController ?: return
            if (controller.systemBarsBehavior == WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE) {
                controller.show(WindowInsets.Type.systemBars())
                // onBackPressed reads this same behavior value, so it must be reset here or back
                // would keep toggling instead of closing.
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
            } else {
                controller.hide(WindowInsets.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            val decorView = window.decorView
            val immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            if (decorView.systemUiVisibility == immersiveFlags) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            } else {
                decorView.systemUiVisibility = immersiveFlags
            }
        }
    }

    /**
     * Back leaves full screen while the bars are hidden and closes the activity only once they are
     * shown. On API 30+ a missing controller closes directly; below that, any flag other than
     * SYSTEM_UI_FLAG_VISIBLE counts as hidden.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            if (controller != null && controller.systemBarsBehavior == WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE) {
                toggleFullScreen()
            } else {
                super.onBackPressed()
            }
        } else {
            @Suppress("DEPRECATION")
            if (window.decorView.systemUiVisibility != View.SYSTEM_UI_FLAG_VISIBLE) {
                toggleFullScreen()
            } else {
                super.onBackPressed()
            }
        }
    }

}
