/*
 * Forwards a view click, together with the stored Dialog, to one of two static handlers chosen by
 * the int passed to the constructor.
 */
package com.example.virgin;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog $acceptRequest;
    public final int switching_field;

    public DialogDismissListener(Dialog dialog, int i) {
        this.switching_field = i;
        this.$acceptRequest = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 picks the first handler; every other value, negative or larger, picks the second.
        switch (this.switching_field) {
            case 0:
                RegisterActivity$onCreate$4.showDeclarationDialog$lambda$0(this.$acceptRequest, view);
                break;
            default:
                RegisterActivity$onCreate$5.show$lambda$0(this.$acceptRequest, view);
                break;
        }
    }
}
