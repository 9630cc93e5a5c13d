// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    /** The model classes the store has held under this configuration's name. */
    @SuppressWarnings("unchecked")
    public Set<Class<? extends RealmModel>> getRealmObjectClasses() {
        Set<Class<? extends RealmModel>> classes = new LinkedHashSet<>();
        // Gives only classes already put in the store under this name, while Realm lists every
        // model class of the configuration's modules, stored or not.
        Realm.Store store = Realm.stores.get(name);
        if (store != null) {
            for (Class<?> clazz : store.objects.keySet()) classes.add((Class<? extends RealmModel>) clazz);
        }
        return classes;
    }

    public static class Builder {
        private String name;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
