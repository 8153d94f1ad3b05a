/*
 * A no-argument Kotlin function that reruns updateNextEnabled with an activity, an EditText and a
 * CheckBox captured once, and returns what that method returns. Because it needs no arguments, any
 * change listener can call it to recompute whether Next is enabled.
 */
package com.example.virgin;

import android.widget.CheckBox;
import android.widget.EditText;

import kotlin.jvm.functions.Function0;

public final class RegistrationStepperInputCallback implements Function0 {
    public final RegistrationStepperActivity activity;
    public final EditText editText;
    public final CheckBox checkBox;

    public RegistrationStepperInputCallback(RegistrationStepperActivity registrationStepperActivity, EditText editText, CheckBox checkBox) {
        this.activity = registrationStepperActivity;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public final Object invoke() {
        RegistrationStepperActivity registrationStepperActivity = this.activity;
        EditText editText = this.editText;
        CheckBox checkBox = this.checkBox;
        return RegistrationStepperActivity.updateNextEnabled(registrationStepperActivity, editText, checkBox);
    }
}
