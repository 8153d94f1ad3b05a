/*
 * Handles completion of a Play services Task for two unrelated targets. Kind 0 passes an
 * ImageProxy and the task to BarcodeAnalyzer.closeProxyOnComplete, and any other kind passes an
 * FCMTokenManager to onInitTokenComplete. As an OnCompleteListener, it runs on both success and
 * failure.
 */
package com.example.virgin;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener implements OnCompleteListener {
    public final Object target;
    public final int kind;

    public TaskCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0:
                BarcodeAnalyzer.closeProxyOnComplete((ImageProxy) target, task);
                return;
            default:
                FCMTokenManager.onInitTokenComplete((FCMTokenManager) target, task);
                return;
        }
    }
}
