// Stand-in for CameraX (androidx.camera.core.ImageAnalysis): lends each camera frame to an analyzer, keeping
// only the latest frame while one is still open.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private boolean frameOpen;
    private Bitmap latest;

    private ImageAnalysis() {}

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    synchronized boolean onFrame(Bitmap frame) {
        if (analyzer == null) return false;
        if (frameOpen) {
            latest = frame;
            return true;
        }
        frameOpen = true;
        ImageProxy proxy = CameraStandIn.lend(frame, this::frameClosed);
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(proxy));
        return true;
    }

    private synchronized void frameClosed() {
        frameOpen = false;
        if (latest != null) {
            Bitmap next = latest;
            latest = null;
            onFrame(next);
        }
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            // The strategy is ignored, and frames are always handled as keep-only-latest; CameraX
            // also honours STRATEGY_BLOCK_PRODUCER.
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
