// Stand-in for CameraX (androidx.camera.core.ImageProxy): one camera frame lent to an analyzer until closed.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    @ExperimentalGetImage
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
