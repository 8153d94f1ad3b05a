/*
 * Acts as the two-argument function that recomposes one of two licence screens. It passes on the
 * stored target and stored flags together with the composer and the integer the caller supplies.
 */
package com.example.virgin;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

// Restarts one of two screens, chosen by kind.
public final class TermsPrivacyInvoker implements Function2 {
    public final int kind;
    public final Object target;
    public final int flags;

    /**
     * Unlike the other classes in this package, the kind is the second argument here: the flags
     * come first and the target last.
     */
    public TermsPrivacyInvoker(int i, int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Unboxing the second argument throws NullPointerException if that argument is
                // null.
                return TermsPrivacyFragmentKt.restartLicenseViewerScreen((String) this.target, this.flags, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return TermsPrivacyFragmentKt.restartLicenseListScreen((Function1) this.target, this.flags, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
