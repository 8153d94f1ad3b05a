/*
 * Gives the quality fragment's data loading a no-argument function. When invoked, it calls the
 * results handler or the error handler with the captured fragment and returns that handler's
 * value.
 */
package com.example.virgin;

import kotlin.jvm.functions.Function0;

// Returns the result of one of two callbacks, chosen by kind.
public final class ManagerQualityDataSupplier implements Function0 {
    public final int kind;
    public final ManagerQualityFragment fragment;

    public ManagerQualityDataSupplier(ManagerQualityFragment managerQualityFragment, int i) {
        this.kind = i;
        this.fragment = managerQualityFragment;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 selects the results handler; every other value selects the error handler.
        switch (this.kind) {
            case 0:
                return ManagerQualityFragment$loadQualityData$1.forwardQualityResults(this.fragment);
            default:
                return ManagerQualityFragment$loadQualityData$1.forwardQualityError(this.fragment);
        }
    }
}
