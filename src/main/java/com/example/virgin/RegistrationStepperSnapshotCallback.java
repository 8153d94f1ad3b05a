/*
 * Resumes registration once the ID-number query completes. It forwards the QuerySnapshot, with the
 * captured dialog, activity, Firestore instance and six strings, to onIdNumberChecked and returns
 * that method's result.
 */
package com.example.virgin;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.functions.Function1;

public final class RegistrationStepperSnapshotCallback implements Function1 {
    public final AlertDialog dialog;
    public final RegistrationStepperActivity activity;
    public final String firstText;
    public final FirebaseFirestore firestore;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;

    public RegistrationStepperSnapshotCallback(AlertDialog dialog, RegistrationStepperActivity registrationStepperActivity, String firstText, FirebaseFirestore firebaseFirestore, String secondText, String thirdText, String fourthText, String fifthText, String sixthText) {
        this.dialog = dialog;
        this.activity = registrationStepperActivity;
        this.firstText = firstText;
        this.firestore = firebaseFirestore;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
    }

    @Override
    public final Object invoke(Object result) {
        RegistrationStepperActivity registrationStepperActivity = this.activity;
        AlertDialog dialog = this.dialog;
        String firstText = this.firstText;
        FirebaseFirestore firebaseFirestore = this.firestore;
        String secondText = this.secondText;
        String thirdText = this.thirdText;
        String fourthText = this.fourthText;
        String fifthText = this.fifthText;
        String sixthText = this.sixthText;
        // The order mirrors the constructor: dialog, activity, firstText, firestore, then the
        // remaining five strings, with the snapshot last. Since all six strings share a type, the
        // compiler cannot catch a misordered constructor call.
        return RegistrationStepperActivity.onIdNumberChecked(dialog, registrationStepperActivity, firstText, firebaseFirestore, secondText, thirdText, fourthText, fifthText, sixthText, (QuerySnapshot) result);
    }
}
