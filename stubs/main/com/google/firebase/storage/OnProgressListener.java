// Stand-in of Cloud Storage for Firebase's OnProgressListener for running here.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
