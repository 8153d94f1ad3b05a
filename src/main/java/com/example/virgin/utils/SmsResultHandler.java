/*
 * Wraps a context as a one-argument callback that forwards an SMSResponse to one of three
 * SMSIntegrationExample handlers, picked by kind.
 */
package com.example.virgin.utils;

import android.content.Context;

import com.example.virgin.service.MobileSasaSMSService;

import kotlin.jvm.functions.Function1;

public final class SmsResultHandler implements Function1 {
    /**
     * 0 routes to the send result handler, 1 to the team leader notification handler, and any
     * other value to the activation completion handler.
     */
    public final int kind;
    public final Context context;

    public SmsResultHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // An argument of any other non-null type fails this cast with ClassCastException.
                MobileSasaSMSService.SMSResponse response = (MobileSasaSMSService.SMSResponse)obj;
                return SMSIntegrationExample.handleSmsSendResult(this.context, response);
            case 1:
                MobileSasaSMSService.SMSResponse response2 = (MobileSasaSMSService.SMSResponse)obj;
                return SMSIntegrationExample.handleTeamLeaderNotificationResult(this.context, response2);
            default:
                MobileSasaSMSService.SMSResponse it = (MobileSasaSMSService.SMSResponse)obj;
                return SMSIntegrationExample.handleActivationCompletionResult(this.context, it);
        }
    }
}
