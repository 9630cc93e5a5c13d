// Stand-in for Firebase Cloud Firestore's field transforms (not served): arrayUnion.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public final class FieldValue {
    final List<Object> elements = new ArrayList<>();

    private FieldValue() {}

    /** Adds each element not already in the stored array. */
    public static FieldValue arrayUnion(Object... elements) {
        FieldValue value = new FieldValue();
        for (Object element : elements) value.elements.add(FirebaseFirestore.copy(element));
        return value;
    }
}
