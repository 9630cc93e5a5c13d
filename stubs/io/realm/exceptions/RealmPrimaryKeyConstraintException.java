// Stands in for Realm (io.realm.exceptions): the library's native store cannot run on this JVM.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
