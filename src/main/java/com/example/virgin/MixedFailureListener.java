/*
 * Holds three untyped values and, when a Task fails, casts them for one of four failure handlers
 * in LoginActivity or RegistrationStepperActivity, passing the exception last. Which field holds
 * which value depends on the constructor, so callers must build the listener to match the mode.
 */
package com.example.virgin;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.functions.Function1;

public final class MixedFailureListener implements OnFailureListener {
    public final int mode;
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * General form, where the arguments fill first, second and third in order.
     */
    public MixedFailureListener(Object first, Object second, Object third, int i) {
        this.mode = i;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Mode 2 form. The FirebaseAuth is stored in second and the activity in first, and onClick
     * passes second before first to saveCurrentUserPrefs.
     */
    public MixedFailureListener(FirebaseAuth auth, LoginActivity loginActivity, String text) {
        this.mode = 2;
        this.second = auth;
        this.first = loginActivity;
        this.third = text;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Mode 0 calls saveAuthPrefsOnError with an activity, a FirebaseUser and a string. Mode 1
        // reports a PIN save failure using a dialog, a TextView and a Button. Any mode beyond 2
        // goes to the dealer-code validation failure handler with a Function1.
        switch (this.mode) {
            case 0:
                LoginActivity.saveAuthPrefsOnError((LoginActivity) this.first, (FirebaseUser) this.second, (String) this.third, exc);
                break;
            case 1:
                LoginActivity.showPinSaveFailure((AlertDialog) this.first, (TextView) this.second, (Button) this.third, exc);
                break;
            case 2:
                LoginActivity.saveCurrentUserPrefs((FirebaseAuth) this.second, (LoginActivity) this.first, (String) this.third, exc);
                break;
            default:
                RegistrationStepperActivity.onDealerCodeValidationFailed((AlertDialog) this.first, (RegistrationStepperActivity) this.second, (Function1) this.third, exc);
                break;
        }
    }
}
