// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    final Realm.Store store;
    final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, value);
    }

    private RealmQuery<E> condition(String field, Object value) {
        Realm.field(clazz, field);
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Reads the store now. */
    List<E> matches() {
        List<E> found = new ArrayList<>();
        for (Object object : store.objects.getOrDefault(clazz, Collections.emptyList())) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                Object value = Realm.read(Realm.field(clazz, fields.get(i)), object);
                Object wanted = values.get(i);
                match = value instanceof Number && wanted instanceof Number
                        ? ((Number) value).longValue() == ((Number) wanted).longValue()
                        : Objects.equals(value, wanted);
            }
            if (match) found.add(clazz.cast(object));
        }
        return found;
    }
}
