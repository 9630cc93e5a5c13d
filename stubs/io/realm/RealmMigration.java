// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
