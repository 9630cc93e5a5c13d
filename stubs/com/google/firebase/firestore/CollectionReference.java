// Stand-in for Firebase Cloud Firestore's collection (not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {
    CollectionReference(String path) { super(path); }

    /** A reference to a new document with a generated id. */
    public DocumentReference document() { return document(FirebaseFirestore.newId()); }

    /**
     * Path segments aren't checked here; Firestore throws on an invalid document path.
     */
    public DocumentReference document(String documentPath) { return new DocumentReference(path + "/" + documentPath); }

    /** Stores the object as a new document with a generated id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        reference.set(data);
        return Tasks.forResult(reference);
    }
}
