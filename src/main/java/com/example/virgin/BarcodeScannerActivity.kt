/*
 * Shows a back-camera preview with CameraX and passes frames to BarcodeAnalyzer on one background
 * thread. Each detected barcode is handed to the main thread, where onBarcodeDetected accepts only
 * 20-digit values. A valid value is kept in scannedSerial and enables Proceed. An invalid one
 * shows a hint and a toast, once per distinct value. The executor made in onCreate is used by the
 * analyzer and shut down in onDestroy.
 */
package com.example.virgin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Reads a SIM barcode from the back camera through BarcodeAnalyzer. Proceed returns the scanned
 * ICCID as the "serial_number" extra with RESULT_OK; Close returns RESULT_CANCELED.
 */
class BarcodeScannerActivity : AppCompatActivity() {

    private lateinit var previewView: PreviewView
    private lateinit var serialText: TextView
    private lateinit var hintText: TextView
    private lateinit var proceedButton: Button
    /**
     * Created in onCreate before startCamera needs it, so the analyzer runs off the main thread,
     * one frame at a time.
     */
    private lateinit var cameraExecutor: ExecutorService

    // The last valid ICCID read; Proceed stays disabled until there is one
    private var scannedSerial: String? = null
    // The last invalid value, so a barcode held in view is reported once, not on every frame
    private var lastRejected: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner)

        previewView = requireViewById(R.id.viewFinder)
        serialText = requireViewById(R.id.serial_number)
        hintText = requireViewById(R.id.zoom_hint)
        proceedButton = requireViewById(R.id.submit_button)
        // Disabled until onBarcodeDetected accepts a value, so Proceed cannot return a result
        // before a valid read.
        proceedButton.isEnabled = false
        proceedButton.setOnClickListener { onProceedClick() }
        findViewById<Button>(R.id.close_button)!!.setOnClickListener { onCloseClick() }

        cameraExecutor = Executors.newSingleThreadExecutor()
        startCamera()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor given below, so binding and the surface provider
        // are set up on the main thread once the provider is ready.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            // The analyzer calls back on cameraExecutor, and onBarcodeDetected touches views, so
            // the call is posted to the UI thread.
            imageAnalysis.setAnalyzer(cameraExecutor, BarcodeAnalyzer { barcode ->
                runOnUiThread { onBarcodeDetected(barcode) }
            })
            try {
                // Clears any use cases already bound to the provider before binding preview and
                // analysis together.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis)
            } catch (e: Exception) {
                Toast.makeText(this, "Could not start the camera: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * An ICCID is exactly 20 digits, the same rule SimActivationActivity applies.
     */
    private fun onBarcodeDetected(barcode: Barcode) {
        // Callbacks already queued by runOnUiThread can arrive after Proceed or Close has called
        // finish; they are ignored.
        if (isFinishing) return
        // A barcode with no raw value is ignored; trimming keeps surrounding whitespace from
        // failing the check.
        val value = barcode.rawValue?.trim() ?: return
        // "12345678901234567890" passes; 19 digits, 21 digits or any letter fails.
        if (!value.matches(Regex("^\\d{20}$"))) {
            // The same invalid barcode held in view is reported only on its first frame. A valid
            // read in between does not clear lastRejected, so returning to that same invalid value
            // is not reported again.
            if (value != lastRejected) showInvalidBarcodeMessage()
            lastRejected = value
            return
        }
        // A later valid read replaces this one. An invalid read afterwards leaves it in place with
        // Proceed still enabled.
        scannedSerial = value
        serialText.text = value
        hintText.text = "Barcode read. Tap Proceed to continue."
        proceedButton.isEnabled = true
    }

    private fun showInvalidBarcodeMessage() {
        hintText.text = "Invalid barcode. Scan the 20-digit ICCID barcode on the SIM card."
        Toast.makeText(this, "Invalid barcode: ICCID must be exactly 20 digits", Toast.LENGTH_SHORT).show()
    }

    private fun onProceedClick() {
        // Without a serial, the invalid-barcode message is shown and no result is set.
        val serial = scannedSerial ?: return showInvalidBarcodeMessage()
        // The caller reads the ICCID from the "serial_number" extra.
        setResult(Activity.RESULT_OK, Intent().putExtra("serial_number", serial))
        finish()
    }

    private fun onCloseClick() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The executor finishes any analysis already running and takes no new frames.
        cameraExecutor.shutdown()
    }
}
