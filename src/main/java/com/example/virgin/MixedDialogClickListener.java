/*
 * Packs up to four loosely typed arguments for dialog handlers in three classes, and casts them
 * back to each handler's types when a button is pressed. Because the fields are Object, a
 * constructor caller must supply values that fit the mode, or the cast in onClick throws
 * ClassCastException.
 */
package com.example.virgin;

import android.content.DialogInterface;
import android.widget.EditText;

import com.example.virgin.data.TeamMember;
import com.example.virgin.data.VanShopPerformance;

import kotlin.jvm.functions.Function0;

public final class MixedDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Arguments come in the order first, second, fourth, third. The third parameter lands in
     * fourth and the fourth parameter in third, which matches how onClick reads them.
     */
    public MixedDialogClickListener(Object first, Object second, Object fourth, Object third, int i) {
        this.mode = i;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
    }

    /**
     * Mode 0 form for the OTP check. The activity is stored in third and the trailing string in
     * fourth, and onClick passes them to verifyOtpCode in that order.
     */
    public MixedDialogClickListener(EditText editText, String code, LoginActivity loginActivity, String text) {
        this.mode = 0;
        this.first = editText;
        this.second = code;
        this.third = loginActivity;
        this.fourth = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Mode 1 expects a String array of status options in first. Mode 2 and any other value are
        // read as the BA dialog case, with a Function0 in fourth.
        switch (this.mode) {
            case 0:
                LoginActivity.verifyOtpCode((EditText) this.first, (String) this.second, (LoginActivity) this.third, (String) this.fourth, dialogInterface, i);
                break;
            case 1:
                ManagerTeamsAdapter.VanShopViewHolder.onStatusOptionSelected((String[]) this.first, (ManagerTeamsAdapter) this.second, (VanShopPerformance) this.fourth, (TeamMember) this.third, dialogInterface, i);
                break;
            default:
                TeamManagementAdapter.BAViewHolder.handleBaDialogClick((EditText) this.first, (BAUser) this.second, (Function0) this.fourth, (TeamManagementAdapter.BAViewHolder) this.third, dialogInterface, i);
                break;
        }
    }
}
