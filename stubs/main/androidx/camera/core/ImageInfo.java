// Stand-in for CameraX (androidx.camera.core.ImageInfo): how a frame must be turned to be upright.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
