/*
 * Serves two click targets of the photo viewer with one class: kind 0 runs one handler and any
 * other kind runs the second, and both get the activity and the clicked view.
 */
package com.example.virgin;

import android.view.View;

// Handles one of two clicks, chosen by kind.
public final class PhotoViewerClickListener implements View.OnClickListener {
    public final int kind;
    public final PhotoViewerActivity activity;

    public PhotoViewerClickListener(PhotoViewerActivity photoViewerActivity, int i) {
        this.kind = i;
        this.activity = photoViewerActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PhotoViewerActivity.onCreate$lambda$1(this.activity, view);
                return;
            default:
                PhotoViewerActivity.onCreate$lambda$2(this.activity, view);
                return;
        }
    }
}
