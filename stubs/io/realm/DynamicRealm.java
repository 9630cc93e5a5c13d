// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

/** Handed to a migration; its schema is the store's stored schema. */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Realm.Store store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
