/*
 * Serves as the success listener for Firebase and Play services tasks across the app, passing the
 * task result untouched to a static handler along with the captured callback. Each kind fixes both
 * the handler and the narrower callback class it casts to. One callback class can therefore appear
 * under several kinds: the dispatch function, for example, is used by kinds 7, 8, 9 and 25. The
 * result arrives as Object and no branch converts it, so each handler decides how to read it.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

// Forwards a task result to one of several handlers, chosen by kind.
public final class FirebaseSuccessHandler implements OnSuccessListener {
    public final int kind;
    /**
     * Declared as Function1, but each kind casts it to a narrower type. The kind given to the
     * constructor must match the callback's actual class, or onSuccess throws ClassCastException.
     */
    public final Function1 callback;

    public FirebaseSuccessHandler(Function1 oneArgFunction, int i) {
        this.kind = i;
        this.callback = oneArgFunction;
    }

    @Override
    public final void onSuccess(Object obj) {
        // There are thirty branches: kinds 0 to 28 each name a handler, and every other value,
        // including 29 and negatives, reaches the all-users notification handler.
        switch (this.kind) {
            case 0:
                // Kinds 0, 3, 4 and 5 serve the commission screen; kinds 0 and 3 take the same
                // snapshot handler class but call different handlers.
                CommissionFragment$batchFetchSimStockAndBelowMinimumCached$1.forwardResultToCallback((CommissionSnapshotHandler) this.callback, obj);
                return;
            case 1:
                StartKeyFragment$changeTeamLeaderForRequest$1.forwardSaveResult((OneArgDispatcher) this.callback, obj);
                return;
            case 2:
                // The result mapper class is accepted by kinds 2, 6 and 22, and each of these
                // kinds leads to a different class's handler.
                BarcodeAnalyzer.forwardBarcodeResult((ResultMapper) this.callback, obj);
                return;
            case 3:
                CommissionFragment.forwardBelowMinimumResult((CommissionSnapshotHandler) this.callback, obj);
                return;
            case 4:
                CommissionFragment.forwardSimStockResult((MultiResultDispatcher) this.callback, obj);
                return;
            case 5:
                CommissionFragment.forwardSettingsFetchResult((OneArgDispatcher) this.callback, obj);
                return;
            case 6:
                // Kinds 6 to 9 all route to the token manager: kind 6 with a result mapper, and
                // kinds 7 to 9 with a dispatch function.
                FCMTokenManager.updateTokenInFirestore((ResultMapper) this.callback, obj);
                return;
            case 7:
                FCMTokenManager.clearTokenForUser((DispatchFunction) this.callback, obj);
                return;
            case 8:
                FCMTokenManager.clearLoginLookupToken((DispatchFunction) this.callback, obj);
                return;
            case 9:
                FCMTokenManager.clearPhoneLookupToken((DispatchFunction) this.callback, obj);
                return;
            case 10:
                // Kinds 10 to 12 route to the feedback screen and share the holder class as their
                // callback.
                FeedbackFragment.forwardRecentResult((FeedbackHolder) this.callback, obj);
                return;
            case 11:
                FeedbackFragment.forwardFetchResult((FeedbackHolder) this.callback, obj);
                return;
            case 12:
                FeedbackFragment.forwardAddResult((FeedbackHolder) this.callback, obj);
                return;
            case 13:
                // Kinds 13 to 21 all route to the login screen but use five different callback
                // classes, so the callback must be checked against the exact kind, not just the
                // screen.
                LoginActivity.handleTeamLeaderLookup((OneArgDispatcher) this.callback, obj);
                return;
            case 14:
                LoginActivity.invokeOrDispatchSuccess((LoginResultCallback) this.callback, obj);
                return;
            case 15:
                LoginActivity.forwardPinLookupResult((LoginAuthResultCallback) this.callback, obj);
                return;
            case 16:
                LoginActivity.dispatchPinResultOnMain((LoginResultCallback) this.callback, obj);
                return;
            case 17:
                LoginActivity.dispatchLoginResultOnMain((LoginResultCallback) this.callback, obj);
                return;
            case 18:
                LoginActivity.forwardPinResetResult((LoginAuthResultCallback) this.callback, obj);
                return;
            case 19:
                LoginActivity.forwardPhoneAuthResult((SMSTestCallback) this.callback, obj);
                return;
            case 20:
                LoginActivity.dispatchPinSavedResult((MultiResultDispatcher) this.callback, obj);
                return;
            case 21:
                LoginActivity.forwardLoginLookupResult((LoginAuthResultCallback) this.callback, obj);
                return;
            case 22:
                MainTabActivity.dispatchBaQueryResult((ResultMapper) this.callback, obj);
                return;
            case 23:
                MainTabActivity.forwardBaSnapshot((MainTabSnapshotHandler) this.callback, obj);
                return;
            case 24:
                // Kind 24 expects the notice board invoker from this package as its callback.
                NoticeBoardFragment.forwardNoticesSnapshot((NoticeBoardInvoker) this.callback, obj);
                return;
            case 25:
                NotificationManager.dispatchNotificationSuccess((DispatchFunction) this.callback, obj);
                return;
            case 26:
                // Kinds 26 to 28 and the default branch all take the notification invoker and
                // route to the notification utilities.
                NotificationUtils.invokeTokenSuccess((NotificationInvoker) this.callback, obj);
                return;
            case 27:
                NotificationUtils.invokeBaUsersSuccess((NotificationInvoker) this.callback, obj);
                return;
            case 28:
                NotificationUtils.invokeTeamLeadersSuccess((NotificationInvoker) this.callback, obj);
                return;
            default:
                NotificationUtils.invokeAllUsersSuccess((NotificationInvoker) this.callback, obj);
                return;
        }
    }
}
