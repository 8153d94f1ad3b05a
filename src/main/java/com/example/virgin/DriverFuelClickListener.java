/*
 * Routes clicks for a DriverFuelFragment to one of three static fragment methods, selected by the
 * int stored at construction and fixed for the listener's life.
 */
package com.example.virgin;

import android.view.View;

public final class DriverFuelClickListener implements View.OnClickListener {
    public final int switching_field;
    public final DriverFuelFragment this$0;

    public DriverFuelClickListener(DriverFuelFragment driverFuelFragment, int i) {
        this.switching_field = i;
        this.this$0 = driverFuelFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 calls onSubmitClicked, 1 calls onReceiptPhotoClicked, and 2 or any other value calls
        // onEtrPhotoClicked.
        switch (this.switching_field) {
            case 0:
                DriverFuelFragment.onSubmitClicked(this.this$0, view);
                break;
            case 1:
                DriverFuelFragment.onReceiptPhotoClicked(this.this$0, view);
                break;
            default:
                DriverFuelFragment.onEtrPhotoClicked(this.this$0, view);
                break;
        }
    }
}
