// Stand-in for FirebaseUI's FirestoreRecyclerOptions (needs Firestore, not served): a query, its model class and the live items.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.Query;
import java.util.ArrayList;
import java.util.List;

public final class FirestoreRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;
    private final List<T> snapshots = new ArrayList<>();

    private FirestoreRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    /** The query's results as models, kept current while an adapter listens. */
    public List<T> getSnapshots() { return snapshots; }

    public static final class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /**
         * This builds even without a query, whereas FirebaseUI's build throws.
         */
        public FirestoreRecyclerOptions<T> build() { return new FirestoreRecyclerOptions<>(query, modelClass); }
    }
}
