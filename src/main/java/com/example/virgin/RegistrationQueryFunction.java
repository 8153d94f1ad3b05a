/*
 * Carries registration form values, a dialog, the activity and a Firestore handle until a
 * QuerySnapshot arrives, then passes all of them to one of two checkIdAndProceed handlers in
 * RegisterActivity. Which handler runs is fixed by which constructor built the object, not by a
 * caller-supplied int. Both handlers receive the fields in the same order, so only the branch
 * differs.
 */
package com.example.virgin;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public final class RegistrationQueryFunction implements kotlin.jvm.functions.Function1 {
    public final androidx.appcompat.app.AlertDialog $activity;
    public final String $address;
    public final String $agencyName;
    public final String $code;
    public final String $contract;
    public final String $deviceId;
    public final String $deviceModel;
    public final String $email;
    public final String $fullName;
    public final String $registrationDetail;
    public final String $additionalDetail;
    public final RegisterActivity $finish;
    public final FirebaseFirestore $firestore;
    public final int switching_field;

    /**
     * Built with the Firestore handle as the third argument, this constructor sets switching_field
     * to 1, so invoke reaches checkIdAndProceed$lambda$7.
     */
    public RegistrationQueryFunction(androidx.appcompat.app.AlertDialog activity, RegisterActivity registerActivity, FirebaseFirestore firebaseFirestore, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10) {
        this.switching_field = 1;
        this.$activity = activity;
        this.$finish = registerActivity;
        this.$firestore = firebaseFirestore;
        this.$fullName = str;
        this.$email = str2;
        this.$address = str3;
        this.$contract = str4;
        this.$deviceModel = str5;
        this.$deviceId = str6;
        this.$code = str7;
        this.$agencyName = str8;
        this.$registrationDetail = str9;
        this.$additionalDetail = str10;
    }

    /**
     * Here the Firestore handle is the tenth argument and switching_field is 0, selecting
     * checkIdAndProceed$lambda$8; the string arguments land in the same fields as in the other
     * constructor, so choosing a constructor chooses the handler without reordering data.
     */
    public RegistrationQueryFunction(androidx.appcompat.app.AlertDialog activity, RegisterActivity registerActivity, String str, String str2, String str3, String str4, String str5, String str6, String str7, FirebaseFirestore firebaseFirestore, String str8, String str9, String str10) {
        this.switching_field = 0;
        this.$activity = activity;
        this.$finish = registerActivity;
        this.$fullName = str;
        this.$email = str2;
        this.$address = str3;
        this.$contract = str4;
        this.$deviceModel = str5;
        this.$deviceId = str6;
        this.$code = str7;
        this.$firestore = firebaseFirestore;
        this.$agencyName = str8;
        this.$registrationDetail = str9;
        this.$additionalDetail = str10;
    }

    /**
     * The argument must be a QuerySnapshot; every stored field is copied to a local and passed in
     * one fixed order, ending with $additionalDetail and then the snapshot.
     */
    @Override
    public final Object invoke(Object obj) {
        int i = this.switching_field;
        String str = this.$additionalDetail;
        QuerySnapshot querySnapshot = (QuerySnapshot) obj;
        androidx.appcompat.app.AlertDialog activity = this.$activity;
        RegisterActivity registerActivity = this.$finish;
        FirebaseFirestore firebaseFirestore = this.$firestore;
        String str2 = this.$fullName;
        String str3 = this.$email;
        String str4 = this.$address;
        String str5 = this.$contract;
        String str6 = this.$deviceModel;
        String str7 = this.$deviceId;
        String str8 = this.$code;
        String str9 = this.$agencyName;
        String str10 = this.$registrationDetail;
        // Any value other than 0 takes the default branch, though the constructors only ever store
        // 0 or 1.
        switch (i) {
            case 0:
                return RegisterActivity.checkIdAndProceed$lambda$8(activity, registerActivity, firebaseFirestore, str2, str3, str4, str5, str6, str7, str8, str9, str10, str, querySnapshot);
            default:
                return RegisterActivity.checkIdAndProceed$lambda$7(activity, registerActivity, firebaseFirestore, str2, str3, str4, str5, str6, str7, str8, str9, str10, str, querySnapshot);
        }
    }
}
