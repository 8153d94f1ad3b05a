/*
 * Captures the PIN field, a message TextView, the dialog, the activity and a Firestore
 * DocumentSnapshot, so a single click can run LoginActivity.checkEnteredPin with all of them. The
 * snapshot is the one captured when the listener was built, so the check does not see later
 * changes to the stored document.
 */
package com.example.virgin;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginDocumentClickListener implements View.OnClickListener {
    public final EditText editText;
    public final TextView textView;
    public final DocumentSnapshot document;
    public final LoginActivity activity;
    public final AlertDialog dialog;

    public LoginDocumentClickListener(EditText editText, TextView textView, AlertDialog dialog, LoginActivity loginActivity, DocumentSnapshot documentSnapshot) {
        this.editText = editText;
        this.textView = textView;
        this.document = documentSnapshot;
        this.activity = loginActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        AlertDialog dialog = this.dialog;
        LoginActivity.checkEnteredPin(this.editText, this.textView, this.document, loginActivity, dialog, view);
    }
}
