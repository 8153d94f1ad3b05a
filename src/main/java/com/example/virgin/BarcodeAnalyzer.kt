/*
 * Feeds camera analysis frames to the ML Kit barcode scanner and reports at most one barcode per
 * frame to the callback. Each ImageProxy is closed once scanning completes, whether it succeeds or
 * fails, or at once when it holds no image, so the camera can deliver the next frame.
 */
package com.example.virgin

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(private val onBarcodeDetected: (Barcode) -> Unit) : ImageAnalysis.Analyzer {

    private val scanner = BarcodeScanning.getClient()

    @ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            // Passing the frame's rotation lets the scanner read the image in its upright
            // orientation.
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    // Report only the first barcode that carries a raw value
                    for (barcode in barcodes) {
                        if (barcode.rawValue != null) {
                            onBarcodeDetected.invoke(barcode)
                            break
                        }
                    }
                }
                .addOnCompleteListener {
                    imageProxy.close()
                }
        } else {
            imageProxy.close()
        }
    }
}
