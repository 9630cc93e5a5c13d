// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** One stored class: field name to type name. */
public class RealmObjectSchema {
    final String name;
    final Map<String, String> fields = new LinkedHashMap<>();

    RealmObjectSchema(String name) {
        this.name = name;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> type) {
        // An existing field name is overwritten here; Realm throws IllegalArgumentException.
        fields.put(fieldName, type.getSimpleName());
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> type) {
        fields.put(fieldName, "RealmList<" + type.getSimpleName() + ">");
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema schema) {
        fields.put(fieldName, "RealmList<" + schema.name + ">");
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema schema) {
        fields.put(fieldName, schema.name);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(fieldName);
        return this;
    }

    /** The schema here keeps no primary keys. */
    public RealmObjectSchema removePrimaryKey() {
        return this;
    }
}
