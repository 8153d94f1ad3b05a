/*
 * Turns a recipient list and a context into a one-argument callback that sends an SMSResponse to
 * one of two SMSIntegrationExample result handlers, chosen by the kind given at construction.
 */
package com.example.virgin.utils;

import android.content.Context;

import com.example.virgin.service.MobileSasaSMSService;

import kotlin.jvm.functions.Function1;

import java.util.List;

public final class SmsListHandler implements Function1 {
    /**
     * 0 selects the bulk team notification handler, and every other value selects the emergency
     * notification handler.
     */
    public final int kind;
    public final List recipients;
    public final Context context;

    public SmsListHandler(int kind, Context context, List list) {
        this.kind = kind;
        this.recipients = list;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches pass the same captured list and context and cast the argument to
        // SMSResponse; only the target handler differs.
        switch (this.kind) {
            case 0:
                List list = this.recipients;
                Context context = this.context;
                MobileSasaSMSService.SMSResponse response = (MobileSasaSMSService.SMSResponse)obj;
                return SMSIntegrationExample.handleBulkTeamNotificationResult(list, context, response);
            default:
                List list2 = this.recipients;
                Context context2 = this.context;
                MobileSasaSMSService.SMSResponse response2 = (MobileSasaSMSService.SMSResponse)obj;
                return SMSIntegrationExample.handleEmergencyNotificationResult(list2, context2, response2);
        }
    }
}
