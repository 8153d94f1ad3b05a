/*
 * Forwards a compound button's checked-state change to one of two static handlers, picked by the
 * int given at construction, casting the held object to the type that handler takes.
 */
package com.example.virgin;

import android.widget.Button;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object $register;
    public final int switching_field;

    public CheckedChangeListener(Object obj, int i) {
        this.switching_field = i;
        this.$register = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only 0 reaches the first handler; any other value takes the default branch, where the
        // held object must be a RegistrationStepperInputCallback or the cast fails.
        switch (this.switching_field) {
            case 0:
                RegisterActivity.onCreate$lambda$10((Button) this.$register, compoundButton, z);
                break;
            default:
                RegistrationStepperActivity.setupCheckboxAgreement$lambda$31((RegistrationStepperInputCallback) this.$register, compoundButton, z);
                break;
        }
    }
}
