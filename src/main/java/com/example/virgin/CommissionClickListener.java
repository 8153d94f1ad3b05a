/*
 * Forwards clicks to CommissionFragment handlers for the stored fragment. The kind given to the
 * constructor chooses which of four handlers runs, so one instance serves one button.
 */
package com.example.virgin;

import android.view.View;

public final class CommissionClickListener implements View.OnClickListener {
    public final int kind;
    public final CommissionFragment fragment;

    public CommissionClickListener(CommissionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0, 1 and 2 toggle the quality, non-quality and under-review lists, and any other
        // value goes to onRetryClicked. The default sits mid-switch, which changes nothing because
        // every branch returns.
        switch (kind) {
            case 0:
                CommissionFragment.toggleQualityLinesList(fragment, view);
                return;
            default:
                CommissionFragment.onRetryClicked(fragment, view);
                return;
            case 1:
                CommissionFragment.toggleNonQualityLinesList(fragment, view);
                return;
            case 2:
                CommissionFragment.toggleUnderReviewLinesList(fragment, view);
                return;
        }
    }
}
