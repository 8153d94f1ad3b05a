/*
 * Packs two captured values into a no-argument function, so a caller can later run a handler that
 * needs both without passing anything in.
 */
package com.example.virgin;

import android.widget.EditText;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Runs one of several callbacks with two captured values, chosen by kind.
public final class NoArgInvoker implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public NoArgInvoker(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        // Kind 0 expects a function and a string, kind 1 an activity and a string, and any other
        // kind two text fields. The casts happen only when invoke runs, so a wrong pairing shows
        // up then.
        switch (this.kind) {
            case 0:
                return TermsPrivacyFragmentKt$LicenseListScreen$1.LicenseListScreen$lambda$2$lambda$1((Function1) this.first, (String) this.second);
            case 1:
                return RegistrationStepperActivity.restartPhoneFlow$lambda$2((RegistrationStepperActivity) this.first, (String) this.second);
            default:
                return RegistrationSteps.setupPinValidation$lambda$4((EditText) this.first, (EditText) this.second);
        }
    }
}
