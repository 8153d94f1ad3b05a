/*
 * Maps SMS service responses to four SMSTestActivity handlers, casting the result to the type each
 * expects. Mode 0 takes a delivery status response, routed through
 * SMSTestActivity$checkDeliveryStatus$1. Mode 2 takes a balance response, and mode 1 and any other
 * value take an SMS response for the activation and team-leader notification handlers.
 */
package com.example.virgin;

import com.example.virgin.service.MobileSasaSMSService;

import kotlin.jvm.functions.Function1;

public final class SMSTestResponseCallback implements Function1 {
    public final SMSTestActivity activity;
    public final int mode;

    public SMSTestResponseCallback(SMSTestActivity smsTestActivity, int i) {
        this.mode = i;
        this.activity = smsTestActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        switch (this.mode) {
            case 0:
                return SMSTestActivity$checkDeliveryStatus$1.onDeliveryStatusResponse(this.activity, (MobileSasaSMSService.DeliveryStatusResponse) result);
            case 1:
                return SMSTestActivity.onActivationNotificationResponse(this.activity, (MobileSasaSMSService.SMSResponse) result);
            case 2:
                return SMSTestActivity.onBalanceResponse(this.activity, (MobileSasaSMSService.BalanceResponse) result);
            default:
                return SMSTestActivity.onTeamLeaderNotificationResponse(this.activity, (MobileSasaSMSService.SMSResponse) result);
        }
    }
}
