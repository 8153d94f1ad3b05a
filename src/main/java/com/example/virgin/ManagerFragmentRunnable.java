/*
 * Wraps a no-argument callback in a Runnable so it can be posted; when run, it passes that
 * callback to a handler in one of two fragments.
 */
package com.example.virgin;

import kotlin.jvm.functions.Function0;

// Runs one of two fragment callbacks, chosen by kind.
public final class ManagerFragmentRunnable implements Runnable {
    public final int kind;
    public final Function0 callback;

    public ManagerFragmentRunnable(Function0 noArgFunction, int i) {
        this.kind = i;
        this.callback = noArgFunction;
    }

    @Override
    public final void run() {
        // Kind 0 goes to the quality fragment; any other kind goes to the teams fragment.
        switch (this.kind) {
            case 0:
                ManagerQualityFragment.invokeHideLoadingState(this.callback);
                return;
            default:
                ManagerTeamsFragment.invokeHideQualityErrorState(this.callback);
                return;
        }
    }
}
