/*
 * Sends clicks in the ID card screen to ten static IdCardActivity handlers, each given the
 * activity captured at construction and the clicked view. One class serves many buttons, and the
 * mode passed in decides which handler a button reaches.
 */
package com.example.virgin;

import android.view.View;

public final class IdCardClickListener implements View.OnClickListener {
    public final IdCardActivity activity;
    /**
     * Modes 0 to 8 each map to one handler. Mode 9 and every value outside 0 to 8 run
     * onConfirmCardButtonClick, so a button built with any such mode acts as the confirm button.
     */
    public final int mode;

    public IdCardClickListener(IdCardActivity idCardActivity, int i) {
        this.mode = i;
        this.activity = idCardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                IdCardActivity.onDownloadCardClick(this.activity, view);
                break;
            case 1:
                IdCardActivity.onShareCardClick(this.activity, view);
                break;
            case 2:
                IdCardActivity.onViewCardButtonClick(this.activity, view);
                break;
            case 3:
                IdCardActivity.onTakePhotoButtonClick(this.activity, view);
                break;
            case 4:
                IdCardActivity.onGalleryButtonClick(this.activity, view);
                break;
            case 5:
                IdCardActivity.onGoToInfoStepClick(this.activity, view);
                break;
            case 6:
                IdCardActivity.onGoToPhotoStepClick(this.activity, view);
                break;
            case 7:
                IdCardActivity.onInfoNextButtonClick(this.activity, view);
                break;
            case 8:
                IdCardActivity.onBackToInfoStepClick(this.activity, view);
                break;
            default:
                IdCardActivity.onConfirmCardButtonClick(this.activity, view);
                break;
        }
    }
}
