/*
 * Sends the SMS test screen's button clicks to SMSTestActivity with the captured activity. Mode 0
 * runs the send handler and any other mode runs the balance handler.
 */
package com.example.virgin;

import android.view.View;

public final class SMSTestClickListener implements View.OnClickListener {
    public final SMSTestActivity activity;
    public final int mode;

    public SMSTestClickListener(SMSTestActivity smsTestActivity, int i) {
        this.mode = i;
        this.activity = smsTestActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SMSTestActivity.onSendButtonClick(this.activity, view);
                break;
            default:
                SMSTestActivity.onBalanceButtonClick(this.activity, view);
                break;
        }
    }
}
