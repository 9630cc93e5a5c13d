// Stand-in for Firebase Cloud Firestore's query result (not served).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Firestore's, this snapshot is not iterable and has no metadata.
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) { this.documents = documents; }

    public List<DocumentSnapshot> getDocuments() { return documents; }

    public int size() { return documents.size(); }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (DocumentSnapshot document : documents) list.add(document.toObject(clazz));
        return list;
    }
}
