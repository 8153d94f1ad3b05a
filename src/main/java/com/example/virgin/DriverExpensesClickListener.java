/*
 * Lets one listener class serve three click targets of a DriverExpensesFragment: the int fixed at
 * construction selects which static fragment method receives the fragment and the clicked view.
 */
package com.example.virgin;

import android.view.View;

public final class DriverExpensesClickListener implements View.OnClickListener {
    public final int switching_field;
    public final DriverExpensesFragment this$0;

    public DriverExpensesClickListener(DriverExpensesFragment driverExpensesFragment, int i) {
        this.switching_field = i;
        this.this$0 = driverExpensesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 goes to the submit handler and 1 to the date handler; 2 and every other value fall to
        // the photo handler.
        switch (this.switching_field) {
            case 0:
                DriverExpensesFragment.onSubmitButtonClicked(this.this$0, view);
                break;
            case 1:
                DriverExpensesFragment.onDateButtonClicked(this.this$0, view);
                break;
            default:
                DriverExpensesFragment.onTakePhotoButtonClicked(this.this$0, view);
                break;
        }
    }
}
