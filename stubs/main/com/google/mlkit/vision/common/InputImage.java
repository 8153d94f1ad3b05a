// Stand-in for ML Kit (com.google.mlkit.vision.common.InputImage): the upright luminance of a camera frame.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final byte[] luminance;
    private final int width;
    private final int height;

    private InputImage(byte[] luminance, int width, int height) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
    }

    /** Reads the Y plane of a YUV_420_888 frame and turns it by rotationDegrees (clockwise) to upright. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        boolean quarter = rotationDegrees == 90 || rotationDegrees == 270;
        int outW = quarter ? h : w;
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int tx, ty;
                // A rotation other than 90, 180 or 270 takes the default branch and leaves the
                // frame as it is, unlike ML Kit, which rejects any rotation but 0, 90, 180 or 270.
                switch (rotationDegrees) {
                    case 90: tx = h - 1 - y; ty = x; break;
                    case 180: tx = w - 1 - x; ty = h - 1 - y; break;
                    case 270: tx = y; ty = w - 1 - x; break;
                    default: tx = x; ty = y;
                }
                out[ty * outW + tx] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return new InputImage(out, outW, quarter ? w : h);
    }

    public byte[] getLuminance() {
        return luminance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
