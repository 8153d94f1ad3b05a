/*
 * One-argument Kotlin function that sends a String or Location to one of three RegisterActivity
 * helpers and returns the helper's result; the int fixed at construction picks the helper.
 */
package com.example.virgin;

import android.location.Location;

public final class RegisterLocationFunction implements kotlin.jvm.functions.Function1 {
    public final int switching_field;
    public final RegisterActivity this$0;

    public RegisterLocationFunction(RegisterActivity registerActivity, int i) {
        this.switching_field = i;
        this.this$0 = registerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 1 expects a Location and the others a String; the cast throws if invoke receives
        // the other type.
        switch (this.switching_field) {
            case 0:
                return RegisterActivity.requestLocation$reverseGeocode(this.this$0, (String) obj);
            case 1:
                return RegisterActivity.requestLocation$locationRequest$lambda$5(this.this$0, (Location) obj);
            default:
                return RegisterActivity$requestLocation$1$2.onGoneProvider(this.this$0, (String) obj);
        }
    }
}
