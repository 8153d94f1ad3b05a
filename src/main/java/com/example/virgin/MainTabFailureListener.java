/*
 * Reports a failed MainTabActivity task by passing the exception and the stored activity to
 * onBaLoadFailure when kind is 0, or to onNoticeFailure for any other kind.
 */
package com.example.virgin;

import com.google.android.gms.tasks.OnFailureListener;

public final class MainTabFailureListener implements OnFailureListener {
    public final MainTabActivity activity;
    public final int kind;

    public MainTabFailureListener(MainTabActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (kind) {
            case 0:
                MainTabActivity.onBaLoadFailure(activity, exception);
                return;
            default:
                MainTabActivity.onNoticeFailure(activity, exception);
        }
    }
}
