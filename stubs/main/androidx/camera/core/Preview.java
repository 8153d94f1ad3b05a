// Stand-in for CameraX (androidx.camera.core.Preview): shows the camera's frames on a surface provider.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    /** Where frames are shown; the stand-in camera hands them on as bitmaps. */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {}

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    boolean onFrame(Bitmap frame) {
        if (surfaceProvider != null) surfaceProvider.onFrame(frame);
        return false;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
