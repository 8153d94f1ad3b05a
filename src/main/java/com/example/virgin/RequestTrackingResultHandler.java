/*
 * Receives either the loaded request list or the load error for StartKey's request-tracking
 * dialog. It hands the value, with the fragment, dialog view and RecyclerView captured at
 * construction, to the matching display handler in StartKeyFragment$showRequestTrackingDialog$3.
 */
package com.example.virgin;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class RequestTrackingResultHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final View view;
    public final RecyclerView recyclerView;
    public final StartKeyFragment fragment;

    public RequestTrackingResultHandler(StartKeyFragment fragment, View view, RecyclerView recyclerView, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
        this.recyclerView = recyclerView;
    }

    @Override
    public final Object invoke(Object value) {
        // Kind 0 treats value as a List of requests and any other kind treats it as an Exception,
        // so each instance must be given only the result type its kind expects.
        switch (kind) {
            case 0: {
                RecyclerView local_recyclerView = recyclerView;
                List requests = (List) value;
                return StartKeyFragment$showRequestTrackingDialog$3.showUserRequests(fragment, view, local_recyclerView, requests);
            }
            default: {
                RecyclerView local_recyclerView = recyclerView;
                Exception exception = (Exception) value;
                return StartKeyFragment$showRequestTrackingDialog$3.showRequestsError(fragment, view, local_recyclerView, exception);
            }
        }
    }
}
