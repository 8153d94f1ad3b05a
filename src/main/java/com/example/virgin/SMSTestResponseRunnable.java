/*
 * Packages an SMS response with the test activity as a Runnable, so the handling can run later
 * wherever a Runnable is accepted. Mode 0 runs the activation notification handler and any other
 * mode the team-leader notification handler. The response is fixed at construction, so one
 * runnable always reports the same result.
 */
package com.example.virgin;

import com.example.virgin.service.MobileSasaSMSService;

public final class SMSTestResponseRunnable implements Runnable {
    public final MobileSasaSMSService.SMSResponse response;
    public final SMSTestActivity activity;
    public final int mode;

    public SMSTestResponseRunnable(MobileSasaSMSService.SMSResponse smsResponse, SMSTestActivity smsTestActivity, int i) {
        this.mode = i;
        this.response = smsResponse;
        this.activity = smsTestActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                SMSTestActivity smsTestActivity = this.activity;
                MobileSasaSMSService.SMSResponse smsResponse = this.response;
                SMSTestActivity.onActivationNotificationResult(smsTestActivity, smsResponse);
                break;
            }
            default: {
                SMSTestActivity smsTestActivity = this.activity;
                MobileSasaSMSService.SMSResponse smsResponse = this.response;
                SMSTestActivity.onTeamLeaderNotificationResult(smsTestActivity, smsResponse);
                break;
            }
        }
    }
}
