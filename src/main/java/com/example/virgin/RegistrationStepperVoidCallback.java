/*
 * Calls onUserSaved with the captured dialog, activity and six strings once a write completes. The
 * result is cast to Void, because a successful Task of Void yields null, so the value carries no
 * data and only signals completion.
 */
package com.example.virgin;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

public final class RegistrationStepperVoidCallback implements Function1 {
    public final AlertDialog dialog;
    public final RegistrationStepperActivity activity;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;

    public RegistrationStepperVoidCallback(AlertDialog dialog, RegistrationStepperActivity registrationStepperActivity, String firstText, String secondText, String thirdText, String fourthText, String fifthText, String sixthText) {
        this.dialog = dialog;
        this.activity = registrationStepperActivity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        RegistrationStepperActivity registrationStepperActivity = this.activity;
        AlertDialog dialog = this.dialog;
        String firstText = this.firstText;
        String secondText = this.secondText;
        String thirdText = this.thirdText;
        String fourthText = this.fourthText;
        String fifthText = this.fifthText;
        String sixthText = this.sixthText;
        return RegistrationStepperActivity.onUserSaved(dialog, registrationStepperActivity, firstText, secondText, thirdText, fourthText, fifthText, sixthText, (Void) result);
    }
}
