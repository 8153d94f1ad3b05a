/*
 * Supplies the requests fragment with a three-argument function whose arguments are all strings,
 * forwarding them with the fragment to one of two handlers.
 */
package com.example.virgin;

import kotlin.jvm.functions.Function3;

// Passes three strings to one of two handlers, chosen by kind.
public final class TeamLeaderRequestsInvoker implements Function3 {
    public final int kind;
    public final TeamLeaderRequestsFragment fragment;

    public TeamLeaderRequestsInvoker(TeamLeaderRequestsFragment teamLeaderRequestsFragment, int i) {
        this.kind = i;
        this.fragment = teamLeaderRequestsFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // All three casts run before the switch, so a non-String argument throws
        // ClassCastException under either kind, while null values pass through.
        int i = this.kind;
        String str = (String) obj;
        String str2 = (String) obj2;
        String str3 = (String) obj3;
        // Kind 0 goes to the history dialog handler, and any other kind goes to the fragment's own
        // handler.
        switch (i) {
            case 0:
                return TeamLeaderRequestsFragment$showHistoryDialog$3.invoke$lambda$0(this.fragment, str, str2, str3);
            default:
                return TeamLeaderRequestsFragment.invoke$lambda$9(this.fragment, str, str2, str3);
        }
    }
}
