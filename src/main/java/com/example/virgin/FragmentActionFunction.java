/*
 * Implements a two-argument Kotlin function that hands its arguments to one of three static
 * adapter callbacks and returns whatever that callback returns; the int given at construction
 * picks the callback.
 */
package com.example.virgin;

import androidx.fragment.app.Fragment;

import com.example.virgin.data.StartKeyRequest;

public final class FragmentActionFunction implements kotlin.jvm.functions.Function2 {
    public final Fragment $listener;
    public final int switching_field;

    public FragmentActionFunction(Fragment fragment, int i) {
        this.switching_field = i;
        this.$listener = fragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The held Fragment is cast to the fragment class of the chosen branch, so selector 0
        // needs a DriverStartKeyFragment, 1 a TeamLeaderRequestsFragment and any other value a
        // TeamManagementFragment, or invoke throws ClassCastException.
        switch (this.switching_field) {
            case 0:
                return DriverStartKeyFragment.RequestsAdapter$lambda$0((DriverStartKeyFragment) this.$listener, (StartKeyRequest) obj, (String) obj2);
            case 1:
                return TeamLeaderRequestsFragment.TeamLeaderRequestsAdapter$lambda$0$lambda$1((TeamLeaderRequestsFragment) this.$listener, (StartKeyRequest) obj, (String) obj2);
            default:
                return TeamManagementFragment.TeamManagementAdapter$lambda$1((TeamManagementFragment) this.$listener, (BAUser) obj, (String) obj2);
        }
    }
}
