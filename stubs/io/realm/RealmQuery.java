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
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        // This only checks that the field exists, so a field that is not a String never matches,
        // where Realm throws for the type mismatch.
        Realm.field(clazz, field);
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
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
                match = Objects.equals(Realm.read(Realm.field(clazz, fields.get(i)), object), values.get(i));
            }
            if (match) found.add(clazz.cast(object));
        }
        return found;
    }
}
