/*
 * Takes a Compose Composer and an int bitmask and re-enters one of two composable functions with
 * the stored code. Kind 0 goes to MainActivityKt.callGreetingPreviewLambda; others go to
 * TermsPrivacyFragmentKt.restartAttributionsScreen.
 */
package com.example.virgin;

public final class TwoArgDispatcher implements kotlin.jvm.functions.Function2 {
    public final int code;
    public final int kind;

    public TwoArgDispatcher(int code, int kind) {
        this.kind = kind;
        this.code = code;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int kind_local = kind;
        androidx.compose.runtime.Composer restartableComposer = (androidx.compose.runtime.Composer) composer;
        // Unboxing throws NullPointerException if changed is null, and a non-Integer value fails
        // the cast.
        int changedBitmask = (Integer) changed;
        switch (kind_local) {
            case 0:
                return MainActivityKt.callGreetingPreviewLambda(code, restartableComposer, changedBitmask);
            default:
                return TermsPrivacyFragmentKt.restartAttributionsScreen(code, restartableComposer, changedBitmask);
        }
    }
}
