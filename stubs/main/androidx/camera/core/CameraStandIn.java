// Stand-in for the device camera behind CameraX: there is no camera here, so the start runner and tests show it a
// picture with setFrameSource(File); the bound use cases get it as one YUV_420_888 frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Collection;
import java.util.Set;

public final class CameraStandIn {
    private static final Set<UseCase> bound = new LinkedHashSet<>();
    /** A picture that no analyzer has taken yet; it goes to the next one bound. */
    private static Bitmap waitingFrame;

    private CameraStandIn() {}

    /** Points the camera at the picture in this file: bound use cases get it as a frame. */
    public static synchronized void setFrameSource(File file) {
        Bitmap frame = BitmapFactory.decodeFile(file.getPath());
        if (frame == null) throw new IllegalArgumentException("Not a picture: " + file);
        waitingFrame = frame;
        deliver();
    }

    public static synchronized void bind(Collection<UseCase> useCases) {
        bound.addAll(useCases);
        deliver();
    }

    public static synchronized void unbind(Collection<UseCase> useCases) {
        bound.removeAll(useCases);
    }

    public static synchronized void unbindAll() {
        bound.clear();
    }

    private static void deliver() {
        if (waitingFrame == null) return;
        boolean analysed = false;
        for (UseCase useCase : new ArrayList<>(bound)) analysed |= useCase.onFrame(waitingFrame);
        if (analysed) waitingFrame = null;
    }

    static ImageProxy lend(Bitmap frame, Runnable onClose) {
        Image image = new FrameImage(frame);
        return new ImageProxy() {
            private boolean closed;

            @Override
            public Image getImage() {
                return image;
            }

            @Override
            public ImageInfo getImageInfo() {
                // Every frame reports 0 degrees of rotation in this stub, while CameraX reports
                // the rotation needed to make the frame upright for its target.
                return () -> 0;
            }

            @Override
            public void close() {
                // Closing the proxy here only frees the analyzer for the next frame and leaves its
                // Image open; in CameraX, closing an ImageProxy also closes the underlying Image.
                if (closed) return;
                closed = true;
                onClose.run();
            }
        };
    }

    /** A frame in YUV_420_888 (full-range BT.601), chroma taken from the top-left pixel of each 2x2 block. */
    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = SystemClock.elapsedRealtimeNanos();
        private final Plane[] planes;

        FrameImage(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            int chromaWidth = (width + 1) / 2;
            ByteBuffer y = ByteBuffer.allocate(width * height);
            ByteBuffer u = ByteBuffer.allocate(chromaWidth * ((height + 1) / 2));
            ByteBuffer v = ByteBuffer.allocate(u.capacity());
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int c = argb[row * width + col];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    y.put((byte) ((77 * r + 150 * g + 29 * b) >> 8));
                    if (row % 2 == 0 && col % 2 == 0) {
                        u.put((byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128));
                        v.put((byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128));
                    }
                }
            }
            planes = new Plane[] {new FramePlane(y, width), new FramePlane(u, chromaWidth), new FramePlane(v, chromaWidth)};
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() {}
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(ByteBuffer buffer, int rowStride) {
            this.buffer = buffer.rewind();
            this.rowStride = rowStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return 1; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
