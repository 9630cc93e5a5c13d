// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

/** A live list: every access reads the store again. */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    final RealmQuery<E> query;
    private final String sortField;
    private final Sort order;

    RealmResults(RealmQuery<E> query, String sortField, Sort order) {
        this.query = query;
        this.sortField = sortField;
        this.order = order;
    }

    public RealmResults<E> sort(String field, Sort order) {
        Realm.field(query.clazz, field);
        return new RealmResults<>(query, field, order);
    }

    @Override
    public E get(int index) {
        return snapshot().get(index);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<E> snapshot() {
        List<E> found = query.matches();
        if (sortField != null) {
            Field field = Realm.field(query.clazz, sortField);
            Comparator<Comparable> byValue = Comparator.nullsFirst(Comparator.naturalOrder());
            Comparator<E> comparator = (a, b) -> byValue.compare((Comparable) Realm.read(field, a), (Comparable) Realm.read(field, b));
            found.sort(order == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return found;
    }
}
