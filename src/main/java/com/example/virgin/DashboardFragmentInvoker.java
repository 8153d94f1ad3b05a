/*
 * Acts as the callback for four observed dashboard values. It casts the incoming value to the type
 * its kind expects and returns whatever the fragment's handler returns.
 */
package com.example.virgin;

import com.example.virgin.viewmodels.DashboardViewModel;

import kotlin.jvm.functions.Function1;

// Passes an observed value to one of several handlers, chosen by kind.
public final class DashboardFragmentInvoker implements Function1 {
    public final int kind;
    public final DashboardFragment fragment;

    public DashboardFragmentInvoker(DashboardFragment dashboardFragment, int i) {
        this.kind = i;
        this.fragment = dashboardFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 takes user info, 1 the stats, 2 a Boolean, and any other kind a String; a null
        // value passes the cast and reaches the handler as null.
        switch (this.kind) {
            case 0:
                return DashboardFragment.onViewCreated$lambda$0(this.fragment, (DashboardViewModel.UserInfo) obj);
            case 1:
                return DashboardFragment.onViewCreated$lambda$1(this.fragment, (DashboardViewModel.DashboardStats) obj);
            case 2:
                return DashboardFragment.onViewCreated$lambda$2(this.fragment, (Boolean) obj);
            default:
                return DashboardFragment.onViewCreated$lambda$3(this.fragment, (String) obj);
        }
    }
}
