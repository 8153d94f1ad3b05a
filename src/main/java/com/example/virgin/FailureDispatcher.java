/*
 * Receives a Play services task failure and hands the exception, plus two captured objects, to the
 * handler that kind selects. The required type of firstArg and secondArg changes from kind to
 * kind, so the constructor's arguments must match the branch they will reach.
 */
package com.example.virgin;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureDispatcher implements OnFailureListener {
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;

    public FailureDispatcher(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Kind 0 handles the StartKey team-leader update failure, 1 financial settings, 2 recent
        // feedback and 3 login. Any other value, such as 4, reaches the dealer-info handler. Case
        // order is irrelevant because every branch returns.
        switch (kind) {
            case 1:
                CommissionFragment.onFinancialSettingsFailed((CommissionFragment) firstArg, (kotlin.jvm.functions.Function1) secondArg, exception);
                return;
            case 3:
                LoginActivity.showLoginFailure((AlertDialog) firstArg, (LoginActivity) secondArg, exception);
                return;
            case 0:
                StartKeyFragment$changeTeamLeaderForRequest$1.handleUpdateFailure((androidx.appcompat.app.AlertDialog) firstArg, (StartKeyFragment) secondArg, exception);
                return;
            default:
                RegistrationStepperActivity.onDealerInfoFailure((kotlin.jvm.functions.Function1) firstArg, (String) secondArg, exception);
                return;
            case 2:
                FeedbackFragment.onRecentFeedbackFailure((FeedbackFragment) firstArg, (String) secondArg, exception);
        }
    }
}
