// Stand-in for CameraX (androidx.camera.core.UseCase): what a bound camera feeds its frames to.
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {
    /** Takes a frame of the bound camera; true when an analyzer took it. */
    abstract boolean onFrame(Bitmap frame);
}
