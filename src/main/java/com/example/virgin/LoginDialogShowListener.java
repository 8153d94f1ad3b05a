/*
 * Holds the PIN dialog, input field, label, user document and activity until the dialog is shown.
 * When onShow fires, it passes all of them, together with the DialogInterface the framework
 * supplies, to LoginActivity.bindPinLoginButton; the class does nothing else.
 */
package com.example.virgin;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginDialogShowListener implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditText editText;
    public final TextView textView;
    public final DocumentSnapshot document;
    public final LoginActivity activity;

    public LoginDialogShowListener(EditText editText, TextView textView, androidx.appcompat.app.AlertDialog dialog, LoginActivity activity, DocumentSnapshot document) {
        this.dialog = dialog;
        this.editText = editText;
        this.textView = textView;
        this.document = document;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DocumentSnapshot document_local = this.document;
        LoginActivity activity_local = this.activity;
        // The argument order here differs from the constructor's, with the dialog placed before
        // editText and textView, so a change to the handler's signature must follow this order.
        LoginActivity.bindPinLoginButton(dialog, editText, textView, document_local, activity_local, dialogInterface);
    }
}
