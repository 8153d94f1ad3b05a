/*
 * Forwards an icon click to one of eight PIN visibility toggles in the login and registration
 * screens. Each toggle receives the EditText and ImageView it works on, plus the clicked view. The
 * mode fixed at construction selects the toggle, so one class serves every PIN field.
 */
package com.example.virgin;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public final class EditTextImageClickListener implements View.OnClickListener {
    public final EditText editText;
    public final ImageView imageView;
    /**
     * Modes 0 to 3 pick LoginActivity toggles (confirm, setup, entry, reset), 4 and 5 pick
     * RegisterActivity toggles, and 6 picks the RegistrationStepperActivity PIN toggle. Mode 7 and
     * any other value reach that activity's confirm-PIN toggle.
     */
    public final int mode;

    public EditTextImageClickListener(EditText editText, ImageView imageView, int i) {
        this.mode = i;
        this.editText = editText;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LoginActivity.toggleConfirmPinVisibility(this.editText, this.imageView, view);
                break;
            case 1:
                LoginActivity.toggleSetupPinVisibility(this.editText, this.imageView, view);
                break;
            case 2:
                LoginActivity.togglePinVisibility(this.editText, this.imageView, view);
                break;
            case 3:
                LoginActivity.toggleResetPinVisibility(this.editText, this.imageView, view);
                break;
            case 4:
                RegisterActivity.togglePinVisibility(this.editText, this.imageView, view);
                break;
            case 5:
                RegisterActivity.toggleConfirmPinVisibility(this.editText, this.imageView, view);
                break;
            case 6:
                RegistrationStepperActivity.togglePinVisibility(this.editText, this.imageView, view);
                break;
            default:
                RegistrationStepperActivity.toggleConfirmPinVisibility(this.editText, this.imageView, view);
                break;
        }
    }
}
