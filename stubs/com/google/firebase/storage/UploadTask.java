// Stand-in for Firebase Cloud Storage's upload task (not served): the upload is done when it is made.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Unlike Firebase's, this UploadTask is not itself a Task.
 */
public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) { this.task = task; }

    /** Told once, on the main thread, with the whole upload transferred. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener::onProgress);
        return this;
    }

    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) { return task.continueWithTask(continuation); }

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) { this.bytes = bytes; }

        public long getBytesTransferred() { return bytes; }

        public long getTotalByteCount() { return bytes; }
    }
}
