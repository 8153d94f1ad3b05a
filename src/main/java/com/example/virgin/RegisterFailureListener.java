/*
 * Forwards a task failure, with the stored AlertDialog and RegisterActivity, to one of three
 * RegisterActivity static handlers chosen by the constructor's int.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;

public final class RegisterFailureListener implements OnFailureListener {
    public final androidx.appcompat.app.AlertDialog $activity;
    public final RegisterActivity $finish;
    public final int switching_field;

    public RegisterFailureListener(androidx.appcompat.app.AlertDialog activity, RegisterActivity registerActivity, int i) {
        this.switching_field = i;
        this.$activity = activity;
        this.$finish = registerActivity;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // 0 routes to registerUser$lambda$13 and 1 to proceedWithRegistration$lambda$14; 2 and
        // every other value route to onCreate$lambda$16. The exception is passed on unchanged.
        switch (this.switching_field) {
            case 0:
                RegisterActivity.registerUser$lambda$13(this.$activity, this.$finish, exc);
                break;
            case 1:
                RegisterActivity.proceedWithRegistration$lambda$14(this.$activity, this.$finish, exc);
                break;
            default:
                RegisterActivity.onCreate$lambda$16(this.$activity, this.$finish, exc);
                break;
        }
    }
}
