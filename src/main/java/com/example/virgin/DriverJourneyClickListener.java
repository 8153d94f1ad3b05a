/*
 * Forwards clicks to one of two static DriverJourneyFragment methods, passing the held fragment
 * and the clicked view; the constructor's int decides which.
 */
package com.example.virgin;

import android.view.View;

public final class DriverJourneyClickListener implements View.OnClickListener {
    public final int switching_field;
    public final DriverJourneyFragment this$0;

    public DriverJourneyClickListener(DriverJourneyFragment driverJourneyFragment, int i) {
        this.switching_field = i;
        this.this$0 = driverJourneyFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 selects onViewCreated$lambda$3; all other values select onViewCreated$lambda$4.
        switch (this.switching_field) {
            case 0:
                DriverJourneyFragment.onViewCreated$lambda$3(this.this$0, view);
                break;
            default:
                DriverJourneyFragment.onViewCreated$lambda$4(this.this$0, view);
                break;
        }
    }
}
