// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        Realm.remove(object);
    }
}
