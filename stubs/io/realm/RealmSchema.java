// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

/** The stored schema: class name to its fields. */
public class RealmSchema {
    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return store.schema.get(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema(className);
        // An existing class is replaced; Realm throws.
        store.schema.put(className, schema);
        return schema;
    }

    public void remove(String className) {
        store.schema.remove(className);
    }
}
