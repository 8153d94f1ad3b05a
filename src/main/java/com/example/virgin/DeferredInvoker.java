/*
 * Wraps a no-argument call whose target type depends on kind: 0 expects a LoginActivity, 1 a
 * ProgressBar, and anything else a TeamManagementFragment.
 */
package com.example.virgin;

import android.widget.ProgressBar;

public final class DeferredInvoker implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;

    public DeferredInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // A target of the wrong type for its kind is not caught at construction; it fails with
        // ClassCastException only when invoke runs.
        switch (kind) {
            case 0:
                return LoginActivity.handleStarTap((LoginActivity) target);
            case 1:
                return PhotoViewerActivity.hideProgressBar((ProgressBar) target);
            default:
                return TeamManagementFragment.reloadTeamData((TeamManagementFragment) target);
        }
    }
}
