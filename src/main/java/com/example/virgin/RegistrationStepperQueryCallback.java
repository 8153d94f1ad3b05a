/*
 * Carries the values of a registration in progress into the Firestore query step that checks the
 * IMEI. When the QuerySnapshot arrives, invoke hands it, with every captured value, to
 * checkImeiAndSaveUser. The asynchronous result brings only the snapshot, so the dialog, activity,
 * Firestore instance and seven strings must all be captured here beforehand.
 */
package com.example.virgin;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.functions.Function1;

public final class RegistrationStepperQueryCallback implements Function1 {
    public final AlertDialog dialog;
    public final RegistrationStepperActivity activity;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;
    public final FirebaseFirestore firestore;
    /**
     * The seven strings keep their constructor order in the call, with the FirebaseFirestore
     * placed between the sixth and the seventh. Because they share one type, swapping two of them
     * at construction still compiles but passes the wrong values.
     */
    public final String seventhText;

    public RegistrationStepperQueryCallback(AlertDialog dialog, RegistrationStepperActivity registrationStepperActivity, String firstText, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, FirebaseFirestore firebaseFirestore, String seventhText) {
        this.dialog = dialog;
        this.activity = registrationStepperActivity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.firestore = firebaseFirestore;
        this.seventhText = seventhText;
    }

    @Override
    public final Object invoke(Object result) {
        RegistrationStepperActivity registrationStepperActivity = this.activity;
        AlertDialog dialog = this.dialog;
        String firstText = this.firstText;
        String secondText = this.secondText;
        String thirdText = this.thirdText;
        String fourthText = this.fourthText;
        String fifthText = this.fifthText;
        String sixthText = this.sixthText;
        FirebaseFirestore firebaseFirestore = this.firestore;
        String seventhText = this.seventhText;
        // The result must be a QuerySnapshot; any other type throws ClassCastException at this
        // cast.
        return RegistrationStepperActivity.checkImeiAndSaveUser(dialog, registrationStepperActivity, firstText, secondText, thirdText, fourthText, fifthText, sixthText, firebaseFirestore, seventhText, (QuerySnapshot) result);
    }
}
