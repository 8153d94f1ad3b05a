/*
 * Connects four registration step buttons to static RegistrationStepperActivity handlers, each
 * given the captured activity and the clicked view. Mode 0 opens the terms, 1 the privacy page, 2
 * moves to the next step, and any other value goes back.
 */
package com.example.virgin;

import android.view.View;

public final class RegistrationStepperClickListener implements View.OnClickListener {
    public final RegistrationStepperActivity activity;
    public final int mode;

    public RegistrationStepperClickListener(RegistrationStepperActivity registrationStepperActivity, int i) {
        this.mode = i;
        this.activity = registrationStepperActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                RegistrationStepperActivity.openTermsClicked(this.activity, view);
                break;
            case 1:
                RegistrationStepperActivity.openPrivacyClicked(this.activity, view);
                break;
            case 2:
                RegistrationStepperActivity.onNextClicked(this.activity, view);
                break;
            default:
                RegistrationStepperActivity.onBackClicked(this.activity, view);
                break;
        }
    }
}
