/*
 * Serves three unrelated one-argument callbacks through a mode and three Object slots. They cover
 * auth preference saving in LoginActivity, the SMS send response in SMSTestActivity, and
 * formatting a history row in TeamLeaderHistoryAdapter. Each case casts the slots to the types its
 * target needs.
 */
package com.example.virgin;

import com.example.virgin.service.MobileSasaSMSService;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.functions.Function1;

public final class SMSTestCallback implements Function1 {
    public final int mode;
    public final Object activity;
    public final Object firstText;
    public final Object secondText;

    /**
     * General constructor. The second parameter fills secondText and the third fills firstText,
     * the reverse of their positions.
     */
    public SMSTestCallback(Object activity, Object secondText, Object firstText, int i) {
        this.mode = i;
        this.activity = activity;
        this.secondText = secondText;
        this.firstText = firstText;
    }

    /**
     * Mode 1 form, which takes its two strings in first, second order.
     */
    public SMSTestCallback(SMSTestActivity smsTestActivity, String firstText, String secondText) {
        this.mode = 1;
        this.activity = smsTestActivity;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        switch (this.mode) {
            case 0:
                return LoginActivity.saveAuthPrefs((LoginActivity) this.activity, (FirebaseUser) this.secondText, (String) this.firstText, (Void) result);
            case 1:
                SMSTestActivity smsTestActivity = (SMSTestActivity) this.activity;
                String firstText = (String) this.firstText;
                String secondText = (String) this.secondText;
                return SMSTestActivity.onSendSmsResponse(smsTestActivity, (MobileSasaSMSService.SMSResponse) result, firstText, secondText);
            default:
                // In this case the slots hold a view holder, a SimpleDateFormat and a Date, and
                // the string result is passed in as the entry to format.
                return TeamLeaderHistoryAdapter.HistoryViewHolder.formatHistoryEntry((TeamLeaderHistoryAdapter.HistoryViewHolder) this.activity, (SimpleDateFormat) this.secondText, (Date) this.firstText, (String) result);
        }
    }
}
