/*
 * Gives the notice board fragment a one-argument function for two inputs: a query snapshot under
 * kind 0 and a string under any other kind. The handler's result is returned as is.
 */
package com.example.virgin;

import com.google.firebase.firestore.QuerySnapshot;

import kotlin.jvm.functions.Function1;

// Passes a value to one of two handlers, chosen by kind.
public final class NoticeBoardInvoker implements Function1 {
    public final int kind;
    public final NoticeBoardFragment fragment;

    public NoticeBoardInvoker(NoticeBoardFragment noticeBoardFragment, int i) {
        this.kind = i;
        this.fragment = noticeBoardFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return NoticeBoardFragment.forwardSnapshot(this.fragment, (QuerySnapshot) obj);
            default:
                return NoticeBoardFragment.forwardAttachmentUrl(this.fragment, (String) obj);
        }
    }
}
