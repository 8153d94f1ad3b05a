// Stand-in of Cloud Storage for Firebase's UploadTask for running here: the upload is done when putFile returns, and
// this Task hands over its result (listeners run on the main thread, as on a phone).
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.Executor;

/**
 * Wraps a TaskCompletionSource that putFile settles before it returns the task, and passes the
 * listener and result methods on to it. Unlike Firebase's UploadTask, there is no pause, resume or
 * cancel, so isCanceled stays false. Each progress listener runs only once, on the main thread,
 * with the final snapshot, even after a failed upload, rather than repeatedly while the bytes
 * move.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private TaskSnapshot snapshot;

    UploadTask(StorageReference ref) {
        this.ref = ref;
    }

    void finish(long bytes, Exception error) {
        snapshot = new TaskSnapshot(ref, bytes);
        if (error == null) source.setResult(snapshot);
        else source.setException(error);
    }

    public class TaskSnapshot {
        private final StorageReference storage;
        private final long bytes;

        TaskSnapshot(StorageReference storage, long bytes) {
            this.storage = storage;
            this.bytes = bytes;
        }

        public StorageReference getStorage() { return storage; }

        public long getBytesTransferred() { return bytes; }

        public long getTotalByteCount() { return bytes; }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(snapshot));
        return this;
    }

    private Task<TaskSnapshot> task() { return source.getTask(); }

    @Override public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) { task().addOnCompleteListener(l); return this; }
    @Override public Task<TaskSnapshot> addOnCompleteListener(Activity a, OnCompleteListener<TaskSnapshot> l) { task().addOnCompleteListener(a, l); return this; }
    @Override public Task<TaskSnapshot> addOnCompleteListener(Executor e, OnCompleteListener<TaskSnapshot> l) { task().addOnCompleteListener(e, l); return this; }
    @Override public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { task().addOnFailureListener(l); return this; }
    @Override public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { task().addOnFailureListener(a, l); return this; }
    @Override public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { task().addOnFailureListener(e, l); return this; }
    @Override public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { task().addOnSuccessListener(l); return this; }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { task().addOnSuccessListener(a, l); return this; }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { task().addOnSuccessListener(e, l); return this; }
    @Override public Exception getException() { return task().getException(); }
    @Override public TaskSnapshot getResult() { return task().getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task().getResult(type); }
    @Override public boolean isCanceled() { return task().isCanceled(); }
    @Override public boolean isComplete() { return task().isComplete(); }
    @Override public boolean isSuccessful() { return task().isSuccessful(); }
}
