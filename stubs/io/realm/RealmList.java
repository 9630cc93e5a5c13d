// Stands in for Realm (io.realm): the library's native store cannot run on this JVM.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
