/*
 * Gives the teams fragment's data loading a no-argument function. When invoked, it calls the
 * success handler or the failure handler with the captured fragment and returns that handler's
 * value.
 */
package com.example.virgin;

import kotlin.jvm.functions.Function0;

// Returns the result of one of two callbacks, chosen by kind.
public final class ManagerTeamsDataSupplier implements Function0 {
    public final int kind;
    public final ManagerTeamsFragment fragment;

    public ManagerTeamsDataSupplier(ManagerTeamsFragment managerTeamsFragment, int i) {
        this.kind = i;
        this.fragment = managerTeamsFragment;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 selects the success handler; any other value, not just 1, selects the
        // failure handler.
        switch (this.kind) {
            case 0:
                return ManagerTeamsFragment$loadTeamsData$1.forwardHandleSuccess(this.fragment);
            default:
                return ManagerTeamsFragment$loadTeamsData$1.forwardHandleFailure(this.fragment);
        }
    }
}
