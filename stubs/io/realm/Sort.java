// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

public enum Sort {
    /**
     * Realm also has ASCENDING.
     */
    DESCENDING
}
