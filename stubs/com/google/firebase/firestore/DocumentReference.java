// Stand-in for Firebase Cloud Firestore's document reference (not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Writes land in memory at once with finished tasks, unlike Firestore, whose tasks await the
 * server.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) { this.path = path; }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public Task<Void> set(Object data) { return set(data, new SetOptions(false)); }

    public Task<Void> set(Object data, SetOptions options) {
        FirebaseFirestore.write(path, FirebaseFirestore.toMap(data), options.merge);
        return Tasks.forResult(null);
    }

    /** Fails when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        if (FirebaseFirestore.update(path, field, value)) return Tasks.forResult(null);
        return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
    }
}
