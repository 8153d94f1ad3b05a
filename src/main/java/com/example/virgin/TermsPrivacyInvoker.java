package com.example.virgin;

import composition.ContentComposer;
import functions.BinaryFunction;
import functions.OneArgFunction;

// Restarts one of two screens, chosen by kind.
public final class TermsPrivacyInvoker implements BinaryFunction {
    public final int kind;
    public final Object target;
    public final int flags;

    /**
     * Parameter order differs from field order: the first int is flags, the second is kind, then
     * the target.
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
                // The second argument is unboxed, so it must be a non-null Integer or a
                // NullPointerException is thrown.
                return TermsPrivacyFragmentKt.restartLicenseViewerScreen((String) this.target, this.flags, (ContentComposer) obj, ((Integer) obj2).intValue());
            default:
                return TermsPrivacyFragmentKt.restartLicenseListScreen((OneArgFunction) this.target, this.flags, (ContentComposer) obj, ((Integer) obj2).intValue());
        }
    }
}
