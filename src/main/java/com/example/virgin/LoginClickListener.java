/*
 * Turns a click into a call on a stored DeferredInvoker. Kind 0 goes through
 * LoginActivity.invokeClickAction and every other kind through invokeTapAction, each given the
 * clicked view.
 */
package com.example.virgin;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final DeferredInvoker action;

    public LoginClickListener(DeferredInvoker action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                LoginActivity.invokeClickAction(action, view);
                return;
            default:
                LoginActivity.invokeTapAction(action, view);
                return;
        }
    }
}
