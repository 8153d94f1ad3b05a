/*
 * Routes clicks for a DriverLogbookFragment to one of four static fragment methods, each receiving
 * the fragment and the clicked view; the int given at construction selects the method and never
 * changes.
 */
package com.example.virgin;

import android.view.View;

public final class DriverLogbookClickListener implements View.OnClickListener {
    public final int switching_field;
    public final DriverLogbookFragment this$0;

    public DriverLogbookClickListener(DriverLogbookFragment driverLogbookFragment, int i) {
        this.switching_field = i;
        this.this$0 = driverLogbookFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Selector 2 maps to onViewCreated$lambda$6, not lambda$5, and 3 or any other value maps
        // to lambda$7.
        switch (this.switching_field) {
            case 0:
                DriverLogbookFragment.onViewCreated$lambda$3(this.this$0, view);
                break;
            case 1:
                DriverLogbookFragment.onViewCreated$lambda$4(this.this$0, view);
                break;
            case 2:
                DriverLogbookFragment.onViewCreated$lambda$6(this.this$0, view);
                break;
            default:
                DriverLogbookFragment.onViewCreated$lambda$7(this.this$0, view);
                break;
        }
    }
}
