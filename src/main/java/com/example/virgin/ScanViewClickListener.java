/*
 * Reuses one set of loosely typed fields for two scan actions: showing a photo dialog step or
 * submitting a manual entry. Each constructor fixes the mode and decides what each field holds,
 * and onClick casts the fields back to the types its case expects.
 */
package com.example.virgin;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ScanViewClickListener implements View.OnClickListener {
    public final int mode;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final Object fourthObject;
    public final Object fifthObject;
    public final Object sixthObject;
    /**
     * Typed as KeyEvent.Callback so it can hold either a TextView or an AlertDialog, since both
     * implement that interface.
     */
    public final KeyEvent.Callback textView;
    public final EditText editText;

    /**
     * Mode 1 form. The three extra EditTexts go into the View slots, and the context, fragment,
     * string and dialog go into the Object and callback slots.
     */
    public ScanViewClickListener(EditText editText, EditText firstEdit, EditText secondEdit, EditText thirdEdit, Context context, ScanFragment fragment, String text, AlertDialog dialog) {
        this.mode = 1;
        this.editText = editText;
        this.firstView = firstEdit;
        this.secondView = secondEdit;
        this.thirdView = thirdEdit;
        this.fourthObject = context;
        this.fifthObject = fragment;
        this.sixthObject = text;
        this.textView = dialog;
    }

    /**
     * Mode 0 form. All views are stored in order, with views four to six kept as Object and cast
     * back to View on click.
     */
    public ScanViewClickListener(View firstView, View secondView, View thirdView, View fourthView, View fifthView, View sixthView, TextView textView, EditText editText) {
        this.mode = 0;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthObject = fourthView;
        this.fifthObject = fifthView;
        this.sixthObject = sixthView;
        this.textView = textView;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ScanFragment.showPhotoDialogStep(this.firstView, this.secondView, this.thirdView, (View) this.fourthObject, (View) this.fifthObject, (View) this.sixthObject, (TextView) this.textView, this.editText, view);
                break;
            default:
                // These casts match only what the mode 1 constructor stores, which is the only way
                // this case's fields get filled.
                ScanFragment.onManualSubmitClicked(this.editText, (EditText) this.firstView, (EditText) this.secondView, (EditText) this.thirdView, (Context) this.fourthObject, (ScanFragment) this.fifthObject, (String) this.sixthObject, (AlertDialog) this.textView, view);
                break;
        }
    }
}
