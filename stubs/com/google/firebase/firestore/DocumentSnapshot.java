// Stand-in for Firebase Cloud Firestore's document snapshot (not served).
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

/**
 * Equality here is id and fields only, unlike Firestore, which also compares metadata and the
 * store.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) { this.id = id; this.data = data; }

    public String getId() { return id; }

    public Map<String, Object> getData() { return data; }

    public Object get(String field) { return data.get(field); }

    public String getString(String field) { return (String) get(field); }

    public <T> T toObject(Class<T> valueType) { return FirebaseFirestore.toObject(data, valueType); }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && id.equals(((DocumentSnapshot) o).id) && Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() { return Objects.hash(id, data); }
}
