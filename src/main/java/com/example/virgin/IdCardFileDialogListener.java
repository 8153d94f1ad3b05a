/*
 * Passes a dialog choice about a card file to IdCardActivity, together with the captured activity,
 * the File, the dialog and the pressed index. Mode 0 goes to the image-open handler and any other
 * mode to the print handler.
 */
package com.example.virgin;

import android.content.DialogInterface;

import java.io.File;

public final class IdCardFileDialogListener implements DialogInterface.OnClickListener {
    public final IdCardActivity activity;
    public final File file;
    public final int mode;

    public IdCardFileDialogListener(IdCardActivity idCardActivity, File file, int i) {
        this.mode = i;
        this.activity = idCardActivity;
        this.file = file;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                IdCardActivity.handleImageOpenOptionSelected(this.activity, this.file, dialogInterface, i);
                break;
            default:
                IdCardActivity.handlePrintOptionSelected(this.activity, this.file, dialogInterface, i);
                break;
        }
    }
}
