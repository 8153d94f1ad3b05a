/*
 * Adapts a three-argument callback onto a stored fragment, where kind fixes both the fragment
 * subtype and the argument types. Kind 1 sends three Strings to
 * DriverStartKeyFragment.startPhotoViewer and kind 0 to StartKeyFragment's launchPhotoViewer. Any
 * other kind forwards a VanShopPerformance, a TeamMember and a String to ManagerTeamsFragment.
 */
package com.example.virgin;

import androidx.fragment.app.Fragment;

import com.example.virgin.data.TeamMember;
import com.example.virgin.data.VanShopPerformance;

public final class ThreeArgDispatcher implements kotlin.jvm.functions.Function3 {
    public final Fragment fragment;
    public final int kind;

    public ThreeArgDispatcher(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object firstArg, Object secondArg, Object thirdArg) {
        // The fragment field is a plain Fragment, so a subtype that does not match the kind fails
        // only here, at the cast.
        switch (kind) {
            case 1:
                return DriverStartKeyFragment.startPhotoViewer((DriverStartKeyFragment) fragment, (String) firstArg, (String) secondArg, (String) thirdArg);
            case 0:
                return StartKeyFragment$showRequestTrackingDialog$3.launchPhotoViewer((StartKeyFragment) fragment, (String) firstArg, (String) secondArg, (String) thirdArg);
            default:
                return ManagerTeamsFragment.forwardMemberStatusUpdate((ManagerTeamsFragment) fragment, (VanShopPerformance) firstArg, (TeamMember) secondArg, (String) thirdArg);
        }
    }
}
