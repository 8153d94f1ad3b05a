/*
 * Hands every ImageDecoder header callback, with its decoder, image info and source, straight to
 * IdCardActivity.ignoreImageDecode, which runs before the image pixels are decoded.
 */
package com.example.virgin;

import android.graphics.ImageDecoder;

public final class IdCardImageDecodeListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        IdCardActivity.ignoreImageDecode(imageDecoder, imageInfo, source);
    }
}
