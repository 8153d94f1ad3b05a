/*
 * Acts as the button listener for several alert dialogs, passing three captured objects plus the
 * dialog and the which value to a handler chosen by kind. Kind 0 handles a notification, 1
 * validates a new PIN, 2 opens login with prefilled values, 3 confirms a request failure reason
 * and 4 a request status change. Any other kind confirms a team member status change. Argument
 * roles shift across kinds, so the constructor's order must match the branch.
 */
package com.example.virgin;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.example.virgin.data.AppDatabase;
import com.example.virgin.data.NotificationEntity;
import com.example.virgin.data.StartKeyRequest;

public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;
    public final Object thirdArg;

    public MultiActionDialogListener(Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The default sits mid-switch but only catches values outside 0 to 4, such as 5, because
        // each labeled case returns before reaching it.
        switch (kind) {
            case 1:
                // which is forwarded untouched, so each handler sees the button constant or item
                // index exactly as the framework reported it.
                LoginActivity.validateNewPin((EditText) firstArg, (LoginActivity) secondArg, (String) thirdArg, dialog, which);
                return;
            case 2:
                RegisterActivity.openLoginWithPrefill((RegisterActivity) firstArg, (String) secondArg, (String) thirdArg, dialog, which);
                return;
            default:
                TeamManagementFragment.confirmStatusChange((TeamManagementFragment) firstArg, (BAUser) secondArg, (String) thirdArg, dialog, which);
                return;
            case 4:
                TeamLeaderRequestsFragment.confirmStatusChange((TeamLeaderRequestsFragment) firstArg, (StartKeyRequest) secondArg, (String) thirdArg, dialog, which);
                return;
            case 0:
                MainTabActivity$showUnreadNotifications$1$1.handleClick((AppDatabase) firstArg, (NotificationEntity) secondArg, (MainTabActivity) thirdArg, dialog, which);
                return;
            case 3:
                // Here the RadioGroup comes first and the fragment second, unlike kind 4, where
                // the fragment leads.
                TeamLeaderRequestsFragment.confirmFailureReason((RadioGroup) firstArg, (TeamLeaderRequestsFragment) secondArg, (StartKeyRequest) thirdArg, dialog, which);
        }
    }
}
