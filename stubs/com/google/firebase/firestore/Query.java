// Stand-in for Firebase Cloud Firestore's query (not served): filters and sorts the in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Queries filter and sort by scanning the in-memory collection on each get or write. Direction
 * offers only DESCENDING, while Firestore also has ASCENDING and an orderBy without a direction;
 * values of different types are cast to Comparable and can throw, where Firestore orders them by
 * type. Listeners never receive an error.
 */
public class Query {
    public enum Direction { DESCENDING }

    final String path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final Comparator<DocumentSnapshot> order;

    Query(String path) { this(path, new ArrayList<>(), null); }

    private Query(String path, List<Predicate<Map<String, Object>>> filters, Comparator<DocumentSnapshot> order) {
        this.path = path;
        this.filters = filters;
        this.order = order;
    }

    private Query where(Predicate<Map<String, Object>> filter, Comparator<DocumentSnapshot> order) {
        List<Predicate<Map<String, Object>>> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(path, all, order);
    }

    public Query whereEqualTo(String field, Object value) {
        Object stored = FirebaseFirestore.copy(value);
        return where(d -> Objects.equals(d.get(field), stored), order);
    }

    public Query whereArrayContains(String field, Object value) {
        Object stored = FirebaseFirestore.copy(value);
        return where(d -> d.get(field) instanceof List && ((List<?>) d.get(field)).contains(stored), order);
    }

    /** Leaves out documents without the field, like the real store. */
    public Query orderBy(String field, Direction direction) {
        Comparator<DocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
        if (direction == Direction.DESCENDING) byField = byField.reversed();
        return where(d -> d.containsKey(field), order == null ? byField : order.thenComparing(byField));
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    private QuerySnapshot snapshot() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot d : FirebaseFirestore.list(path)) {
            boolean matches = true;
            for (Predicate<Map<String, Object>> filter : filters) matches &= filter.test(d.getData());
            if (matches) result.add(d);
        }
        if (order != null) result.sort(order);
        return new QuerySnapshot(result);
    }

    public Task<QuerySnapshot> get() { return Tasks.forResult(snapshot()); }

    /** Tells the listener the results once, then after every write that changes them, on the main thread, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.listen(new Runnable() {
            private List<DocumentSnapshot> last;

            @Override
            public void run() {
                QuerySnapshot snapshot = snapshot();
                if (snapshot.getDocuments().equals(last)) return;
                last = snapshot.getDocuments();
                listener.onEvent(snapshot, null);
            }
        });
    }
}
