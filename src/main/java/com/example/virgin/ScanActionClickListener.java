/*
 * Advances the scan screen's multi-step dialog. A click calls one of ScanFragment's step methods
 * with six views, a TextView and four EditTexts captured together. Every step receives the same
 * widgets, so each button's listener carries the whole dialog, and the mode only picks which step
 * to show.
 */
package com.example.virgin;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class ScanActionClickListener implements View.OnClickListener {
    /**
     * Mode 0 shows step 2, 1 shows step 3, 2 shows step 4, and 3 or any other value shows step 5.
     * Up to mode 2 the step equals mode plus 2, for example mode 1 gives step 3.
     */
    public final int mode;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;
    public final View fifthView;
    public final View sixthView;
    public final TextView textView;
    public final EditText firstEdit;
    public final EditText secondEdit;
    public final EditText thirdEdit;
    public final EditText fourthEdit;

    /**
     * Each argument goes to the field in the same position, and onClick passes them back in that
     * order followed by the clicked view. All four step methods must therefore share this
     * parameter order.
     */
    public ScanActionClickListener(View firstView, View secondView, View thirdView, View fourthView, View fifthView, View sixthView, TextView textView, EditText firstEdit, EditText secondEdit, EditText thirdEdit, EditText fourthEdit, int i) {
        this.mode = i;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.textView = textView;
        this.firstEdit = firstEdit;
        this.secondEdit = secondEdit;
        this.thirdEdit = thirdEdit;
        this.fourthEdit = fourthEdit;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ScanFragment.showDialogStep2(this.firstView, this.secondView, this.thirdView, this.fourthView, this.fifthView, this.sixthView, this.textView, this.firstEdit, this.secondEdit, this.thirdEdit, this.fourthEdit, view);
                break;
            case 1:
                ScanFragment.showDialogStep3(this.firstView, this.secondView, this.thirdView, this.fourthView, this.fifthView, this.sixthView, this.textView, this.firstEdit, this.secondEdit, this.thirdEdit, this.fourthEdit, view);
                break;
            case 2:
                ScanFragment.showDialogStep4(this.firstView, this.secondView, this.thirdView, this.fourthView, this.fifthView, this.sixthView, this.textView, this.firstEdit, this.secondEdit, this.thirdEdit, this.fourthEdit, view);
                break;
            default:
                ScanFragment.showDialogStep5(this.firstView, this.secondView, this.thirdView, this.fourthView, this.fifthView, this.sixthView, this.textView, this.firstEdit, this.secondEdit, this.thirdEdit, this.fourthEdit, view);
                break;
        }
    }
}
