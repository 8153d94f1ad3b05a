/*
 * Captures a context, phone number, message text and amount so that a later balance-check result
 * can be passed with them to SMSIntegrationExample.handleBalanceCheckResult.
 */
package com.example.virgin.utils;

import android.content.Context;

import com.example.virgin.service.MobileSasaSMSService;

import kotlin.jvm.functions.Function1;

public final class SmsBalanceCallback implements Function1 {
    public final double amount;
    public final Context context;
    public final String phone;
    public final String text;

    public SmsBalanceCallback(Context context, String phone, String text, double amount) {
        this.amount = amount;
        this.context = context;
        this.phone = phone;
        this.text = text;
    }

    /**
     * Casts the untyped callback argument to BalanceResponse, so any other non-null type throws
     * ClassCastException, and returns whatever the handler returns.
     */
    @Override
    public final Object invoke(Object obj) {
        double amount = this.amount;
        Context context = this.context;
        String phone = this.phone;
        String text = this.text;
        MobileSasaSMSService.BalanceResponse it = (MobileSasaSMSService.BalanceResponse)obj;
        return SMSIntegrationExample.handleBalanceCheckResult(amount, context, phone, text, it);
    }
}
