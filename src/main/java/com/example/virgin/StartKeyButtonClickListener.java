/*
 * Drives the StartKey multi-step form, with each instance bound to one button. Depending on kind,
 * it hands the fragment, six captured views, a TextView and the clicked view to a step handler.
 * Kinds 0, 1, 7 and 8 advance from steps 1, 2, 3 and 4; kind 5 takes the manual step-2 path and 6
 * the photo option; kinds 4, 2 and 3 go back from steps 1, 3 and 4; anything else runs step 5.
 * Every branch passes the same nine arguments, leaving each handler to decide which views matter.
 */
package com.example.virgin;

import android.view.View;
import android.widget.TextView;

public final class StartKeyButtonClickListener implements View.OnClickListener {
    /**
     * The six views keep their constructor order through every call, so handlers depend on
     * position rather than meaning. Passing them in another order changes which view each handler
     * touches.
     */
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;
    public final View fifthView;
    public final View sixthView;
    /**
     * Only kind decides which handler runs; the stored views never affect branch choice.
     */
    public final int kind;
    /**
     * Passed to every handler after the six views and before the clicked view.
     */
    public final TextView textView;
    public final StartKeyFragment fragment;

    /**
     * Nothing is checked here; null views are stored as given and only reach a handler when a
     * click arrives.
     */
    public StartKeyButtonClickListener(StartKeyFragment fragment, View firstView, View secondView, View thirdView, View fourthView, View fifthView, View sixthView, TextView textView, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // The case labels are out of numeric order, which has no effect because every branch
        // returns.
        switch (kind) {
            case 0: {
                // All fields are final, so these locals hold the same references and behave
                // exactly like passing the fields directly.
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep1Click(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 2: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep3Back(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 4: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                // Kind 4 steps back from step 1, while kind 0 moves forward from that same step.
                StartKeyFragment.handleStep1Back(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 6: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handlePhotoOptionClick(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 8: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep4Click(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 3: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                // Kind 3 is the back action for step 4; kind 8 is the forward one.
                StartKeyFragment.handleStep4Back(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 7: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep3Click(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 5: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep2ManualClick(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            case 1: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep2Click(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
            // Reached for kind 9 or any value outside 0 to 8, negatives included, so an unexpected
            // kind runs the step-5 handler rather than raising an error.
            default: {
                View local_firstView = firstView, local_secondView = secondView, local_thirdView = thirdView, local_fourthView = fourthView, local_fifthView = fifthView, local_sixthView = sixthView;
                StartKeyFragment.handleStep5Click(fragment, local_firstView, local_secondView, local_thirdView, local_fourthView, local_fifthView, local_sixthView, textView, view);
                return;
            }
        }
    }
}
